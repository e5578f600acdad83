package com.tencent.ocr.sdk.common;

import android.view.View;

/**
 * Applies a custom layout of the host to the camera screen. No caller sets one, so it only keeps the
 * view it was applied to until it is released.
 */
public class CustomLayoutHelper {
    /**
     * Held strongly, so the view and its context stay reachable until release is called.
     */
    private View appliedView;

    public void applyLayout(View view) {
        appliedView = view;
    }

    public void release() {
        appliedView = null;
    }
}
