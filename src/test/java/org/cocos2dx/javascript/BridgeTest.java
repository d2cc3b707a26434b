package org.cocos2dx.javascript;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** AppActivity launched as Android launches it; the log shows what reached the engine and the SDKs. */
@RunWith(RobolectricTestRunner.class)
public abstract class BridgeTest {

    static AppActivity launch() {
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    static String log(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) text.append(item.msg).append('\n');
        return text.toString();
    }

    /** The scripts handed to the engine. */
    static String js() {
        return log("Cocos2dxJavascriptJavaBridge");
    }
}
