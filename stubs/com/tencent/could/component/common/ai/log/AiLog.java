// Small working replacement of the SDK's log utility (not served by any registry), over
// android.util.Log.
package com.tencent.could.component.common.ai.log;

import android.util.Log;

public final class AiLog {
    private AiLog() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
