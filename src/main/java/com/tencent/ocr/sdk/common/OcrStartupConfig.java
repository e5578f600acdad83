/*
 * Holds the detection thresholds as an immutable object that is filled through a Builder. Each
 * setter stores one value and returns the builder, and build copies the four values into final
 * fields that the getters return.
 */
package com.tencent.ocr.sdk.common;

/**
 * Detection thresholds of the framework; 0 means the type's default.
 */
public class OcrStartupConfig {
    private final float blurThreshold;
    private final int validCountThreshold;
    private final float targetAreaLowerRatio;
    private final float targetAreaUpperRatio;

    private OcrStartupConfig(Builder builder) {
        blurThreshold = builder.blurThreshold;
        validCountThreshold = builder.validCountThreshold;
        targetAreaLowerRatio = builder.targetAreaLowerRatio;
        targetAreaUpperRatio = builder.targetAreaUpperRatio;
    }

    public static Builder builder() {
        return new Builder();
    }

    public float getBlurThreshold() {
        return blurThreshold;
    }

    public int getValidCountThreshold() {
        return validCountThreshold;
    }

    public float getTargetAreaLowerRatio() {
        return targetAreaLowerRatio;
    }

    public float getTargetAreaUpperRatio() {
        return targetAreaUpperRatio;
    }

    public static class Builder {
        /**
         * An unset field keeps Java's default of 0. By the class comment, 0 selects the type's
         * default, so a builder with no setter calls gives all defaults.
         */
        private float blurThreshold;
        private int validCountThreshold;
        private float targetAreaLowerRatio;
        private float targetAreaUpperRatio;

        /**
         * Each setter stores its value as given. No setter checks that the lower area ratio stays
         * below the upper one or that a threshold is positive.
         */
        public Builder setBlurThreshold(float blurThreshold) {
            this.blurThreshold = blurThreshold;
            return this;
        }

        public Builder setValidCountThreshold(int validCountThreshold) {
            this.validCountThreshold = validCountThreshold;
            return this;
        }

        public Builder setTargetAreaLowerRatio(float targetAreaLowerRatio) {
            this.targetAreaLowerRatio = targetAreaLowerRatio;
            return this;
        }

        public Builder setTargetAreaUpperRatio(float targetAreaUpperRatio) {
            this.targetAreaUpperRatio = targetAreaUpperRatio;
            return this;
        }

        /**
         * Each call builds a new object from the builder's current values.
         */
        public OcrStartupConfig build() {
            return new OcrStartupConfig(this);
        }
    }
}
