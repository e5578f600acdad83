// Plain stand-in of the native card-detection engine (no registry serves it, and it would outgrow
// all its callers): the latest frame: a data, b width, c height,
// d format.
package com.tencent.youtu.sdkkitframework.pub.framework;

public class YtFrame {
    public byte[] a;
    public int b;
    public int c;
    public int d;
}
