/*
 * Holds the settings of one scan as an immutable object that is built step by step. newBuilder
 * fixes the three keys, each Builder setter stores one value and returns the builder for chaining,
 * and build copies every builder field into the final fields. Getters return the stored values. A
 * second group of getters returns fixed values that no builder setting can change.
 * OcrSDKKit.initWithConfig stores the result in SdkCommonCache.ocrConfig, and the screens read it
 * from there.
 */
package com.tencent.ocr.sdk.common;

import android.graphics.Point;

/**
 * The SDK's settings for one scan: the API keys, the card type, the request flags of the ID card
 * recognition and how the camera screen works.
 */
public class OcrSDKConfig {
    private final String secretId;
    private final String secretKey;
    private final String tempToken;
    private final OcrType ocrType;
    private final LanguageStyle languageStyle;
    private final boolean cropIdCard;
    private final boolean cropPortrait;
    private final boolean copyWarn;
    private final boolean borderCheckWarn;
    private final boolean reshootWarn;
    private final boolean detectPsWarn;
    private final boolean tempIdWarn;
    private final boolean invalidDateWarn;
    private final boolean quality;
    private final boolean reflectWarn;
    private final boolean multiCardDetect;
    private final int autoTimeout;
    private final OcrModeType modeType;

    /**
     * Copies each builder field once, so a later setter call on the same builder changes only the
     * builder and not a config that was already built.
     */
    private OcrSDKConfig(Builder builder) {
        secretId = builder.secretId;
        secretKey = builder.secretKey;
        tempToken = builder.tempToken;
        ocrType = builder.ocrType;
        languageStyle = builder.languageStyle;
        cropIdCard = builder.cropIdCard;
        cropPortrait = builder.cropPortrait;
        copyWarn = builder.copyWarn;
        borderCheckWarn = builder.borderCheckWarn;
        reshootWarn = builder.reshootWarn;
        detectPsWarn = builder.detectPsWarn;
        tempIdWarn = builder.tempIdWarn;
        invalidDateWarn = builder.invalidDateWarn;
        quality = builder.quality;
        reflectWarn = builder.reflectWarn;
        multiCardDetect = builder.multiCardDetect;
        autoTimeout = builder.autoTimeout;
        modeType = builder.modeType;
    }

    /**
     * The keys have no setters and are fixed here. The Builder constructor is package-private, so
     * code outside this package can get a builder only through this method.
     */
    public static Builder newBuilder(String secretId, String secretKey, String tempToken) {
        return new Builder(secretId, secretKey, tempToken);
    }

