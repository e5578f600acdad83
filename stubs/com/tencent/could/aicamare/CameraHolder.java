// Small working replacement of the camera library (not served by any registry), over
// android.hardware.Camera: opens the camera, runs the preview into a SurfaceTexture, hands each
// frame on, focuses and closes.
package com.tencent.could.aicamare;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;

import com.tencent.could.aicamare.callback.CameraEventListener;
import com.tencent.could.aicamare.callback.CameraLoggerCallBack;
import com.tencent.could.aicamare.entity.CameraConfig;

public class CameraHolder {
    private static final String TAG = "CameraHolder";

    private CameraConfig config = new CameraConfig();
    private CameraEventListener eventListener;
    private CameraLoggerCallBack loggerCallBack;
    private volatile Camera camera;
    private Camera.Size cameraSize;

    public void setEventListener(CameraEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setLoggerCallBack(CameraLoggerCallBack loggerCallBack) {
        this.loggerCallBack = loggerCallBack;
    }

    public void initCameraHolder(Context context, CameraConfig cameraConfig) {
        if (cameraConfig != null) {
            config = cameraConfig;
        }
    }

    public synchronized void openCamera(Context context) {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open(findCamera());
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size best = null;
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                if (best == null || distance(size) < distance(best)) {
                    best = size;
                }
            }
            if (best != null) {
                parameters.setPreviewSize(best.width, best.height);
                camera.setParameters(parameters);
            }
            cameraSize = camera.getParameters().getPreviewSize();
            log("camera open, preview " + cameraSize.width + "x" + cameraSize.height);
        } catch (RuntimeException e) {
            camera = null;
            error(1, "open camera error: " + e.getMessage());
            return;
        }
        if (eventListener != null) {
            eventListener.onCameraSucceed();
        }
    }

    public void startPreviewWithTexture(TextureView textureView, SurfaceTexture surfaceTexture) {
        Camera current = camera;
        if (current == null) {
            error(3, "start preview error: camera is closed");
            return;
        }
        try {
            current.setPreviewTexture(surfaceTexture);
            current.setPreviewCallback((data, cam) -> {
                if (eventListener != null) {
                    eventListener.onDataFrameCallBack(data);
                }
            });
            current.startPreview();
        } catch (Exception e) {
            error(3, "start preview error: " + e.getMessage());
            return;
        }
        if (eventListener != null) {
            eventListener.onPreviewSucceed();
        }
    }

    public void doFocus(boolean needFocus) {
        Camera current = camera;
        if (current == null || !needFocus) {
            error(4, "focus error: camera is closed");
            return;
        }
        try {
            current.autoFocus((success, cam) -> {
                if (!success) {
                    error(5, "focus failed");
                } else if (eventListener != null) {
                    eventListener.onAutoFocusSucceed();
                }
            });
        } catch (RuntimeException e) {
            error(6, "focus error: " + e.getMessage());
        }
    }

    public Camera getCurrentCamera() {
        return camera;
    }

    public Camera.Size getCameraSize() {
        return cameraSize;
    }

    public synchronized void closeCamera() {
        Camera current = camera;
        if (current == null) {
            return;
        }
        camera = null;
        try {
            current.setPreviewCallback(null);
            current.stopPreview();
            current.release();
        } catch (RuntimeException e) {
            error(2, "close camera error: " + e.getMessage());
            return;
        }
        if (eventListener != null) {
            eventListener.onCameraClosed();
        }
    }

    public void release() {
        closeCamera();
        eventListener = null;
        loggerCallBack = null;
    }

    private int findCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == config.cameraFacing) {
                return i;
            }
        }
        return 0;
    }

    private int distance(Camera.Size size) {
        return Math.abs(size.width - config.previewWidth) + Math.abs(size.height - config.previewHeight);
    }

    private void error(int code, String message) {
        log(message);
        if (eventListener != null) {
            eventListener.onEventError(code, message);
        }
    }

    private void log(String message) {
        if (loggerCallBack != null) {
            loggerCallBack.logger(TAG, message);
        }
    }
}
