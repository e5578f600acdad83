/*
 * Wraps the host's listener so that success and error end a scan the same way: first closeScreen,
 * then the listener, then SdkCommonCache.clear. OcrSDKKit.startProcessOcr puts one instance into
 * the cache, and the waiting timeout's runnable reaches it from there.
 */
package com.tencent.ocr.sdk.common;

import com.tencent.ocr.sdk.clip.ClipDialogUtils;
import com.tencent.ocr.sdk.fragment.BaseFragment;

import java.lang.ref.WeakReference;

/**
 * Ends a scan: the waiting timeout stops, the loading dialog and the screen close, the host's
 * listener gets the outcome and the cache is cleared.
 */
public class OcrSDKKitCallback implements OcrResultCallback {
    public final OcrSDKKit ocrSDKKit;
    private final OcrResultCallback listener;

    public OcrSDKKitCallback(OcrSDKKit ocrSDKKit, OcrResultCallback listener) {
        this.ocrSDKKit = ocrSDKKit;
        this.listener = listener;
    }

    @Override
    public void onSuccess(String response, String base64Image) {
        // Stopping the timeout first removes its pending onError, so it cannot report a second
        // outcome after this one.
        closeScreen();
        if (listener != null) {
            listener.onSuccess(response, base64Image);
        }
        // The cache is cleared only after the listener has returned, so the listener still runs
        // while the scan's state is in the cache.
        SdkCommonCache.Holder.DEFAULT.clear();
    }

    @Override
    public void onError(String errorCode, String message) {
        closeScreen();
        if (listener != null) {
            listener.onError(errorCode, message);
        }
        SdkCommonCache.Holder.DEFAULT.clear();
    }

    private void closeScreen() {
        ocrSDKKit.stopWaitingResultTimeOut();
        WeakReference<BaseFragment> fragmentRef = SdkCommonCache.Holder.DEFAULT.fragmentRef;
        // The fragment is held through a weak reference. If the screen is already gone, only the
        // timeout is stopped.
        BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
        if (fragment != null) {
            fragment.dismissDialog(fragment.loadingDialog);
            ClipDialogUtils.dismissLoadingDialog(fragment.getActivity());
            fragment.finishActivity();
        }
    }
}
