// Plain stand-in of the native card-detection engine (no registry serves it, and it would outgrow
// all its callers): a state of the framework.
package com.tencent.youtu.sdkkitframework.pub.framework;

public abstract class YtFSMBaseState {
    public abstract void onPause();

    public abstract void onResume();

    public abstract void unload();
}
