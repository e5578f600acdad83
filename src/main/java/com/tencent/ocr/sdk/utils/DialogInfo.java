package com.tencent.ocr.sdk.utils;

/**
 * What a loading dialog says.
 */
public class DialogInfo {
    /**
     * No default is set, so the message stays null until assigned.
     */
    public String message;
}
