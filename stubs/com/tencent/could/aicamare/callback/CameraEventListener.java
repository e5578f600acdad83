// Small working replacement of the camera library (not served by any registry): what the camera
// reports. Errors: 1 open, 2 close, 3 preview, 4-6 focus.
package com.tencent.could.aicamare.callback;

public interface CameraEventListener {
    void onCameraSucceed();

    void onEventError(int error, String msg);

    void onDataFrameCallBack(byte[] data);

    void onAutoFocusSucceed();

    void onPreviewSucceed();

    void onCameraClosed();
}
