// Plain stand-in of the native card-detection engine (no registry serves it, and it would outgrow
// all its callers): the framework's types.
package com.tencent.youtu.sdkkitframework.pub.framework;

public class f {
    private static final f INSTANCE = new f();

    public static f a() {
        return INSTANCE;
    }

    public enum c {
        YT_FW_UNKNOWN,
        YT_FW_OCR_TYPE
    }
}
