package com.tencent.ocr.sdk.common;

/**
 * How the camera screen takes its image: by the shutter only, or automatically with a switch to the
 * shutter after a timeout. The value is the mode BaseFragment reads.
 */
public enum OcrModeType {
    /**
     * The values are not ordinals and 1 is unused, so read getValue(), not ordinal().
     */
    OCR_DETECT_MANUAL(0),
    OCR_DETECT_AUTO_MANUAL(2);

    private final int value;

    OcrModeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
