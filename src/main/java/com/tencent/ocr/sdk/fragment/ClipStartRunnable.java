/*
 * Handles an image picked from the album by its Uri. When the config has clipping on, run
 * registers a callback on the shared ClipParams instance and opens ClipImageActivity. When there
 * is no config or clipping is off, run decodes the image and sends it at once. Each way ends with
 * the fragment's handleCapturedImage or onOcrError, except a cancel, which shows a toast. Each
 * callback path releases ClipParams after handling, so the next clip starts from a fresh state.
 */
package com.tencent.ocr.sdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.tencent.ocr.sdk.base.R;
import com.tencent.ocr.sdk.clip.ClipCallback;
import com.tencent.ocr.sdk.clip.ClipImageActivity;
import com.tencent.ocr.sdk.clip.ClipParams;
import com.tencent.ocr.sdk.common.OcrSDKConfig;
import com.tencent.ocr.sdk.common.SdkCommonCache;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Takes an image picked from the album by its Uri: with clipping on it goes to the clip screen,
 * whose clipped image is sent; with clipping off it is sent as it is.
 */
public class ClipStartRunnable implements Runnable {
    private final BaseFragment fragment;
    private final Uri uri;
    private final Activity activity;

    public ClipStartRunnable(BaseFragment fragment, Uri uri, Activity activity) {
        this.fragment = fragment;
        this.uri = uri;
        this.activity = activity;
    }

    @Override
    public void run() {
        OcrSDKConfig config = SdkCommonCache.Holder.DEFAULT.ocrConfig;
        // With no config, the image is sent unclipped rather than dropped.
        if (config == null || !config.isOpenClipImage()) {
            sendPickedImage();
            return;
        }
        ClipParams clipParams = ClipParams.Holder.INSTANCE;
        // The callback must be set before the clip screen starts, because ClipImageActivity
        // reports through the same shared ClipParams.
        clipParams.clipCallback = new ClipCallback() {
            @Override
            public void showLoading() {
                // The mask animation stops and isShowingClipWait is set before the loading dialog
                // shows.
                fragment.stopMaskAnimationOnUi();
                fragment.isShowingClipWait = true;
                fragment.showDialog(fragment.loadingDialog);
            }

            @Override
            public void onError(String reason) {
                fragment.isShowingClipWait = false;
                // The clip failed: the picked image is sent as it is.
                sendPickedImage();
                // ClipParams is released only after the image has been handed on.
                ClipParams.Holder.INSTANCE.release();
            }

            @Override
            public void onCancel() {
                fragment.isShowingClipWait = false;
                fragment.dismissDialog(fragment.loadingDialog);
                BaseFragment.showToast(fragment, R.string.txy_clip_cancel);
                ClipParams.Holder.INSTANCE.release();
            }

            @Override
            public void onSuccess(String data) {
                fragment.handleCapturedImage(data);
                ClipParams.Holder.INSTANCE.release();
            }
        };
        // The clip screen is given the Uri, with fileMode on, rather than image data.
        clipParams.fileMode = true;
        clipParams.imageUri = uri;
        activity.startActivity(new Intent(activity, ClipImageActivity.class));
    }

    private void sendPickedImage() {
        Bitmap bitmap;
        // Any failure to open or decode the image leaves the bitmap null, and the null check below
        // reports it as an error.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            bitmap = null;
        }
        if (bitmap == null) {
            fragment.onOcrError("OcrSdk.InnerOcrError", "read picked image error!");
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The image is re-encoded as JPEG at quality 90. NO_WRAP keeps the base64 string on one
        // line.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        fragment.handleCapturedImage(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
    }
}
