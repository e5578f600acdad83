/*
 * Declares the events the detection side reports to the camera screen: tips, pass or fail checks,
 * missing cards, focus requests, errors, the best frame, timeouts and log lines.
 */
package com.tencent.ocr.sdk.holder;

import android.graphics.YuvImage;

/**
 * What the detection framework tells the camera screen.
 */
public interface YouTuEventCallback {
    void logMessage(String tag, String message);

    void updateUiTips(String target);

    void eventCheckNoPass();

    void needAskForFocus();

    void sendYouTuErrorMsg(int code, String message);

    void sendYouTuFrameYuvImage(YuvImage yuvImage);

    void eventCheckPass();

    void eventCardNotFound();

    void onEventAutoDetectTimeout();

    void eventTimeoutBegin();
}