    public String getSecretId() {
        return secretId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getTempToken() {
        return tempToken;
    }

    public LanguageStyle getLanguageStyle() {
        return languageStyle;
    }

    public boolean isCropIdCard() {
        return cropIdCard;
    }

    public boolean isCropPortrait() {
        return cropPortrait;
    }

    public boolean isCopyWarn() {
        return copyWarn;
    }

    public boolean isBorderCheckWarn() {
        return borderCheckWarn;
    }

    public boolean isReshootWarn() {
        return reshootWarn;
    }

    public boolean isDetectPsWarn() {
        return detectPsWarn;
    }

    public boolean isTempIdWarn() {
        return tempIdWarn;
    }

    public boolean isInvalidDateWarn() {
        return invalidDateWarn;
    }

    public boolean isQuality() {
        return quality;
    }

    public boolean isReflectWarn() {
        return reflectWarn;
    }

    public boolean isMultiCardDetect() {
        return multiCardDetect;
    }

    /**
     * The auto detection timeout in ms.
     */
    public int getAutoTimeout() {
        return autoTimeout;
    }

    /**
     * 0 manual, 1 auto only, 2 auto with a switch to manual.
     */
    public int getModeType() {
        // Returns the enum's value, not its ordinal: OCR_DETECT_AUTO_MANUAL, the builder's
        // default, is the second constant but gives 2.
        return modeType.getValue();
    }

    /**
     * No caller sets a licence file.
     */
    public String getLicenseFile() {
        return null;
    }

    /**
     * From here on the getters return constants that the builder cannot set, so every config
     * returns the same values.
     */
    public CompressLevel getCompressLevel() {
        return CompressLevel.NORMAL;
    }

    /**
     * Null: the album uses the screen's own minimum size.
     */
    public Point getMinCompressSize() {
        return null;
    }

    /**
     * An image from the album is clipped on the SDK's clip screen, not the system's.
     */
    public boolean isOpenClipImage() {
        return true;
    }

    /**
     * With isOpenClipImage true and this false, BaseFragmentClipListener passes a base64 album
     * image to startClipFromBase64 instead of handleCapturedImage, and ClipStartRunnable opens the
     * clip screen instead of sending the image unclipped.
     */
    public boolean isUseSystemClip() {
        return false;
    }

    /**
     * Fixed at 500 for every config, whatever was passed to the builder.
     */
    public int getMinCompressUpperLimitKb() {
        return 500;
    }

    public boolean isCanCancelWaiting() {
        return false;
    }

    public boolean isOpenGzip() {
        return false;
    }

    public static class Builder {
        private final String secretId;
        private final String secretKey;
        private final String tempToken;
        /**
         * With no setter calls, a scan is for the ID card front and follows the device's language.
         */
        private OcrType ocrType = OcrType.IDCardOCR_FRONT;
        private LanguageStyle languageStyle = LanguageStyle.AUTO;
        /**
         * Each boolean flag keeps Java's default of false unless its setter is called, so a fresh
         * builder turns none of the optional checks on.
         */
        private boolean cropIdCard;
        private boolean cropPortrait;
        private boolean copyWarn;
        private boolean borderCheckWarn;
        private boolean reshootWarn;
        private boolean detectPsWarn;
        private boolean tempIdWarn;
        private boolean invalidDateWarn;
        private boolean quality;
        private boolean reflectWarn;
        private boolean multiCardDetect;
        /**
         * The timeout in ms that getAutoTimeout returns. setAutoTimeout stores any int as given,
         * including zero or a negative value.
         */
        private int autoTimeout = 10000;
        /**
         * The default mode maps to value 2 in getModeType.
         */
        private OcrModeType modeType = OcrModeType.OCR_DETECT_AUTO_MANUAL;

        Builder(String secretId, String secretKey, String tempToken) {
            this.secretId = secretId;
            this.secretKey = secretKey;
            this.tempToken = tempToken;
        }

        public Builder setOcrType(OcrType ocrType) {
            this.ocrType = ocrType;
            return this;
        }

        public Builder setLanguageStyle(LanguageStyle languageStyle) {
            this.languageStyle = languageStyle;
            return this;
        }

        public Builder setCropIdCard(boolean cropIdCard) {
            this.cropIdCard = cropIdCard;
            return this;
        }

        public Builder setCropPortrait(boolean cropPortrait) {
            this.cropPortrait = cropPortrait;
            return this;
        }

        public Builder setCopyWarn(boolean copyWarn) {
            this.copyWarn = copyWarn;
            return this;
        }

        public Builder setBorderCheckWarn(boolean borderCheckWarn) {
            this.borderCheckWarn = borderCheckWarn;
            return this;
        }

        public Builder setReshootWarn(boolean reshootWarn) {
            this.reshootWarn = reshootWarn;
            return this;
        }

        public Builder setDetectPsWarn(boolean detectPsWarn) {
            this.detectPsWarn = detectPsWarn;
            return this;
        }

        public Builder setTempIdWarn(boolean tempIdWarn) {
            this.tempIdWarn = tempIdWarn;
            return this;
        }

        public Builder setInvalidDateWarn(boolean invalidDateWarn) {
            this.invalidDateWarn = invalidDateWarn;
            return this;
        }

        public Builder setQuality(boolean quality) {
            this.quality = quality;
            return this;
        }

        public Builder setReflectWarn(boolean reflectWarn) {
            this.reflectWarn = reflectWarn;
            return this;
        }

        public Builder setAutoTimeout(int autoTimeout) {
            this.autoTimeout = autoTimeout;
            return this;
        }

        public Builder setMultiCardDetect(boolean multiCardDetect) {
            this.multiCardDetect = multiCardDetect;
            return this;
        }

        public Builder setModeType(OcrModeType modeType) {
            this.modeType = modeType;
            return this;
        }

        /**
         * Each call makes a new config from the builder's current values, so one builder can
         * produce several configs that differ in later settings.
         */
        public OcrSDKConfig build() {
            return new OcrSDKConfig(this);
        }
    }
}
