/*
 * Tests that launching AppActivity makes it the engine's activity, hands launch and new intents to
 * FirebaseHelper, and passes pause and resume to AdjustHelper.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AppActivityTest extends BridgeTest {

    @Test
    public void startBecomesTheEngineActivityAndJoinsTheHelpers() {
        ActivityController<AppActivity> controller =
                Robolectric.buildActivity(AppActivity.class, new Intent().putExtra("push", "launch")).setup();
        assertSame(controller.get(), Cocos2dxActivity.getContext());
        assertSame(controller.get(), Cocos2dxHelper.getActivity());
        // The launch intent's extras are turned into JSON and held as the pending notification.
        assertEquals("{\"push\":\"launch\"}", FirebaseHelper.getPendingNotification());

        controller.newIntent(new Intent().putExtra("push", "tapped"));
        // A new intent replaces the pending notification.
        assertEquals("{\"push\":\"tapped\"}", FirebaseHelper.getPendingNotification());

        AdjustHelper.init("app123token", "sandbox", false);
        controller.pause().resume();
        // Pause and resume reach Adjust in that order once the helper is initialized.
        assertTrue(log("Adjust").endsWith("onPause\nonResume\n"));
        assertFalse(AppActivity.isDebuggable());
    }
}
