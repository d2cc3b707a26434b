/*
 * Tests DeviceHelper: the version of the installed package, installing an update APK through a
 * FileProvider, the emulator and clone checks, the warning that cannot be cancelled, the Android
 * id and the invite code. For the invite code it writes a small APK holding an APK Signing Block
 * and launches an activity whose code path points at that file.
 */
package org.cocos2dx.javascript;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

public class DeviceHelperTest extends BridgeTest {
    /**
     * ID of the pair that holds the invite code in these test APKs.
     */
    private static final int INVITE_CODE_ID = 0x881155ff;
    private static final String MAGIC = "APK Sig Block 42";

    /** The app as installed from the APK that the test writes. */
    public static class InstalledActivity extends AppActivity {
        /**
         * Static because Robolectric creates the activity itself; inviteCodeOf sets it before each
         * launch.
         */
        static String apkPath;

        @Override
        public String getPackageCodePath() {
            return apkPath;
        }
    }

    @Test
    public void versionComesFromTheInstalledPackage() {
        launch();
        assertEquals(572, DeviceHelper.getVersionCode());
        assertEquals("2.0.23", DeviceHelper.getVersionName());
    }

    @Test
    public void installApkViewsTheFileThroughTheFileProvider() throws Exception {
        AppActivity activity = launch();
        DeviceHelper.installApk(new File(activity.getFilesDir(), "missing.apk").getPath());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A missing file starts nothing and only logs.
        assertTrue(log("DeviceHelper").contains("installApk fail: file not exists"));

        File apk = new File(activity.getFilesDir(), "update.apk");
        Files.write(apk.toPath(), new byte[]{1});
        DeviceHelper.installApk(apk.getPath());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The authority is the package name plus .fileprovider, and the files segment stands for
        // getFilesDir().
        assertEquals("content://com.obsanor.app.fileprovider/files/update.apk", intent.getData().toString());
        // The installer gets read access to the content URI through this flag.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void emulatorAndClonedAppAreCaught() {
        AppActivity activity = launch();
        ShadowBuild.setFingerprint("google/raven/raven:14/UQ1A.240205.004/11269751:user/release-keys");
        ShadowBuild.setModel("Pixel 6 Pro");
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setHardware("raven");
        ShadowBuild.setProduct("raven");
        ShadowBuild.setBrand("google");
        ShadowBuild.setDevice("raven");
        // The values of a real phone miss every check; the detail text serves as the failure
        // message.
        assertFalse(DeviceHelper.getEmulatorDetail(), DeviceHelper.isEmulator());

        ShadowBuild.setHardware("ranchu");
        assertTrue(DeviceHelper.isEmulator());
        assertTrue(DeviceHelper.getEmulatorDetail().contains("HARDWARE=ranchu -> HIT"));

        ShadowBuild.setHardware("raven");
        ShadowBuild.setBrand("generic");
        // Brand alone does not hit, because brand and device must both contain generic.
        assertFalse(DeviceHelper.isEmulator());
        // A data folder whose path lacks the app's package name is taken as a cloned app.
        activity.getApplicationInfo().dataDir = "/data/user/0/com.parallel.host/clone0";
        assertTrue(DeviceHelper.isEmulator());
        assertTrue(DeviceHelper.getEmulatorDetail().contains("dataDir=/data/user/0/com.parallel.host/clone0 -> HIT"));
    }

    @Test
    public void emulatorWarningCannotBeCancelled() {
        AppActivity activity = launch();
        DeviceHelper.showEmulatorDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("The use of emulators or cloned apps is not permitted.", shadowOf(dialog).getMessage().toString());
        // Not cancelable, so back or a touch outside cannot dismiss it.
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.dismiss();
        activity.finish();
        DeviceHelper.showEmulatorDialog();
        // Once the activity is finishing, no new dialog is shown.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void androidIdIsEmptyUntilTheDeviceHasOne() {
        AppActivity activity = launch();
        // Until ANDROID_ID is set, the result is an empty string.
        assertEquals("", DeviceHelper.getAndroidId());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("9774d56d682e549c", DeviceHelper.getAndroidId());
    }

    @Test
    public void inviteCodeIsTheSigningBlockPairOrEmpty() throws Exception {
        launch();
        assertEquals("", DeviceHelper.getInviteCode());
        // A pair with another ID comes first, so the reader must step over it to reach the invite
        // pair.
        byte[] signature = pair(0x7109871a, "v2 signature");
        assertEquals("INV42", inviteCodeOf(concat(signature, pair(INVITE_CODE_ID, "INV42")), MAGIC));
        assertEquals("", inviteCodeOf(signature, MAGIC));
        // An empty value gives an empty code.
        assertEquals("", inviteCodeOf(concat(signature, pair(INVITE_CODE_ID, "")), MAGIC));
        // With a wrong magic the block is not recognised at all.
        assertEquals("", inviteCodeOf(pair(INVITE_CODE_ID, "INV42"), "APK Sig Block 41"));
        byte[] overlong = pair(INVITE_CODE_ID, "INV42");
        // The low byte of the little-endian length becomes 100 though only 9 bytes follow it, so
        // the pair runs past the block.
        overlong[0] = 100;
        assertEquals("", inviteCodeOf(overlong, MAGIC));
    }

    /**
     * A pair is an 8-byte little-endian length counting the 4-byte ID and the value, then the ID,
     * then the value; for INV42 the length is 9 and the pair is 17 bytes.
     */
    private static byte[] pair(int id, String value) {
        byte[] bytes = value.getBytes(UTF_8);
        return ByteBuffer.allocate(12 + bytes.length).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(4 + bytes.length).putInt(id).put(bytes).array();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] both = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }

    /** Writes an APK of one stored entry, the signing block holding pairs, and the end of the central directory. */
    private static String inviteCodeOf(byte[] pairs, String magic) throws Exception {
        // One byte to spare: the layout below takes 63 bytes plus the pairs.
        ByteBuffer apk = ByteBuffer.allocate(64 + pairs.length).order(ByteOrder.LITTLE_ENDIAN);
        apk.put("PK\3\4entry".getBytes(US_ASCII));
        // The size field counts all that follows it: the pairs, the repeated 8-byte size and the
        // 16-byte magic, hence pairs plus 24.
        apk.putLong(pairs.length + 24).put(pairs).putLong(pairs.length + 24).put(magic.getBytes(US_ASCII));
        // The central directory starts right after the block, so a reader finds the block by
        // looking just before this offset.
        int centralDirectory = apk.position();
        // End of central directory: its signature, 12 zero bytes of disk numbers, counts and size,
        // the directory offset and a comment length of 0.
        apk.putInt(0x06054b50).put(new byte[12]).putInt(centralDirectory).putShort((short) 0);
        File file = File.createTempFile("base", ".apk");
        Files.write(file.toPath(), Arrays.copyOf(apk.array(), apk.position()));
        InstalledActivity.apkPath = file.getPath();
        // Launching makes this the current activity, so getInviteCode reads the written file
        // through the overridden code path.
        Robolectric.buildActivity(InstalledActivity.class).setup();
        return DeviceHelper.getInviteCode();
    }
}
