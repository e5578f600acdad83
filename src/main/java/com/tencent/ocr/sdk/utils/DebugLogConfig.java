package com.tencent.ocr.sdk.utils;

/**
 * Whether the SDK writes its debug log.
 */
public class DebugLogConfig {
    /**
     * Volatile, so a flag set on one thread is seen by the threads that log.
     */
    public volatile boolean isDebug;

    public static class Holder {
        public static final DebugLogConfig INSTANCE = new DebugLogConfig();
    }
}
