package com.tencent.ocr.sdk.utils;

/**
 * The latest camera frame, cut to the card frame; writers lock FrameCache.class.
 */
public class FrameCache {
    /**
     * Not volatile: a reader sees the latest array only by taking the same FrameCache.class lock.
     */
    public byte[] frameData;

    public static class Holder {
        public static final FrameCache INSTANCE = new FrameCache();
    }
}
