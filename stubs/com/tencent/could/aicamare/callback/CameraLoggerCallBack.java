// Small working replacement of the camera library (not served by any registry): its log.
package com.tencent.could.aicamare.callback;

public interface CameraLoggerCallBack {
    void logger(String tag, String message);
}
