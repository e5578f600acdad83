package com.tencent.ocr.sdk.clip;

/**
 * What the clip screen reports: the clipped image as base64 JPEG, an error or a cancel.
 */
public interface ClipCallback {
    /**
     * Called on confirm before the crop starts.
     */
    void showLoading();

    void onError(String reason);

    void onCancel();

    void onSuccess(String data);
}
