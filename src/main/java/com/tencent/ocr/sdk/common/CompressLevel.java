package com.tencent.ocr.sdk.common;

/**
 * How much an image is compressed before it is sent; ordinal 1 halves its size.
 */
public enum CompressLevel {
    /**
     * NORMAL is ordinal 0 and HIGH ordinal 1; reordering these constants changes which one halves
     * the size.
     */
    NORMAL,
    HIGH
}
