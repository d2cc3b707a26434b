/*
 * Bridges the game layer to the Adjust attribution SDK. init checks the app token, then configures
 * and starts the SDK on the UI thread and fetches the Google advertising ID on a background
 * thread. The volatile flag it sets gates onPause, onResume and both tracking paths, which drop
 * calls made before it is true rather than queueing them. Tracking methods turn an optional JSON
 * string into callback and partner parameters, while getAdid and getGaid return empty strings
 * instead of null.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class AdjustHelper {
    private static final String TAG = "AdjustHelper";
    /** Volatile because init sets it on the UI thread while the game thread reads it. */
    private static volatile boolean sIsInitialized = false;
    /**
     * Stays empty until the background lookup in init gets a non-null ID, so getGaid returns ""
     * before then or when the lookup fails.
     */
    private static volatile String sGoogleAdId = "";

    /**
     * 初始化 Adjust SDK
     * 
     * @param appToken 从 Adjust 控制台获取的 AppToken
     * @param env 环境: "production" 或 "sandbox"
     * @param enableLog 是否开启调试日志
     */
    public static void init(final String appToken, final String env, final boolean enableLog) {
        // A token that is null, blank or still contains the YOUR_APP_TOKEN text is rejected before
        // any SDK work, leaving the helper uninitialized.
        if (appToken == null || appToken.trim().isEmpty() || appToken.contains("YOUR_APP_TOKEN")) {
            Log.w(TAG, "Adjust init skipped: invalid app token -> " + appToken);
            return;
        }

        try {
            // The cast assumes the current Cocos2dx context is that activity; a context of another
            // type throws ClassCastException, which the outer catch logs.
            final Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
            if (activity == null) {
                Log.e(TAG, "Adjust init failed: Cocos2dxActivity context is null");
                return;
            }

            // SDK setup is posted to the UI thread, so init returns before it finishes; a
            // trackEvent call right after init can still see the flag false and be skipped.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only "sandbox" in any letter case selects the sandbox environment; every
                        // other value, including null, means production.
                        String environment = "sandbox".equalsIgnoreCase(env) ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
                        AdjustConfig config = new AdjustConfig(activity, appToken.trim(), environment);

                        config.setLogLevel(enableLog ? LogLevel.VERBOSE : LogLevel.SUPRESS);
                        // 开启后台事件发送功能
                        config.setSendInBackground(true);

                        Adjust.onCreate(config);

                        // Set only after Adjust.onCreate returned, so a failure while building the
                        // config or in onCreate leaves every later tracking and lifecycle call a
                        // no-op.
                        sIsInitialized = true;
                        Log.i(TAG, "Adjust SDK initialized successfully in " + environment + " mode, AppToken: " + appToken);

                        // 获取并打印 GPS 广告 ID (GAID) 和 Adjust ADID
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The advertising ID lookup runs on its own thread because
                                    // AdvertisingIdClient blocks and must not be called on the
                                    // main thread.
                                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                                    String gaid = (adInfo != null) ? adInfo.getId() : "Unknown";
                                    if (adInfo != null && adInfo.getId() != null) {
                                        sGoogleAdId = adInfo.getId();
                                    }
                                    Log.i(TAG, "==================================================");
                                    Log.i(TAG, "[ADJUST_DEVICE_ID] GOOGLE AD ID (GAID): " + gaid);
                                    Log.i(TAG, "[ADJUST_DEVICE_ID] ADJUST ADID: " + Adjust.getAdid());
                                    Log.i(TAG, "==================================================");
                                } catch (Throwable t) {
                                    Log.w(TAG, "Could not fetch Google Advertising ID directly", t);
                                }
                            }
                        }).start();

                    } catch (Throwable t) {
                        Log.e(TAG, "Failed to initialize Adjust SDK in UI thread", t);
                    }
                }
            });
        } catch (Throwable e) {
            Log.e(TAG, "Failed to initialize Adjust SDK", e);
        }
    }

    /**
     * 暂停 SDK
     */
    public static void onPause() {
        try {
            // Before init succeeds the lifecycle calls do nothing, and errors from the SDK are
            // logged rather than thrown.
            if (sIsInitialized) {
                Adjust.onPause();
            }
        } catch (Throwable e) {
            Log.e(TAG, "Adjust.onPause error", e);
        }
    }

    /**
     * 恢复 SDK
     */
    public static void onResume() {
        try {
            if (sIsInitialized) {
                Adjust.onResume();
            }
        } catch (Throwable e) {
            Log.e(TAG, "Adjust.onResume error", e);
        }
    }

    /**
     * 追踪自定义事件
     * 
     * @param eventToken Adjust 控制台创建的事件 Token
     * @param extraJson 额外的参数（JSON 格式字符串，可传 null）
     */
    public static void trackEvent(String eventToken, String extraJson) {
        if (!sIsInitialized) {
            Log.w(TAG, "trackEvent skipped: Adjust SDK is not initialized yet");
            return;
        }

        // Tokens that are null, blank or still contain TOKEN_HERE are skipped with a warning
        // instead of being sent.
        if (eventToken == null || eventToken.trim().isEmpty() || eventToken.contains("TOKEN_HERE")) {
            Log.w(TAG, "trackEvent skipped: invalid eventToken -> " + eventToken);
            return;
        }

        try {
            AdjustEvent event = new AdjustEvent(eventToken.trim());

            // 追加额外回调或合作伙伴参数
            attachExtraParams(event, extraJson);

            Adjust.trackEvent(event);
            Log.d(TAG, "Adjust event tracked: " + eventToken + " with extra: " + extraJson);
        } catch (Throwable e) {
            Log.e(TAG, "Failed to track Adjust event: " + eventToken, e);
        }
    }

    /**
     * 追踪收入事件
     * 
     * @param eventToken Adjust 控制台创建的事件 Token
     * @param amount 收入金额
     * @param currency 收入货币，例如: "USD", "CNY", "JPY" 等
     * @param orderId 去重订单 ID
     * @param extraJson 额外的参数（JSON 格式字符串，可传 null）
     */
    public static void trackRevenue(String eventToken, double amount, String currency, String orderId, String extraJson) {
        if (!sIsInitialized) {
            Log.w(TAG, "trackRevenue skipped: Adjust SDK is not initialized yet");
            return;
        }

        if (eventToken == null || eventToken.trim().isEmpty() || eventToken.contains("TOKEN_HERE")) {
            Log.w(TAG, "trackRevenue skipped: invalid eventToken -> " + eventToken);
            return;
        }

        try {
            AdjustEvent event = new AdjustEvent(eventToken.trim());

            // 收入与货币
            String trackCurrency = (currency != null && !currency.trim().isEmpty()) ? currency.trim().toUpperCase() : "USD";
            event.setRevenue(amount, trackCurrency);

            // 订单 ID 去重（如果存在）
            if (orderId != null && !orderId.trim().isEmpty()) {
                event.setOrderId(orderId.trim());
            }

            // 额外回调
            attachExtraParams(event, extraJson);

            Adjust.trackEvent(event);
            Log.d(TAG, "Adjust revenue tracked: " + eventToken + ", amount=" + amount + " " + trackCurrency + ", orderId=" + orderId);
        } catch (Throwable e) {
            Log.e(TAG, "Failed to track Adjust revenue: " + eventToken, e);
        }
    }

    /**
     * 追踪收入事件（重载接口，金额以字符串传入，解析失败时按 0 处理）
     */
    public static void trackRevenue(String eventToken, String amountStr, String currency, String orderId, String extraJson) {
        // A null, blank or unparsable amount becomes 0.0, so "abc" still sends a revenue event of
        // 0.0 rather than dropping it, while "12.50" becomes 12.5.
        double amount = 0.0;
        try {
            if (amountStr != null && !amountStr.trim().isEmpty()) {
                amount = Double.parseDouble(amountStr.trim());
            }
        } catch (Throwable ignored) {}
        trackRevenue(eventToken, amount, currency, orderId, extraJson);
    }

    /**
     * 解析传入的 JSON 字符串，将键值对作为回调与合作伙伴参数附加到事件中
     */
    private static void attachExtraParams(AdjustEvent event, String extraJson) {
        // Null or blank input adds nothing; a JSON parse failure is logged inside this method and
        // the event is still tracked without parameters.
        if (extraJson == null || extraJson.trim().isEmpty()) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(extraJson);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object val = obj.get(key);
                // Each value is turned into a string, so {"level":3,"vip":true} adds level="3" and
                // vip="true" as both callback and partner parameters; nested objects become their
                // JSON text.
                String valStr = (val != null) ? String.valueOf(val) : null;
                if (valStr != null) {
                    event.addCallbackParameter(key, valStr);
                    event.addPartnerParameter(key, valStr);
                }
            }
        } catch (Throwable e) {
            Log.w(TAG, "Failed to parse extraJson parameters", e);
        }
    }

    /**
     * 获取 Adjust 生成的 ADID
     */
    public static String getAdid() {
        try {
            // Returns "" while the SDK has no ADID yet or when the call throws, so callers never
            // receive null.
            return Adjust.getAdid() != null ? Adjust.getAdid() : "";
        } catch (Throwable e) {
            Log.e(TAG, "Adjust.getAdid error", e);
            return "";
        }
    }

    public static String getGaid() {
        return sGoogleAdId != null ? sGoogleAdId : "";
    }
}
