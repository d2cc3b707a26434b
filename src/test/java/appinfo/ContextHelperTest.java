/*
 * Checks ContextHelper's package queries and permission checks against the package manager
 * Robolectric builds for the app, and InstantAppDetector's cached answer. Each test pairs the
 * app's own package with an unknown package or a wrong uid, so both the found and the refused
 * paths run.
 */
package appinfo;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContextHelperTest {
    private static final String APP = "com.obsanor.app";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContextHelper helper = new ContextHelper(app);

    @Test
    public void answersPackageQueriesAndPermissionChecks() throws Exception {
        assertEquals(APP, helper.getApplicationInfo(APP, 0).packageName);
        assertEquals(APP, helper.getApplicationLabel(APP).toString());
        // 572 is the versionCode of the package under test; DeviceHelperTest expects the same
        // number.
        assertEquals(572, helper.getPackageInfo(APP, 0).versionCode);
        assertEquals(PackageManager.PERMISSION_DENIED, helper.checkCallerPermission(POST_NOTIFICATIONS));
        // Granting through the shadow turns the same check from denied to granted, so the helper
        // reads the current grant on each call.
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS);
        assertEquals(PackageManager.PERMISSION_GRANTED, helper.checkCallerPermission(POST_NOTIFICATIONS));
        // A package that is not installed is denied.
        assertEquals(PackageManager.PERMISSION_DENIED, helper.checkPackagePermission(POST_NOTIFICATIONS, "com.other.app"));
        assertFalse(helper.isCallerInstantApp());
    }

    @Test(expected = PackageManager.NameNotFoundException.class)
    public void anUnknownPackageIsNotFound() throws Exception {
        helper.getApplicationLabel("com.other.app");
    }

    @Test
    public void aPackageBelongsOnlyToItsOwnUid() {
        assertTrue(helper.isPackageOfUid(Process.myUid(), APP));
        assertFalse(helper.isPackageOfUid(Process.myUid(), "com.other.app"));
        // The right package with a neighbouring uid is refused too: uid and package must both
        // match.
        assertFalse(helper.isPackageOfUid(Process.myUid() + 1, APP));
    }

    @Test
    public void instantAppAnswerIsCachedPerApplicationContext() {
        assertFalse(InstantAppDetector.isInstantApp(app));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(APP).applicationInfo.privateFlags
                |= ApplicationInfo.PRIVATE_FLAG_INSTANT;
        // Still false after the flag is set: the first answer was kept for this application
        // context.
        assertFalse(InstantAppDetector.isInstantApp(app));
        // A wrapper that is its own application context counts as another application, so the
        // detector checks again and now sees the instant flag.
        Context otherApplication = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
        assertTrue(InstantAppDetector.isInstantApp(otherApplication));
    }
}
