/*
 * Builds the camera screen on top of BaseFragment. onCameraPrepare inflates the layout, binds the
 * base class's view fields, applies the default texts and the host's CustomConfigUi changes, and
 * only then calls initCameraHolder. onLayoutPrepare gives the mask the camera's preview size, so
 * that getPreViewRect and convertPreviewFrame work in the same pixel space as the frames. Texts
 * come from the SDK's language context when it is set, and from the fragment's own resources
 * otherwise.
 */
package com.tencent.ocr.sdk.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.could.aicamare.entity.CameraConfig;
import com.tencent.ocr.sdk.base.R;
import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.common.SdkCommonCache;

/**
 * The SDK's camera screen: the card frame over the preview, the shutter, flash, album and back.
 */
public class OcrDetectFragment extends BaseFragment {
    public View titleBar;
    public TextView titleText;

    @Override
    public void onCameraPrepare() {
        View root = inflateLayout(R.layout.txy_ocr_detect_layout);
        backButton = root.findViewById(R.id.txy_back);
        previewTextureView = root.findViewById(R.id.txy_preview);
        flashButton = root.findViewById(R.id.txy_flash);
        albumButton = root.findViewById(R.id.txy_album);
        takePhotoButton = root.findViewById(R.id.txy_take_photo);
        detectTipsView = root.findViewById(R.id.txy_detect_tips);
        cameraMaskView = root.findViewById(R.id.txy_mask);
        titleBar = root.findViewById(R.id.txy_title_bar);
        titleText = root.findViewById(R.id.txy_title_text);
        // The default title and tip are set first, so that the host's title below can replace
        // them.
        titleText.setText(sdkString(R.string.txy_ocr_title));
        detectTipsView.setShowText(sdkString(R.string.txy_ocr_detect_tips));
        CustomConfigUi configUi = SdkCommonCache.Holder.DEFAULT.customConfigUi;
        if (configUi != null) {
            // An empty or null host title keeps the default title.
            if (!TextUtils.isEmpty(configUi.getTitleText())) {
                titleText.setText(configUi.getTitleText());
            }
            if (!configUi.isShowTitleBar()) {
                titleBar.setVisibility(View.GONE);
            }
            // NOT_SET keeps the mask's own success colour.
            if (configUi.getCardSuccessColor() != CustomConfigUi.NOT_SET) {
                cameraMaskView.successFrameColor = configUi.getCardSuccessColor();
            }
        }
        backButton.setOnClickListener(v -> cancelByUser());
        // Runs last, after every view field the camera code uses has been bound.
        initCameraHolder();
    }

    /**
     * Closes the screen; JS is told that the user cancelled.
     */
    public void cancelByUser() {
        // The screen is finished before the error goes out.
        finishActivity();
        onOcrError("OcrSdk.UserCancelOcr", sdkString(R.string.txy_user_cancel));
    }

    /**
     * A string in the language of the SDK's config.
     */
    private String sdkString(int id) {
        Context sdkContext = SdkCommonCache.Holder.DEFAULT.getSdkContext();
        // Before initWithConfig, or after a release, there is no SDK context, so the fragment's
        // own resources are used.
        return sdkContext != null ? sdkContext.getString(id) : getString(id);
    }

    @Override
    public Context getCameraContext() {
        return getActivity();
    }

    @Override
    public void onLayoutPrepare() {
        // With no holder or no size, the mask keeps its current preview size, which is 640x480
        // until set.
        Camera.Size size = cameraHolder == null ? null : cameraHolder.getCameraSize();
        if (size != null) {
            cameraMaskView.setPreviewSize(size.width, size.height);
        }
    }

    /**
     * Cuts the NV21 frame to the mask's frame in preview pixels.
     */
    @Override
    public byte[] convertPreviewFrame(byte[] data, Camera.Size size) {
        // Uses the frame's even-aligned rect. For a 640x480 frame this is 512x324 at (64,78), so
        // the output is 512*324*3/2 = 248832 bytes.
        Rect rect = cameraMaskView.getPreViewRect();
        int width = rect.width();
        int height = rect.height();
        byte[] out = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            // Copies the luma plane row by row: each of the h rows takes w bytes, starting at
            // column left of source row top+y.
            System.arraycopy(data, (rect.top + y) * size.width + rect.left, out, y * width, width);
        }
        int srcUv = size.width * size.height;
        int dstUv = width * height;
        for (int y = 0; y < height / 2; y++) {
            // NV21 chroma has one interleaved VU row for every two pixel rows. So h/2 rows start
            // at row top/2, and each row copies w bytes from byte left, because the even left
            // keeps the VU pairs whole.
            System.arraycopy(data, srcUv + (rect.top / 2 + y) * size.width + rect.left, out, dstUv + y * width, width);
        }
        return out;
    }

    @Override
    public CameraConfig createCameraConfig() {
        return new CameraConfig();
    }

    @Override
    public void setTitleBarVisible(boolean isVisible) {
        Activity activity = getActivity();
        // Changes the activity's action bar, not the layout's own title bar. Without an activity
        // or an action bar, nothing happens.
        ActionBar actionBar = activity == null ? null : activity.getActionBar();
        if (actionBar == null) {
            return;
        }
        if (isVisible) {
            actionBar.show();
        } else {
            actionBar.hide();
        }
    }

    @Override
    public void setStatusBarColor(int statusBarColor) {
        Activity activity = getActivity();
        CustomConfigUi configUi = SdkCommonCache.Holder.DEFAULT.customConfigUi;
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        // The window goes fullscreen only when the host's config asks to hide the status bar. With
        // no config, the window is left as it is.
        if (configUi != null && !configUi.isShowStatusBar()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // NOT_SET keeps the window's current status bar colour.
        if (statusBarColor != CustomConfigUi.NOT_SET) {
            window.setStatusBarColor(statusBarColor);
        }
    }
}
