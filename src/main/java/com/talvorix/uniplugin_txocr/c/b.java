package com.talvorix.uniplugin_txocr.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Base64 helpers of the plug-in: to a file of the app, and image compression.
 */
public class b {
    private static final int MIN_QUALITY = 10;
    private static final int QUALITY_STEP = 10;

    /**
     * Writes the decoded data to a new file of the app and returns its absolute path.
     */
    public static String a(Context context, String base64) {
        byte[] data = decode(base64);
        // Milliseconds plus nanoTime keep the names distinct for two calls within the same
        // millisecond.
        File file = new File(context.getFilesDir(), "base64_" + System.currentTimeMillis() + "_" + System.nanoTime());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
        return file.getAbsolutePath();
    }

    /**
     * Re-encodes the image as JPEG, lowering the quality step by step and then halving the size,
     * until it is at most compressSize KB.
     */
    public static com.talvorix.uniplugin_txocr.b.a a(String base64, int compressSize) {
        byte[] data = decode(base64);
        // long arithmetic: a compressSize of 3,000,000 times 1024 would overflow an int.
        long limit = compressSize * 1024L;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        // decodeByteArray returns null for bytes that are no image.
        if (bitmap == null) {
            throw new IllegalArgumentException("base64 is no image");
        }
        byte[] jpeg;
        while (true) {
            // Each pass starts again at quality 90 and steps down by 10 to as low as 10.
            int quality = 90;
            jpeg = toJpeg(bitmap, quality);
            while (jpeg.length > limit && quality > MIN_QUALITY) {
                quality -= QUALITY_STEP;
                jpeg = toJpeg(bitmap, quality);
            }
            // Stops once the JPEG is small enough, or when a side under 2 pixels can't be halved;
            // in that case the result may still be over the limit.
            if (jpeg.length <= limit || bitmap.getWidth() < 2 || bitmap.getHeight() < 2) {
                break;
            }
            // Halves both sides, which leaves a quarter of the pixels: 4000x3000 becomes
            // 2000x1500.
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
        }
        return new com.talvorix.uniplugin_txocr.b.a(Base64.encodeToString(jpeg, Base64.NO_WRAP),
                jpeg.length / 1024, data.length / 1024);
    }

    private static byte[] toJpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    private static byte[] decode(String base64) {
        int comma = base64.indexOf(',');
        // Only a string that starts with data: loses its prefix, up to and including the first
        // comma.
        if (base64.startsWith("data:") && comma > 0) {
            base64 = base64.substring(comma + 1);
        }
        // DEFAULT accepts line breaks. Input that is not valid base64 throws
        // IllegalArgumentException.
        return Base64.decode(base64, Base64.DEFAULT);
    }
}
