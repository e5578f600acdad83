// Small working replacement of the SDK's image utility (not served by any registry): an NV21 image to
// JPEG, scaled down by a ratio. The NV21 data is converted to ARGB here, since YuvImage's own JPEG
// encoder is not available everywhere.
package com.tencent.could.component.common.ai.utils;

import android.graphics.Bitmap;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

public final class ImageCompressUtils {
    private ImageCompressUtils() {
    }

    /**
     * The JPEG of the image scaled down by ratio, or null when it cannot be made.
     */
    public static byte[] doCompressYuvImage(YuvImage yuvImage, int ratio) {
        try {
            int step = Math.max(1, ratio);
            int width = yuvImage.getWidth();
            int height = yuvImage.getHeight();
            byte[] nv21 = yuvImage.getYuvData();
            int outWidth = width / step;
            int outHeight = height / step;
            int[] argb = new int[outWidth * outHeight];
            for (int y = 0; y < outHeight; y++) {
                for (int x = 0; x < outWidth; x++) {
                    int sx = x * step;
                    int sy = y * step;
                    int luma = nv21[sy * width + sx] & 0xff;
                    int uv = width * height + (sy / 2) * width + (sx & ~1);
                    int v = (nv21[uv] & 0xff) - 128;
                    int u = (nv21[uv + 1] & 0xff) - 128;
                    int r = clamp(luma + 1.402f * v);
                    int g = clamp(luma - 0.344f * u - 0.714f * v);
                    int b = clamp(luma + 1.772f * u);
                    argb[y * outWidth + x] = 0xff000000 | (r << 16) | (g << 8) | b;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(argb, outWidth, outHeight, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
            return out.toByteArray();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
