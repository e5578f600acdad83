// Plain stand-in of the native card-detection engine (no registry serves it, and it would outgrow
// all its callers): the framework. b.b() is its one instance (kept
// in i, made anew once i is dropped); c the latest frame, b_3 the detector, e the states by name,
// g the lock of the frame, h whether it is started.
package com.tencent.youtu.sdkkitframework.pub.framework;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class b {
    public static b i;

    public final YtFrame c = new YtFrame();
    public volatile OcrDetectState b_3;
    public final Map<String, YtFSMBaseState> e = new HashMap<>();
    public final Lock g = new ReentrantLock();
    public volatile boolean h;

    public static synchronized b b() {
        if (i == null) {
            i = new b();
        }
        return i;
    }

    /**
     * Starts the detector with the pipeline config; the auth token is taken as given. Returns 0, or
     * -1 without a config.
     */
    public int start(JSONObject pipelineConfig, String authToken, FrameworkListener listener) {
        if (pipelineConfig == null) {
            return -1;
        }
        g.lock();
        try {
            OcrDetectState state = new OcrDetectState(pipelineConfig, listener);
            e.put("OcrDetectState", state);
            b_3 = state;
            h = true;
        } finally {
            g.unlock();
        }
        b_3.begin();
        return 0;
    }

    public void resume() {
        for (YtFSMBaseState state : e.values()) {
            state.onResume();
        }
    }

    /** Runs a task of the framework's caller. */
    public void a(Runnable task) {
        task.run();
    }
}
