package com.tencent.ocr.sdk.common;

/**
 * The outcome of a scan: the API's Response as JSON, or an error code and message.
 */
public interface OcrResultCallback {
    void onSuccess(String response, String base64Image);

    /**
     * errorCode is a string code such as OcrSdk.UserCancelOcr, not a number.
     */
    void onError(String errorCode, String message);
}
