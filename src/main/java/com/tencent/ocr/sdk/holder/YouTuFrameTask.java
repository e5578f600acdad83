package com.tencent.ocr.sdk.holder;

import com.tencent.youtu.sdkkitframework.pub.framework.OcrDetectState;
import com.tencent.youtu.sdkkitframework.pub.framework.b;

/**
 * The manual shot's task: the framework stops looking for a card, since the frame was taken.
 */
public class YouTuFrameTask implements Runnable {
    private final YouTuSdkHolder holder;

    public YouTuFrameTask(YouTuSdkHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        // The detector can be null; then there is nothing to stop, and only the log line is
        // written.
        OcrDetectState detector = b.b().b_3;
        if (detector != null) {
            detector.stop();
        }
        // Read once into a local, because the volatile field can be cleared between the check and
        // the call.
        YouTuEventCallback callback = holder.eventCallback;
        if (callback != null) {
            callback.logMessage("YouTuFrameTask", "frame taken by hand");
        }
    }
}
