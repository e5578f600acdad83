package com.tencent.ocr.sdk.fragment;

import android.net.Uri;

import com.tencent.could.component.common.ai.clipphoto.ClipPhotoEventListener;
import com.tencent.ocr.sdk.common.OcrSDKConfig;
import com.tencent.ocr.sdk.common.SdkCommonCache;

/**
 * Hands an image from the album to the camera screen: a Uri to the clip, a base64 image to the clip
 * or straight to the recognizer, an error to the screen's error.
 */
public class BaseFragmentClipListener implements ClipPhotoEventListener {
    private final BaseFragment fragment;

    public BaseFragmentClipListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSelectUri(Uri uri) {
        BaseFragment.startClipWithUri(fragment, uri);
    }

    @Override
    public void onSelectImageBase64(String base64Image) {
        OcrSDKConfig config = SdkCommonCache.Holder.DEFAULT.ocrConfig;
        // With no cached config the image skips the clip and goes straight to recognition.
        if (config != null && config.isOpenClipImage() && !config.isUseSystemClip()) {
            fragment.startClipFromBase64(base64Image);
        } else {
            fragment.handleCapturedImage(base64Image);
        }
    }

    @Override
    public void onError(String message) {
        // Every album error is reported under the generic inner error code.
        fragment.onOcrError("OcrSdk.InnerOcrError", message);
    }
}
