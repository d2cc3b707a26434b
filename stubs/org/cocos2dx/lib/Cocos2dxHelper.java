/*
 * Stand-in for the Cocos2d-x engine's helper (org.cocos2dx.lib). The stand-in has no GL thread,
 * so runOnGLThread runs the task in place.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
    public static Activity getActivity() {
        return (Activity) Cocos2dxActivity.getContext();
    }

    public static void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
