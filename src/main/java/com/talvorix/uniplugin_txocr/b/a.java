package com.talvorix.uniplugin_txocr.b;

/**
 * The outcome of compressing a base64 image: the new base64, its size and the original size, both
 * in KB.
 */
public class a {
    private final String base64;
    private final long compressedSize;
    private final long originalSize;

    /**
     * Both sizes are whole KB. The compressed size comes first, the original second.
     */
    public a(String base64, long compressedSize, long originalSize) {
        this.base64 = base64;
        this.compressedSize = compressedSize;
        this.originalSize = originalSize;
    }

    /**
     * The compressed image as base64.
     */
    public String a() {
        return base64;
    }

    public long b() {
        return compressedSize;
    }

    public long c() {
        return originalSize;
    }
}
