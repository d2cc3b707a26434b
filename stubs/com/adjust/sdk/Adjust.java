/*
 * Stand-in for the Adjust attribution SDK (com.adjust.sdk), a service that is not rebuilt here.
 * It sends nothing: what it is handed is logged. The ADID, which Adjust's servers assign, is a
 * random one made at onCreate.
 */
package com.adjust.sdk;

import android.util.Log;

import java.util.UUID;

public class Adjust {
    private static final String TAG = "Adjust";
    private static String adid;

    public static void onCreate(AdjustConfig config) {
        adid = UUID.randomUUID().toString().replace("-", "");
        Log.i(TAG, "onCreate: appToken=" + config.appToken + ", environment=" + config.environment
                + ", logLevel=" + config.logLevel + ", sendInBackground=" + config.sendInBackground);
    }

    public static void onResume() {
        Log.i(TAG, "onResume");
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i(TAG, "trackEvent: token=" + event.eventToken + ", revenue=" + event.revenue + " " + event.currency
                + ", orderId=" + event.orderId + ", callbackParameters=" + event.callbackParameters
                + ", partnerParameters=" + event.partnerParameters);
    }

    public static String getAdid() {
        return adid;
    }
}
