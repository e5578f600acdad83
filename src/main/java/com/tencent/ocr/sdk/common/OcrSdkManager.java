package com.tencent.ocr.sdk.common;

/**
 * The SDK's manager of the running scan.
 */
public class OcrSdkManager {
    /**
     * Created eagerly, once; it holds no state of its own.
     */
    private static final OcrSdkManager INSTANCE = new OcrSdkManager();

    public static OcrSdkManager getInstance() {
        return INSTANCE;
    }
}
