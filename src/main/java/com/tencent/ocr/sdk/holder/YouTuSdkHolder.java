/*
 * Starts the shared detection framework and turns each event name it reports into one call on the
 * screen's YouTuEventCallback. The listener handed to the framework reads frameworkListener on
 * every event. Replacing that field redirects the events and setting it to null drops them, with
 * no restart; by default it points at onFrameworkEvent. eventCallback must be set before init for
 * a start failure to be reported.
 */
package com.tencent.ocr.sdk.holder;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.YuvImage;

import com.tencent.could.aicamare.CameraHolder;
import com.tencent.youtu.sdkkitframework.pub.framework.FrameworkListener;
import com.tencent.youtu.sdkkitframework.pub.framework.YtFrame;
import com.tencent.youtu.sdkkitframework.pub.framework.b;

import org.json.JSONObject;

/**
 * Starts the detection framework and turns its reports into calls of the screen's event callback.
 */
public class YouTuSdkHolder {
    public volatile YouTuEventCallback eventCallback;
    /**
     * Both fields are volatile and are copied into a local before each use, so a null check and
     * the call after it always see the same object even if another thread swaps the field.
     */
    public volatile FrameworkListener frameworkListener = this::onFrameworkEvent;

    public void init(Context context, CameraHolder cameraHolder, JSONObject config, String authToken) {
        // A nonzero return code from start counts as a start failure.
        int code = b.b().start(config, authToken, (event, data) -> {
            FrameworkListener listener = frameworkListener;
            if (listener != null) {
                listener.onFrameworkEvent(event, data);
            }
        });
        YouTuEventCallback callback = eventCallback;
        // A failed start is reported only when a callback is set; with none it passes silently.
        if (code != 0 && callback != null) {
            callback.sendYouTuErrorMsg(code, "detection framework start error");
        }
    }

    public void resume() {
        b.b().resume();
    }

    private void onFrameworkEvent(String event, Object data) {
        YouTuEventCallback callback = eventCallback;
        if (callback == null) {
            return;
        }
        // Any event name not listed falls to logMessage, and a null name would throw
        // NullPointerException from the string switch.
        switch (event) {
            case "tips":
                callback.updateUiTips((String) data);
                break;
            case "check_pass":
                callback.eventCheckPass();
                break;
            case "check_no_pass":
                callback.eventCheckNoPass();
                break;
            case "card_not_found":
                callback.eventCardNotFound();
                break;
            case "need_focus":
                callback.needAskForFocus();
                break;
            case "best_frame":
                YtFrame frame = (YtFrame) data;
                // The frame's bytes are wrapped as an NV21 image with fields b and c as width and
                // height, in YuvImage's constructor order; null strides let YuvImage work them out
                // from the width.
                callback.sendYouTuFrameYuvImage(new YuvImage(frame.a, ImageFormat.NV21, frame.b, frame.c, null));
                break;
            case "timeout":
                callback.onEventAutoDetectTimeout();
                break;
            case "timeout_begin":
                callback.eventTimeoutBegin();
                break;
            case "error":
                // Error events carry no code of their own, so -1 is used, and the data's string
                // form becomes the message ("null" for null data).
                callback.sendYouTuErrorMsg(-1, String.valueOf(data));
                break;
            default:
                callback.logMessage("YtSDKKitFramework", String.valueOf(data));
                break;
        }
    }
}
