/*
 * Tests FirebaseHelper: the notification permission request, the FCM token handed to the script,
 * typed analytics parameters, and tapped notifications sent to the script and also kept for one
 * poll.
 */
package org.cocos2dx.javascript;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class FirebaseHelperTest extends BridgeTest {
    private AppActivity activity;

    @Before
    public void start() {
        activity = launch();
    }

    @Test
    public void initAsksForNotificationsAndHandsTheTokenToTheScript() {
        FirebaseHelper.init();
        assertArrayEquals(new String[]{POST_NOTIFICATIONS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Run the main looper so the token task completes and its script call is made.
        shadowOf(Looper.getMainLooper()).idle();
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertTrue(js().contains("window.FirebaseMgr && window.FirebaseMgr.onFcmTokenReceived('" + token + "');"));
    }

    @Test
    public void aGrantedPermissionIsNotAskedAgain() {
        shadowOf(activity.getApplication()).grantPermissions(POST_NOTIFICATIONS);
        FirebaseHelper.init();
        // With the permission already granted, init requests nothing.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void logEventRetriesInitAndTypesTheBundle() {
        // With the analytics instance cleared, logEvent must create it again before logging.
        ReflectionHelpers.setStaticField(FirebaseHelper.class, "mFirebaseAnalytics", null);
        // Values keep their JSON type: 3 fits an int, 5000000000 needs a long, 2.5 is a double; a
        // nested object and null are passed as text.
        FirebaseHelper.logEvent("level_up",
                "{\"s\":\"x\",\"i\":3,\"l\":5000000000,\"d\":2.5,\"b\":true,\"o\":{\"k\":1},\"n\":null}");
        // Unreadable JSON logs nothing, so the log has one line.
        FirebaseHelper.logEvent("level_up", "{not json");
        String log = log("FirebaseAnalytics");
        assertEquals(1, log.split("\n").length);
        for (String param : new String[]{"s=x (String)", "i=3 (Integer)", "l=5000000000 (Long)", "d=2.5 (Double)",
                "b=true (Boolean)", "o={\"k\":1} (String)", "n=null (String)"}) {
            assertTrue(param, log.contains(" " + param));
        }
    }

    @Test
    public void aTappedNotificationReachesTheScriptEscapedAndIsPolledOnce() {
        // Clears any notification held from the launch.
        FirebaseHelper.getPendingNotification();
        FirebaseHelper.handleIntent(new Intent().putExtra("msg", "it's a \\ \u2028"));
        assertEquals("window.FirebaseMgr && window.FirebaseMgr.onNotificationClicked('{\"msg\":\"it\\'s a \\\\\\\\ \\u2028\"}');\n",
                js());
        FirebaseHelper.handleIntent(new Intent().putExtras(new Bundle()));
        // Empty extras and a null intent are ignored: neither reaches the script nor replaces the
        // pending JSON.
        FirebaseHelper.handleIntent(null);
        // The pending JSON is handed out once, without the script escaping, then cleared.
        assertEquals("{\"msg\":\"it's a \\\\ \u2028\"}", FirebaseHelper.getPendingNotification());
        assertEquals("", FirebaseHelper.getPendingNotification());
        assertEquals(1, js().split("\n").length);
    }
}
