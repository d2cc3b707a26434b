package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, outside the default test run: Android (here Robolectric, its host) launches
 * AppActivity, then the engine runs the game's script, whose first calls of the bridge are made
 * here. The log printed shows what happened, the scripts handed back to the game among it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() throws Exception {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(AppActivity.class).setup();

        FirebaseHelper.init();
        AdjustHelper.init("app123token", "sandbox", true);
        GameNativeBridge.showExitOverlay();

        shadowOf(Looper.getMainLooper()).idle();
        // The advertising id arrives on its own thread.
        Thread.sleep(1000);
    }
}
