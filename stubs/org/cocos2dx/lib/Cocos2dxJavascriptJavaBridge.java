/*
 * Stand-in for the Cocos2d-x engine's Java-to-JavaScript bridge (org.cocos2dx.lib). There is no
 * script engine here: the script that the engine would run is logged, so a run shows each
 * callback to the game.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    private static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static int evalString(String value) {
        Log.i(TAG, value);
        return 0;
    }
}
