// Plain stand-in of the native card-detection engine (no registry serves it, and it would outgrow
// all its callers): its plain detector. It counts the frames it is
// given: after valid_count_threshold frames it reports a pass and hands over the last frame; when no
// pass comes within auto_timeout_ms it reports the timeout. With mode_type 0 it reports nothing.
package com.tencent.youtu.sdkkitframework.pub.framework;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class OcrDetectState extends YtFSMBaseState {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeoutTask = this::onTimeout;
    private final boolean reports;
    private final int validCountThreshold;
    private final long autoTimeoutMs;
    private volatile FrameworkListener listener;
    private int count;
    private boolean looking;

    public OcrDetectState(JSONObject pipelineConfig, FrameworkListener listener) {
        this.listener = listener;
        reports = pipelineConfig.optInt("mode_type", 2) != 0;
        validCountThreshold = Math.max(1, pipelineConfig.optInt("valid_count_threshold", 3));
        autoTimeoutMs = pipelineConfig.optLong("auto_timeout_ms", 10000L);
    }

    /** Starts looking for a card anew. */
    public synchronized void begin() {
        if (!reports) {
            return;
        }
        count = 0;
        looking = true;
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, autoTimeoutMs);
        report("timeout_begin", null);
        report("card_not_found", null);
        report("tips", "ocr_no_card");
    }

    public synchronized void update(byte[] data, int width, int height, int format) {
        if (!looking) {
            return;
        }
        count++;
        if (count < validCountThreshold) {
            report("check_no_pass", null);
            report("tips", "ocr_keep_steady");
            return;
        }
        stop();
        YtFrame best = new YtFrame();
        best.a = data.clone();
        best.b = width;
        best.c = height;
        best.d = format;
        report("check_pass", null);
        report("tips", "ocr_card_found");
        report("best_frame", best);
    }

    /** Stops looking: the frame was taken. */
    public synchronized void stop() {
        looking = false;
        handler.removeCallbacks(timeoutTask);
    }

    private synchronized void onTimeout() {
        if (looking) {
            stop();
            report("timeout", null);
        }
    }

    @Override
    public void onPause() {
        stop();
    }

    @Override
    public void onResume() {
        begin();
    }

    @Override
    public void unload() {
        stop();
        listener = null;
    }

    private void report(String event, Object data) {
        FrameworkListener current = listener;
        if (current != null) {
            current.onFrameworkEvent(event, data);
        }
    }
}
