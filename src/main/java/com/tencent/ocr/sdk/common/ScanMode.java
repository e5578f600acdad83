package com.tencent.ocr.sdk.common;

/**
 * What the detection framework runs; ordinal 1 selects the OCR pipeline.
 */
public enum ScanMode {
    /**
     * NONE must stay first so that OCR keeps ordinal 1.
     */
    NONE,
    OCR
}
