// Plain stand-in of the native card-detection engine (no registry serves it, and it would outgrow
// all its callers): what the framework reports. Events: tips (a
// string resource key), check_pass, check_no_pass, card_not_found, need_focus, best_frame (a
// YtFrame), timeout, timeout_begin, error (a message), log (a message).
package com.tencent.youtu.sdkkitframework.pub.framework;

public interface FrameworkListener {
    void onFrameworkEvent(String event, Object data);
}
