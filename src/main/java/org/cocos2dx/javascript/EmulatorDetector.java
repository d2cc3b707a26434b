package org.cocos2dx.javascript;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * Emulator and cloned-app check: the Build values an emulator reports, and whether the app's data
 * folder belongs to its own package.
 */
public class EmulatorDetector {

    /**
     * @return true when any check hits
     */
    public static boolean isEmulator(Context context) {
        return check(context, new StringBuilder());
    }

    /**
     * @return one line per check: what was checked, its value and whether it hit
     */
    public static String getDetectDetail(Context context) {
        StringBuilder detail = new StringBuilder();
        check(context, detail);
        return detail.toString();
    }

    private static boolean check(Context context, StringBuilder detail) {
        boolean hit = false;
        hit |= report(detail, "FINGERPRINT=" + Build.FINGERPRINT, contains(Build.FINGERPRINT, "generic", "unknown", "emulator", "vbox"));
        hit |= report(detail, "MODEL=" + Build.MODEL, contains(Build.MODEL, "google_sdk", "emulator", "android sdk built for", "sdk_gphone"));
        hit |= report(detail, "MANUFACTURER=" + Build.MANUFACTURER, contains(Build.MANUFACTURER, "genymotion"));
        hit |= report(detail, "HARDWARE=" + Build.HARDWARE, contains(Build.HARDWARE, "goldfish", "ranchu", "vbox86"));
        hit |= report(detail, "PRODUCT=" + Build.PRODUCT, contains(Build.PRODUCT, "sdk_gphone", "google_sdk", "sdk_x86", "vbox86p", "emulator", "simulator"));
        // Brand and device hit only together.
        hit |= report(detail, "BRAND=" + Build.BRAND + ", DEVICE=" + Build.DEVICE,
                contains(Build.BRAND, "generic") && contains(Build.DEVICE, "generic"));
        // A cloned app runs in its host's folders, so its data folder is not under its own package.
        String dataDir = context.getApplicationInfo().dataDir;
        hit |= report(detail, "cloned app: dataDir=" + dataDir,
                dataDir == null || !dataDir.contains(context.getPackageName()));
        return hit;
    }

    private static boolean report(StringBuilder detail, String check, boolean hit) {
        detail.append(check).append(hit ? " -> HIT" : " -> ok").append('\n');
        return hit;
    }

    private static boolean contains(String value, String... patterns) {
        if (value == null) return false;
        String lower = value.toLowerCase(Locale.ROOT);
        for (String pattern : patterns) {
            if (lower.contains(pattern)) return true;
        }
        return false;
    }
}
