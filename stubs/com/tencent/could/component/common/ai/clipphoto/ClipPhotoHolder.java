// Small working replacement of the SDK's album helper (not served by any registry): starts the
// system's image picker (and its crop when asked) and hands on the picked image as a Uri or as a
// compressed base64 JPEG.
package com.tencent.could.component.common.ai.clipphoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ClipPhotoHolder {
    public static final int REQUEST_ALBUM = 0x0A11;
    public static final int REQUEST_CROP = 0x0A12;

    private ClipPhotoEventListener listener;
    private boolean systemClip;
    private int upperLimitKb;
    private int compressLevel = 1;
    private Point compressImageSize = new Point(0, 0);
    private boolean returnOnlyUri;

    public void setClipPhotoEventListener(ClipPhotoEventListener listener) {
        this.listener = listener;
    }

    public void setCompressLevel(int compressLevel) {
        this.compressLevel = Math.max(1, compressLevel);
    }

    public void setCompressImageSize(Point compressImageSize) {
        this.compressImageSize = compressImageSize;
    }

    public void setReturnOnlyUri(boolean returnOnlyUri) {
        this.returnOnlyUri = returnOnlyUri;
    }

    public void startSelectAlbum(Activity activity, boolean systemClip) {
        startSelectAlbum(activity, systemClip, 0);
    }

    /**
     * upperLimitKb: the largest JPEG handed on; 0 for no limit.
     */
    public void startSelectAlbum(Activity activity, boolean systemClip, int upperLimitKb) {
        this.systemClip = systemClip;
        this.upperLimitKb = upperLimitKb;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (listener == null || resultCode != Activity.RESULT_OK
                || (requestCode != REQUEST_ALBUM && requestCode != REQUEST_CROP)) {
            return;
        }
        try {
            if (requestCode == REQUEST_CROP) {
                Bitmap cropped = data == null ? null : data.getParcelableExtra("data");
                if (cropped == null) {
                    listener.onError("no cropped image");
                } else {
                    listener.onSelectImageBase64(compress(cropped));
                }
                return;
            }
            Uri uri = data == null ? null : data.getData();
            if (uri == null) {
                listener.onError("no image picked");
            } else if (returnOnlyUri) {
                listener.onSelectUri(uri);
            } else if (systemClip) {
                Intent crop = new Intent("com.android.camera.action.CROP");
                crop.setDataAndType(uri, "image/*");
                crop.putExtra("crop", "true");
                crop.putExtra("return-data", true);
                crop.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivityForResult(crop, REQUEST_CROP);
            } else {
                Bitmap bitmap;
                try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                if (bitmap == null) {
                    listener.onError("picked file is no image");
                } else {
                    listener.onSelectImageBase64(compress(bitmap));
                }
            }
        } catch (Exception e) {
            listener.onError("read picked image error: " + e.getMessage());
        }
    }

    public void release() {
        listener = null;
    }

    /**
     * Scales the image down by the level, not below the minimum size, then lowers the JPEG quality
     * until it fits the upper limit.
     */
    private String compress(Bitmap bitmap) {
        int width = bitmap.getWidth() / compressLevel;
        int height = bitmap.getHeight() / compressLevel;
        if (compressImageSize != null && (width < compressImageSize.x || height < compressImageSize.y)) {
            float scale = Math.min(1f, Math.max((float) compressImageSize.x / bitmap.getWidth(),
                    (float) compressImageSize.y / bitmap.getHeight()));
            width = Math.max(1, Math.round(bitmap.getWidth() * scale));
            height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        byte[] jpeg;
        int quality = 90;
        do {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
            jpeg = out.toByteArray();
            quality -= 10;
        } while (upperLimitKb > 0 && jpeg.length > upperLimitKb * 1024L && quality >= 10);
        return Base64.encodeToString(jpeg, Base64.NO_WRAP);
    }
}
