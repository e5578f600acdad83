/*
 * Shows the image held in the shared ClipParams. On confirm it crops the central part and reports
 * it through the ClipParams callback as base64 JPEG; cancel and back report a cancel. An image
 * that can't be read is reported as an error before anything is shown. In every case the screen
 * finishes after reporting.
 */
package com.tencent.ocr.sdk.clip;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.widget.ImageView;

import com.tencent.ocr.sdk.base.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The SDK's clip screen: the image from ClipParams fills the screen under a frame over its central
 * 80 percent; confirm crops the image to the frame, cancel or back leave it.
 */
public class ClipImageActivity extends Activity {
    /**
     * A tenth is cut from each side: for a 1000×600 image left is 100, top is 60 and the crop is
     * 800×480.
     */
    private static final float FRAME_MARGIN = 0.1f;

    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.txy_clip_layout);
        ClipParams params = ClipParams.Holder.INSTANCE;
        try {
            bitmap = load(params);
        } catch (IOException | RuntimeException e) {
            bitmap = null;
        }
        if (bitmap == null) {
            ClipCallback callback = params.clipCallback;
            if (callback != null) {
                callback.onError("cannot read the image");
            }
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.txy_clip_image)).setImageBitmap(bitmap);
        findViewById(R.id.txy_clip_confirm).setOnClickListener(v -> confirm());
        findViewById(R.id.txy_clip_cancel).setOnClickListener(v -> cancel());
    }

    private Bitmap load(ClipParams params) throws IOException {
        // Outside file mode the bytes are decoded directly; in file mode the Uri is opened through
        // the ContentResolver. Null bytes or a null Uri give null, which onCreate reports as an
        // error.
        if (!params.fileMode) {
            byte[] bytes = params.imageBytes;
            return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        if (params.imageUri == null) {
            return null;
        }
        try (InputStream in = getContentResolver().openInputStream(params.imageUri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private void confirm() {
        ClipCallback callback = ClipParams.Holder.INSTANCE.clipCallback;
        // With no callback there is no one to report to, so confirm only closes.
        if (callback == null) {
            finish();
            return;
        }
        // showLoading is called before the crop, which runs on this thread.
        callback.showLoading();
        try {
            int left = Math.round(bitmap.getWidth() * FRAME_MARGIN);
            int top = Math.round(bitmap.getHeight() * FRAME_MARGIN);
            Bitmap clipped = Bitmap.createBitmap(bitmap, left, top,
                    Math.max(1, bitmap.getWidth() - 2 * left), Math.max(1, bitmap.getHeight() - 2 * top));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            clipped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            callback.onSuccess(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        } catch (RuntimeException e) {
            callback.onError(String.valueOf(e.getMessage()));
        }
        finish();
    }

    private void cancel() {
        ClipCallback callback = ClipParams.Holder.INSTANCE.clipCallback;
        if (callback != null) {
            callback.onCancel();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        cancel();
    }
}
