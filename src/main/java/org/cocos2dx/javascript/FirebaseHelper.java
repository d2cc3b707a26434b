/*
 * Connects Firebase Analytics and Cloud Messaging to the Cocos JavaScript layer. init takes the
 * analytics instance from the current Cocos2dxActivity, then asks for the notification permission
 * and fetches the FCM token. logEvent calls init lazily if needed. Notification extras take two
 * paths: handleIntent turns them into JSON, stores it for getPendingNotification to poll, and also
 * pushes it at once to window.FirebaseMgr on the GL thread. The token reaches JS the same way. The
 * two static fields are shared state, and the pending payload is guarded by the class lock.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class FirebaseHelper{

    private static final String TAG = "FirebaseHelper";
    /**
     * Stays null until init succeeds; logEvent checks it before every use.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Each handleIntent overwrites this, so only the latest unread payload is kept.
     */
    private static String mPendingNotificationData = null;

    /**
     * 供JS调用：轮询获取待处理的推送通知数据。
     * 读取后自动清空，防止重复消费。
     *
     * @return JSON格式的通知data字符串；无待处理通知时返回空字符串 ""
     */
    public static synchronized String getPendingNotification() {
        // Reading and then clearing hands each stored payload to JS at most once. Later polls
        // return "" until handleIntent stores a new one. Both methods hold the class lock, so a
        // payload stored between the read and the clear is not lost.
        String value = mPendingNotificationData;
        mPendingNotificationData = null;
        Log.d(TAG, "getPendingNotification returned: " + value);
        return value == null ? "" : value;
    }

    /**
     * 处理推送通知的 Intent，截获其中的推送参数
     */
    public static synchronized void handleIntent(Intent intent) {
        // getExtras() 可能为 null，需先判断
        if (intent != null && intent.getExtras() != null) {
            try {
                android.os.Bundle bundle = intent.getExtras();
                if (!bundle.isEmpty()) {
                    org.json.JSONObject obj = new org.json.JSONObject();
                    // Bundle keys are unique, so each extra becomes exactly one JSON member.
                    for (String key : bundle.keySet()) {
                        Object val = bundle.get(key);
                        obj.put(key, val);
                    }
                    // For example, extras {type=promo} serialize to {"type":"promo"}.
                    String json = obj.toString();
                    Log.d(TAG, "handleIntent serialized data: " + json);
                    // The stored copy is not cleared by the callback below, so a later poll
                    // returns the same payload again.
                    mPendingNotificationData = json;

                    // 转义后才能放进 JS 单引号字符串
                    final String jsArg = json.replace("\\", "\\\\").replace("'", "\\'")
                            .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
                    
                    // 同时向 JS 抛送即时回调
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // jsArg escapes backslashes before quotes so the added escapes are not
                            // doubled; a'b becomes a\'b inside the single-quoted literal. The
                            // window.FirebaseMgr check skips the call when no manager exists.
                            Cocos2dxJavascriptJavaBridge.evalString(String.format(
                                "window.FirebaseMgr && window.FirebaseMgr.onNotificationClicked('%s');", jsArg));
                        }
                    });
                }
            } catch (Exception e) {
                // Any failure while building the JSON or posting the callback lands here and is
                // only logged.
                Log.e(TAG, "Error handling notification intent", e);
            }
        }
    }

    public static void init() {
        try {
            // If the context is not a Cocos2dxActivity, the cast throws and the catch below logs
            // it.
            Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
            if (activity == null) {
                Log.e(TAG, "init: Cocos2dxActivity context is null");
                return;
            }
            // The permission request and the token fetch run only after this line succeeds.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
            Log.d(TAG, "Firebase Analytics initialized successfully");

            // 自动处理 Android 13 (API 33) 通知权限请求
            requestNotificationPermission();
            // 在初始化时主动拉取一次 Token
            requestFcmToken();
        } catch (Exception e) {
            Log.e(TAG, "Failed to initialize Firebase Analytics", e);
        }
    }

    /**
     * 记录 Firebase 事件
     * 
     * @param eventName 事件名称
     * @param paramsJson 参数对象的 JSON 字符串
     */
    public static void logEvent(String eventName, String paramsJson) {
        if (mFirebaseAnalytics == null) {
            Log.w(TAG, "logEvent: Firebase Analytics is not initialized, trying to initialize now");
            // If init fails again, the field stays null and this event is dropped.
            init();
            if (mFirebaseAnalytics == null) return;
        }

        try {
            Bundle bundle = new Bundle();
            // A null or empty paramsJson logs the event with an empty bundle.
            if (paramsJson != null && !paramsJson.isEmpty()) {
                JSONObject json = new JSONObject(paramsJson);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object val = json.get(key);
                    // org.json parses numbers as Integer, Long or Double, so most values keep
                    // their type. Arrays, nested objects and JSON null fall to the last branch as
                    // strings; {"level":3,"tags":[1]} puts int level=3 and string tags="[1]".
                    if (val instanceof String) {
                        bundle.putString(key, (String) val);
                    } else if (val instanceof Integer) {
                        bundle.putInt(key, (Integer) val);
                    } else if (val instanceof Long) {
                        bundle.putLong(key, (Long) val);
                    } else if (val instanceof Double) {
                        bundle.putDouble(key, (Double) val);
                    } else if (val instanceof Boolean) {
                        bundle.putBoolean(key, (Boolean) val);
                    } else {
                        bundle.putString(key, String.valueOf(val));
                    }
                }
            }

            mFirebaseAnalytics.logEvent(eventName, bundle);
            Log.d(TAG, "Logged Firebase Event: " + eventName + " with data: " + paramsJson);
        } catch (Exception e) {
            // Malformed paramsJson throws here, so the event is not logged.
            Log.e(TAG, "Error logging event to Firebase: " + eventName, e);
        }
    }

    /**
     * 获取并返回 FCM Token 给 JS
     */
    public static void requestFcmToken() {
        try {
            // The fetch is asynchronous. Without an executor, the Task listener runs on the main
            // thread, so the result is passed to the GL thread before calling JS, as handleIntent
            // does.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            // On failure, JS gets no callback; a later call to requestFcmToken
                            // tries again.
                            if (!task.isSuccessful()) {
                                Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                                return;
                            }

                            final String token = task.getResult();
                            Log.d(TAG, "FCM Token: " + token);

                            Cocos2dxHelper.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString(String.format("window.FirebaseMgr && window.FirebaseMgr.onFcmTokenReceived('%s');", token));
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            Log.e(TAG, "Error fetching FCM token", e);
        }
    }

    private static void requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33; older devices need no
        // request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        final Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        if (activity == null) return;
        
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.POST_NOTIFICATIONS)
                            != PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "Notification permission not granted, requesting now...");
                        // The user's answer goes to the activity's onRequestPermissionsResult with
                        // request code 101.
                        ActivityCompat.requestPermissions(
                                activity,
                                new String[]{android.Manifest.permission.POST_NOTIFICATIONS},
                                101);
                    } else {
                        Log.d(TAG, "Notification permission is already granted");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error requesting notification permission", e);
                }
            }
        });
    }
}
