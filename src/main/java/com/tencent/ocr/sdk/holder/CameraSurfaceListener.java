package com.tencent.ocr.sdk.holder;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.tencent.ocr.sdk.fragment.BaseFragment;

/**
 * Keeps the preview's SurfaceTexture in the screen and opens the camera once it is there; closes the
 * camera when it goes.
 */
public class CameraSurfaceListener implements TextureView.SurfaceTextureListener {
    private final BaseFragment fragment;

    public CameraSurfaceListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The texture is stored first, so it is already in place when openCamera runs.
        fragment.surfaceTexture = surface;
        fragment.openCamera();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Cleared before the camera closes. Returning true lets the TextureView release the
        // texture itself.
        fragment.surfaceTexture = null;
        fragment.closeCamera();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
