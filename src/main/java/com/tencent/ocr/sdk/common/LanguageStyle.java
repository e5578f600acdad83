package com.tencent.ocr.sdk.common;

/**
 * The language of the SDK's screens: the device's, Simplified Chinese or English.
 */
public enum LanguageStyle {
    /**
     * AUTO takes Locale.getDefault() once, when initWithConfig builds the SDK context.
     */
    AUTO,
    SIMPLIFIED_CHINESE,
    ENGLISH
}
