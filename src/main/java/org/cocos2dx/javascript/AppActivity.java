package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import com.obsanor.app.BuildConfig;

import org.cocos2dx.lib.Cocos2dxActivity;

/** The activity that Android launches: the engine's activity, joined to the bridge helpers. */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A tapped notification starts the app with the push's extras on the launch intent.
        FirebaseHelper.handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FirebaseHelper.handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdjustHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdjustHelper.onPause();
    }

    public static boolean isDebuggable() {
        return BuildConfig.DEBUG;
    }
}
