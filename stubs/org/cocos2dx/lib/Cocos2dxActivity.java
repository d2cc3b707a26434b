/*
 * Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lib), which is not part of this
 * project: it only records the running activity, so that the bridge classes find it. No GL view,
 * no script engine.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }
}
