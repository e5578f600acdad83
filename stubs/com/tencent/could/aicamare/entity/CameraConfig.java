// Small working replacement of the camera library (not served by any registry): which camera, and
// the preview size wished for (the nearest supported one is taken).
package com.tencent.could.aicamare.entity;

import android.hardware.Camera;

public class CameraConfig {
    public int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    public int previewWidth = 1920;
    public int previewHeight = 1080;
}
