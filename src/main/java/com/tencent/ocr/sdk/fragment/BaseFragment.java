/*
 * Runs the card-capture camera screen: it opens the camera through a CameraHolder, passes preview
 * frames to the frame-analysis framework, and turns an accepted frame, a manual shot or a clipped
 * album image into a compressed base64 string for the recognizer. onViewCreated reads
 * SdkCommonCache, wires the youTuSdkHolder event callback and applies any custom UI. After the
 * camera opens, onCameraSucceed starts the preview on the UI thread, and onPreviewSucceed starts
 * framework initialisation, which runs at most once per instance. Volatile flags shared between
 * camera, framework and UI threads decide whether a frame is analysed. Errors and onDestroy clear
 * the shared SdkCommonCache, so a later step that reads it finds null fields.
 */
package com.tencent.ocr.sdk.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.could.aicamare.CameraHolder;
import com.tencent.could.aicamare.callback.CameraEventListener;
import com.tencent.could.aicamare.callback.CameraLoggerCallBack;
import com.tencent.could.aicamare.entity.CameraConfig;
import com.tencent.could.component.common.ai.clipphoto.ClipPhotoHolder;
import com.tencent.could.component.common.ai.log.AiLog;
import com.tencent.could.component.common.ai.utils.GZipUtils;
import com.tencent.could.component.common.ai.utils.ImageCompressUtils;
import com.tencent.could.component.common.ai.utils.ThreadPoolUtil;
import com.tencent.ocr.sdk.base.R;
import com.tencent.ocr.sdk.clip.ClipCallback;
import com.tencent.ocr.sdk.clip.ClipDialogUtils;
import com.tencent.ocr.sdk.clip.ClipImageActivity;
import com.tencent.ocr.sdk.clip.ClipParams;
import com.tencent.ocr.sdk.common.BestImageCallback;
import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.common.CustomLayoutHelper;
import com.tencent.ocr.sdk.common.OcrResultCallback;
import com.tencent.ocr.sdk.common.OcrSDKConfig;
import com.tencent.ocr.sdk.common.OcrSDKKitCallback;
import com.tencent.ocr.sdk.common.OcrSdkManager;
import com.tencent.ocr.sdk.common.OcrStartupConfig;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.ocr.sdk.common.ScanMode;
import com.tencent.ocr.sdk.common.SdkCommonCache;
import com.tencent.ocr.sdk.component.CameraMaskView;
import com.tencent.ocr.sdk.component.OcrDetectTipsView;
import com.tencent.ocr.sdk.holder.CameraSurfaceListener;
import com.tencent.ocr.sdk.holder.YouTuConnector;
import com.tencent.ocr.sdk.holder.YouTuEventCallback;
import com.tencent.ocr.sdk.holder.YouTuFrameTask;
import com.tencent.ocr.sdk.holder.YouTuSdkHolder;
import com.tencent.ocr.sdk.net.BestImageRequest;
import com.tencent.ocr.sdk.utils.DebugLogConfig;
import com.tencent.ocr.sdk.utils.DialogInfo;
import com.tencent.ocr.sdk.utils.FrameCache;
import com.tencent.youtu.sdkkitframework.pub.framework.YtFSMBaseState;
import com.tencent.youtu.sdkkitframework.pub.framework.b;
import com.tencent.youtu.sdkkitframework.pub.framework.d;
import com.tencent.youtu.sdkkitframework.pub.framework.f;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the views, camera context, frame conversion, camera config and bar handling
 * through the abstract hooks; the flow between them stays here.
 */
public abstract class BaseFragment extends Fragment {

    private static final String TAG = "BaseFragment";
    public ImageView backButton;
    public TextureView previewTextureView;
    public ImageButton flashButton;
    public ImageButton albumButton;
    public ImageButton takePhotoButton;
    public OcrDetectTipsView detectTipsView;
    public Dialog loadingDialog;
    public YouTuSdkHolder youTuSdkHolder;
    public ClipPhotoHolder clipPhotoHolder;
    public CameraSurfaceListener surfaceListener;
    public LinearLayout contentLayout;
    public LayoutInflater layoutInflater;
    public CameraMaskView cameraMaskView;
    /**
     * Set when the framework reports an auto-detect timeout. While true, frames are skipped, tips
     * and the pass state are not shown, and frames from the framework are not sent;
     * eventTimeoutBegin, a manual shot, resume or the switch-to-manual button clear it.
     */
    public volatile boolean isAutoDetectTimeout = false;
    public CameraHolder cameraHolder;
    public Dialog tipsDialog;
    // 当前SurfaceTexture
    public SurfaceTexture surfaceTexture;
    /**
     * Set once an image has been compressed and sent. After that openCamera refuses to reopen, so
     * returning to the screen does not restart the preview.
     */
    public volatile boolean isImageCaptured = false;
    // 默认不显示等待框
    public volatile boolean isShowingClipWait = false;
    /**
     * Becomes true at the end of initYtSdkFramework and is never reset here. onResume and onPause
     * skip framework handling until it is true.
     */
    public boolean isYouTuInited = false;
    public boolean isFlashOn = false;
    /**
     * Consumed by the first onResume, so only later resumes reopen the camera.
     */
    public boolean isFirstResume = true;
    // 当前模式，自动/手动
    public int modeType;
    // 当前图片base64
    public String imageBase64;
    // 是否暂停图片回调
    public volatile boolean isFrameProcessingPaused = false;
    /**
     * Blocks both new focus requests and frame processing while true. Focus error codes 4 to 6
     * clear it at once; a focus success clears it one second later.
     */
    public volatile boolean isFocusing = false;

    // Mask Config
    public int cardFrameColor;
    /**
     * Colour for the success tip. It starts equal to cardFrameColor and is replaced only when the
     * custom UI sets a value.
     */
    public int successRemindTextColor;
    /**
     * Drawable ids for the flash button. switchFlash reads them, so custom ids must be assigned
     * before the first toggle.
     */
    public int lightOnResId;
    public int lightOffResId;


    /**
     * Called in onViewCreated before initMaskViewAndButtons. That method dereferences the buttons
     * and cameraMaskView without checks, so the implementation must assign them here.
     */
    public abstract void onCameraPrepare();


    /**
     * Context used both to initialise the CameraHolder and to open the camera.
     */
    public abstract Context getCameraContext();

    /**
     * Called from startPreview on the UI thread, just before the preview starts on the current
     * surfaceTexture.
     */
    public abstract void onLayoutPrepare();

    /**
     * Turns a raw preview buffer into the bytes passed on as NV21 with the mask's preview-rect
     * size. Both processPreviewFrame and onOneShotPreview call it, so its output must match those
     * dimensions.
     */
    public abstract byte[] convertPreviewFrame(byte[] data, Camera.Size size);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before any view exists. onStart attaches it to previewTextureView.
        surfaceListener = new CameraSurfaceListener(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so that inflateLayout can inflate subclass layouts into contentLayout later.
        layoutInflater = inflater;
        // 加载主界面布局
        View view = inflater.inflate(R.layout.txy_base_fragment_layout, container, false);
        // 加载各模式UI
        contentLayout = view.findViewById(R.id.txy_avd_contain);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 初始化成员变量
        modeType = 2;
        // Mode 2 is the fallback when no OcrSDKConfig is cached. initYtSdkFramework sets it again
        // from the same config.
        OcrSDKConfig ocrConfig = SdkCommonCache.Holder.DEFAULT.ocrConfig;
        if (ocrConfig != null) {
            modeType = ocrConfig.getModeType();
        }

        // 相机预览前置处理
        onCameraPrepare();

        if (youTuSdkHolder == null) {
            youTuSdkHolder = new YouTuSdkHolder();
        }
        // Framework events may arrive off the UI thread. The dialog and finish helpers post to the
        // UI thread, but the cameraMaskView calls here do not.
        YouTuEventCallback eventCallback = new YouTuEventCallback() {

            @Override
            public void logMessage(String tag, String message) {
                // Framework log lines are written only when debug logging is on.
                if (DebugLogConfig.Holder.INSTANCE.isDebug) {
                    AiLog.error(tag, message);
                }
            }

            @Override
            public void updateUiTips(String target) {
                // Resolves a package name to look up the tip string by name: first the activity,
                // then getAppContext. With neither available the tip is dropped.
                Activity activity = getActivity();
                String packageName;
                if (activity != null) {
                    packageName = activity.getPackageName();
                } else {
                    Context context = getAppContext();
                    if (context != null) {
                        packageName = context.getPackageName();
                    } else {
                        packageName = "";
                    }
                }
                if (TextUtils.isEmpty(packageName)) {
                    return;
                }
                Resources resources = getResources();
                // getIdentifier returns 0 when no string named target exists in that package. The
                // getString calls below then fail with a missing-resource error.
                int res = resources.getIdentifier(target, "string", packageName);

                // The lookup above runs first, but no tip is shown once the auto-detect timeout
                // has fired. This keeps the timeout dialog's state on screen.
                if (isAutoDetectTimeout) {
                    return;
                }
                String message;
                // A cached SDK context takes priority over the fragment's own resources for the
                // text, although the id still comes from the fragment's package.
                Context sdkContext = SdkCommonCache.Holder.DEFAULT.getSdkContext();
                // 优先使用指定的resources
                if (sdkContext != null) {
                    message = sdkContext.getString(res);
                } else {
                    message = resources.getString(res);
                }
                // For the no-card tip, the card-type name is appended. It is "Card" without an SDK
                // context, and a fixed fallback string when getOcrTypeName returns empty.
                if (res == R.string.ocr_no_card) {
                    SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.DEFAULT;
                    OcrType ocrType = sdkCommonCache.ocrType;
                    Context cacheContext = sdkCommonCache.getSdkContext();
                    String cardName;
                    if (cacheContext == null) {
                        cardName = "Card";
                    } else {
                        cardName = ClipDialogUtils.getOcrTypeName(cacheContext, ocrType);
                        if (TextUtils.isEmpty(cardName)) {
                            cardName = "\u8bc1\u4ef6";
                        }
                    }
                    message += cardName;
                }
                cameraMaskView.setMaskTips(message);
            }

            @Override
            public void eventCheckNoPass() {
                // Detect states used by the mask: 2 for a failed check, 1 for a pass, 0 for card
                // not found or reset.
                cameraMaskView.setDetectState(2);
            }

            @Override
            public void needAskForFocus() {
                // Only one focus request runs at a time. isFocusing stays true until the camera
                // listener reports focus success (cleared after 1 s) or a focus error code 4 to 6.
                if (cameraHolder == null || isFocusing) {
                    Log.d(TAG, "cameraHolder is null or is Focusing!");
                    return;
                }
                Log.d(TAG, "action doFocus");
                // 执行对焦
                isFocusing = true;
                cameraHolder.doFocus(true);
            }

            @Override
            public void sendYouTuErrorMsg(int code, String message) {
                // 其他错误一律走到识别结束逻辑
                finishActivity();
                // Any framework error ends the activity and reports OcrSdk.InnerOcrError with a
                // generic text; the framework code and message are not passed on.
                String error = getString(R.string.txt_inner_sdk_ocr);
                onOcrError("OcrSdk.InnerOcrError", error);
            }

            @Override
            public void sendYouTuFrameYuvImage(YuvImage yuvImage) {
                // A frame that arrives after the timeout is dropped. Otherwise it would be sent
                // while the switch dialog or the error path is already active.
                if (isAutoDetectTimeout) {
                    if (DebugLogConfig.Holder.INSTANCE.isDebug) {
                        AiLog.error(TAG, "is auto error\uff0c do not need send image!");
                    }
                    return;
                }
                // 获取YuvImage，可得到有效帧
                compressAndSendYuv(yuvImage);
            }

            @Override
            public void eventCheckPass() {
                // 如果超时则不添加检测成功状态
                if (isAutoDetectTimeout) {
                    return;
                }
                cameraMaskView.setDetectState(1);
            }

            @Override
            public void eventCardNotFound() {
                cameraMaskView.setDetectState(0);
            }

            @Override
            public void onEventAutoDetectTimeout() {
                // Mode 2 offers the switch-to-manual dialog when the activity is alive, and mode 1
                // ends with OcrSdk.AutoModeTimeOut. For mode 0 only the flag is set, and frames
                // keep being skipped.
                isAutoDetectTimeout = true;
                if (modeType == 2) {
                    // 超时后弹出转手动弹窗
                    if (getActivity() != null) {
                        if (tipsDialog != null) {
                            showDialog(tipsDialog);
                        }
                    }
                }
                if (modeType == 1) {
                    if (DebugLogConfig.Holder.INSTANCE.isDebug) {
                        AiLog.error(TAG, "Auto State error, time out!");
                    }
                    finishActivity();
                    onOcrError("OcrSdk.AutoModeTimeOut", getString(R.string.txy_auto_mode_time_out_error));
                }
            }

            @Override
            public void eventTimeoutBegin() {
                // Restarts frame flow for every mode but 0. In mode 0 processing stays paused
                // until a manual shot.
                if (modeType != 0) {
                    isFrameProcessingPaused = false;
                }
                isAutoDetectTimeout = false;
            }
        };

        // The holder keeps this callback until onDestroy sets it to null.
        youTuSdkHolder.eventCallback = eventCallback;

        // 配置按钮与遮罩
        initMaskViewAndButtons();
        // 配置自定义UI
        cardFrameColor = getResources().getColor(R.color.txy_blue);
        // Defaults in use when no custom UI is configured; the branch below replaces them when it
        // is.
        lightOnResId = R.drawable.txy_ocr_light_on;
        lightOffResId= R.drawable.txy_ocr_light_off;
        // The success text defaults to the frame colour, so a custom frame colour without a custom
        // text colour leaves the text at the default blue.
        successRemindTextColor = cardFrameColor;
        // 配置自定义布局
        CustomConfigUi customConfigUi = SdkCommonCache.Holder.DEFAULT.customConfigUi;
        // The dialogs are built in both branches. Only the landscape flag differs, taken from the
        // custom UI when one exists.
        if (customConfigUi == null) {
            // 创建转手动对话弹窗
            showChangeModeDialog(false);
        } else {
            // 设置UI显示（屏幕方向，删除元素等）
            // 创建转手动对话弹窗
            showChangeModeDialog(customConfigUi.isLandscape());
            // Hiding uses GONE, so the layout closes the space. The listeners set in
            // initMaskViewAndButtons stay attached.
            if (customConfigUi.isRemoveAlbum() && albumButton != null) {
                albumButton.setVisibility(View.GONE);
            }
            if (customConfigUi.isRemoveFlash() && flashButton != null) {
                flashButton.setVisibility(View.GONE);
            }
            if (detectTipsView != null && !customConfigUi.isShowTips()) {
                detectTipsView.setVisibility(View.GONE);
            }
            String detectTipText = customConfigUi.getShowTipsText();
            if (detectTipsView != null && !TextUtils.isEmpty(detectTipText)) {
                detectTipsView.setShowText(detectTipText);
            }
            if (detectTipsView != null) {
                detectTipsView.setShowBackground(customConfigUi.isShowTipsBackground());
                detectTipsView.setShowIcon(customConfigUi.isShowTipsIcon());
                detectTipsView.setShowTextColor(customConfigUi.getShowTipsTextColor());
                detectTipsView.setShowTextSize(customConfigUi.getShowTipsTextSize());
            }
            // 配置自定义UI参数
            // 如果有设置框线颜色
            int maskFrameColor = customConfigUi.getCardFrameColor();
            // NOT_SET marks a custom value the caller never supplied. Each custom colour and
            // drawable is applied only when it differs from NOT_SET.
            if (maskFrameColor != CustomConfigUi.NOT_SET) {
                cardFrameColor = maskFrameColor;
                if (cameraMaskView != null) {
                    cameraMaskView.frameColor = maskFrameColor;
                }
            }
            String tipsContext = customConfigUi.getBottomTipsContext();
            if (!TextUtils.isEmpty(tipsContext) && cameraMaskView != null) {
                cameraMaskView.bottomTipsContext = tipsContext;
            }
            if (takePhotoButton != null) {
                int takePhotoButtonBackground = customConfigUi.getTakePicturesResId();
                if (takePhotoButtonBackground != CustomConfigUi.NOT_SET) {
                    takePhotoButton.setBackgroundResource(takePhotoButtonBackground);
                }
            }
            if (albumButton != null) {
                int albumButtonBackground = customConfigUi.getImageSelectResId();
                if (albumButtonBackground != CustomConfigUi.NOT_SET) {
                    albumButton.setBackgroundResource(albumButtonBackground);
                }
            }
            if (backButton != null) {
                int backActionResId = customConfigUi.getBackActionIconResId();
                if (backActionResId != CustomConfigUi.NOT_SET) {
                    backButton.setImageResource(backActionResId);
                }
            }
            // Flash icons are replaced only as a pair. One custom id alone is ignored, so on and
            // off states never mix custom and default drawables.
            if (customConfigUi.getLightImageOnResId() != CustomConfigUi.NOT_SET &&
                customConfigUi.getLightImageOffResId() != CustomConfigUi.NOT_SET) {
                lightOffResId = customConfigUi.getLightImageOffResId();
                lightOnResId = customConfigUi.getLightImageOnResId();
                if (flashButton != null) {
                    flashButton.setBackgroundResource(lightOffResId);
                }
            }
            int remindTextColor = customConfigUi.getSuccessRemindTextColor();
            if (remindTextColor != CustomConfigUi.NOT_SET) {
                successRemindTextColor = remindTextColor;
                if (cameraMaskView != null)
                cameraMaskView.setMaskTipsLightColor(remindTextColor);
            }
            // The status bar colour is handed to the subclass even when it is NOT_SET; the
            // subclass must handle that value.
            setStatusBarColor(customConfigUi.getStatusBarColor());
        }
        // The default tip reads please + type name + hold-in-frame. Without an SDK context the tip
        // is the empty string.
        if (cameraMaskView != null) {
            Context context = SdkCommonCache.Holder.DEFAULT.getSdkContext();
            OcrType currentType = SdkCommonCache.Holder.DEFAULT.ocrType;
            String remindInfo = "";
            if (context != null) {
                remindInfo = context.getString(R.string.txy_ocr_tip_please)
                        + ClipDialogUtils.getOcrTypeName(context, currentType)
                        + context.getString(R.string.txy_ocr_tip_hold_in_kuang);
            }
            cameraMaskView.setMaskTips(remindInfo);
        }
        // 配置遮罩参数
        Activity activity = getActivity();
        // A null ocrType after process recreation closes the activity. Otherwise selected type
        // ordinals get a frame style: 4 and 11 style 3, 12 style 2, 13 and 14 style 4, 15 and 16
        // style 5; the others keep the view's default.
        if (activity != null && cameraMaskView != null) {
            OcrType ocrType = SdkCommonCache.Holder.DEFAULT.ocrType;
            if (ocrType == null) {
                Log.e(TAG, "process is killed.");
                finishActivity();
            } else {
                switch (ocrType.ordinal()) {
                    case 4:
                    case 11:
                        cameraMaskView.setFrameStyle(activity, 3);
                        break;
                    case 12:
                        cameraMaskView.setFrameStyle(activity, 2);
                        break;
                    case 13:
                    case 14:
                        cameraMaskView.setFrameStyle(activity, 4);
                        break;
                    case 15:
                    case 16:
                        cameraMaskView.setFrameStyle(activity, 5);
                        break;
                    default:
                        break;
                }
            }
        }
        // Hides the host title bar while capturing. onDestroy shows it again.
        setTitleBarVisible(false);
        // Held weakly so the shared cache does not keep a destroyed fragment.
        // sendImageToRecognizer uses it to show the loading dialog.
        SdkCommonCache.Holder.DEFAULT.fragmentRef = new WeakReference<>(this);
        if (DebugLogConfig.Holder.INSTANCE.isDebug) {
            AiLog.error(TAG, "onViewCreated!");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume is skipped because the camera is opened through the surface listener
        // once the texture is available; later resumes reopen it after onPause closed it, unless an
        // image was captured.
        if (cameraHolder != null && !isFirstResume) {
            // onPause closed the camera, so a later resume reopens it. openCamera itself refuses
            // once an image was captured.
            openCamera();
        }
        isFirstResume = false;
        if (isShowingClipWait) {
            if (DebugLogConfig.Holder.INSTANCE.isDebug) {
                AiLog.error(TAG, "isShowingClipWait!");
            }
            return;
        }
        // The framework is resumed only after it was initialised at least once from the preview
        // callback.
        if (!isYouTuInited) {
            return;
        }
        // Resumes only if processing is not paused. After a manual switch or a mode-0 start the
        // framework stays paused.
        if (!isFrameProcessingPaused) {
            // 仅未识别成功才恢复识别
            isFrameProcessingPaused = false;
            isAutoDetectTimeout = false;
            if (youTuSdkHolder != null) {
                youTuSdkHolder.resume();
            }
            // 关闭转手动弹窗
            if (tipsDialog != null && tipsDialog.isShowing()) {
                dismissDialog(tipsDialog);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera closes on every pause, even before framework initialisation, so the device is
        // released while the screen is hidden.
        if (cameraHolder != null) {
            cameraHolder.closeCamera();
        }
        if (!isYouTuInited) {
            // YouTuSDK未初始化不需处理
            return;
        }
        if (isFrameProcessingPaused) {
            // 已暂停画面回调，不需要处理
            return;
        }
        if (youTuSdkHolder != null) {
            YouTuEventCallback eventCallback = youTuSdkHolder.eventCallback;
            if (eventCallback != null) {
                eventCallback.logMessage("YouTuSdkHolder", "YtSDKKitFramework doPause");
            }
            // When processing is active, each state held in b.b().e receives onPause.
            Objects.requireNonNull(f.a());
            for (YtFSMBaseState state : b.b().e.values()) {
                state.onPause();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dialogs are tied to this view's activity, so both are dismissed and dropped here.
        // showChangeModeDialog in a new onViewCreated builds them again.
        dismissDialog(tipsDialog);
        tipsDialog = null;
        dismissDialog(loadingDialog);
        loadingDialog = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (surfaceListener != null) {
            if (DebugLogConfig.Holder.INSTANCE.isDebug) {
                AiLog.error(TAG, "add startCameraSurfaceHolder!");
            }
            // previewTextureView is dereferenced without a check, so onCameraPrepare must have
            // assigned it. surfaceListener is always set by onCreate.
            previewTextureView.setSurfaceTextureListener(surfaceListener);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // tipsDialog is read without a null check. onDestroyView sets it to null, and onStop
        // normally runs before that.
        if (tipsDialog.isShowing()) {
            dismissDialog(tipsDialog);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (DebugLogConfig.Holder.INSTANCE.isDebug) {
            AiLog.error(TAG, "YtSDKKitFramework deInit");
        }
        dismissDialog(tipsDialog);
        tipsDialog = null;
        setTitleBarVisible(true);
        // 清除识别缓存
        FrameCache frameCache = FrameCache.Holder.INSTANCE;
        // Frame writers lock on FrameCache.class as well, so the cached frame is cleared under the
        // same monitor they use.
        synchronized (FrameCache.class) {
            frameCache.frameData = null;
        }
        if (cameraMaskView != null) {
            // The scan animation is ended and its listeners removed, so nothing calls back into
            // the mask after destruction.
            ValueAnimator scanAnimator = cameraMaskView.scanAnimator;
            if (scanAnimator != null) {
                scanAnimator.end();
                scanAnimator.removeAllListeners();
                cameraMaskView.scanAnimator = null;
            }
        }
        // 释放相机资源
        if (cameraHolder != null) {
            // The camera is released here, not in onPause. onPause only closes it so that it can
            // be reopened.
            cameraHolder.release();
        }
        // YouTuSDKFramework 释放
        if (youTuSdkHolder != null) {
            // Dropping both callbacks keeps late events from reaching this destroyed fragment.
            if (youTuSdkHolder.eventCallback != null) {
                youTuSdkHolder.eventCallback = null;
            }
            if (youTuSdkHolder.frameworkListener != null) {
                youTuSdkHolder.frameworkListener = null;
            }
            // With g's lock held and h true, h is cleared, each state in e is unloaded and e is
            // emptied. b.i is then set to null under the b.class monitor.
            Objects.requireNonNull(f.a());
            b sdkKitFramework = b.b();
            try {
                sdkKitFramework.g.lock();
                if (sdkKitFramework.h) {
                    sdkKitFramework.h = false;
                    for (YtFSMBaseState state : sdkKitFramework.e.values()) {
                        state.unload();
                    }
                    sdkKitFramework.e.clear();
                }
            } finally {
                sdkKitFramework.g.unlock();
            }
            synchronized (b.class) {
                if (b.i != null) {
                    b.i = null;
                }
            }
        }
        if (clipPhotoHolder != null) {
            Log.e(TAG, "clipPhotoHolder release");
            clipPhotoHolder.release();
        }
        // 还原
        SdkCommonCache.Holder.DEFAULT.clear();
        // The cache was just cleared, so customConfigUi and customLayoutHelper are read after
        // clear(); whether they survive depends on SdkCommonCache.clear.
        SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.DEFAULT;
        // 使用了自定义布局时释放
        CustomConfigUi customConfigUi = sdkCommonCache.customConfigUi;
        // The layout helper is released only when a custom landscape or portrait layout id was
        // set, matching the condition inflateLayout uses before applying it.
        if (customConfigUi != null &&
                (customConfigUi.getLandscapeLayoutResId() != CustomConfigUi.NOT_SET ||
                        customConfigUi.getPortraitLayoutResId() != CustomConfigUi.NOT_SET)) {
            CustomLayoutHelper layoutHelper = sdkCommonCache.customLayoutHelper;
            if (layoutHelper != null) {
                layoutHelper.release();
            }
        }
    }

    /**
     * 初始化 相机相关配置
     */
    public final void initCameraHolder() {
        // Reuses an existing holder but always installs fresh listeners before initCameraHolder is
        // called with the subclass config and context.
        if (cameraHolder == null) {
            cameraHolder = new CameraHolder();
        }
        // Camera log messages are forwarded only in debug mode, and under this class's TAG instead
        // of the camera's own tag.
        cameraHolder.setLoggerCallBack(new CameraLoggerCallBack() {
            @Override
            public void logger(String tag, String message) {
                if (DebugLogConfig.Holder.INSTANCE.isDebug) {
                    AiLog.debug(TAG, message);
                }
            }
        });
        cameraHolder.setEventListener(new CameraEventListener() {
            @Override
            public void onCameraSucceed() {
                // The preview needs views and onLayoutPrepare, so it starts on the UI thread.
                startPreviewOnUi();
            }

            @Override
            public void onEventError(int error, String msg) {
                // Codes 4, 5 and 6 are logged and only clear isFocusing; they do not end capture.
                // Every other code ends the activity with an error message.
                switch (error) {
                    case 4:
                    case 5:
                    case 6:
                        if (DebugLogConfig.Holder.INSTANCE.isDebug) {
                            AiLog.error(TAG, msg);
                        }
                        isFocusing = false;
                        return;
                    default:
                        break;
                }
                // Without an activity there is nothing to finish or report on, so the error is
                // dropped.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                String errorMsg = "error";
                // Message text is read from the SDK context first, then the app context. If both
                // are null the text stays "error".
                Context context = SdkCommonCache.Holder.DEFAULT.getSdkContext();
                if (context == null) {
                    context = getAppContext();
                }
                if (context == null) {
                    if (DebugLogConfig.Holder.INSTANCE.isDebug) {
                        AiLog.error("CommonUtils", "create error msg, but context is null");
                    }
                } else {
                    // Codes map to text: 1 open error, 2 close error, 3 preview error. Any other
                    // code falls back to the open-error text.
                    int messageId = R.string.txy_ai_camera_open_error;
                    switch (error) {
                        case 1:
                            messageId = R.string.txy_ai_camera_open_error;
                            break;
                        case 2:
                            messageId = R.string.txy_ai_camera_close_error;
                            break;
                        case 3:
                            messageId = R.string.txy_ai_camera_preview_error;
                            break;
                        default:
                            if (DebugLogConfig.Holder.INSTANCE.isDebug) {
                                AiLog.error("CommonUtils", "error code");
                            }
                    }
                    errorMsg = context.getResources().getString(messageId);
                }
                final String finalError = errorMsg;
                // Camera errors can arrive off the UI thread, so finishing and reporting are
                // posted to it.
                activity.runOnUiThread(() -> showErrorAndFinish(finalError));
            }

            private void showErrorAndFinish(String message) {
                // 出错则结束当前界面
                finishActivity();
                // 相机异常属于引擎异常
                onOcrError("OcrSdk.InnerOcrError", message);
            }

            @Override
            public void onDataFrameCallBack(byte[] data) {
                // Every preview frame from the camera goes through the gate in
                // processPreviewFrame.
                processPreviewFrame(data);
            }

            @Override
            public void onAutoFocusSucceed() {
                // Focus is allowed again one second after a success, so a burst of focus requests
                // from the framework does not refocus continuously.
                View maskView = cameraMaskView;
                if (maskView != null) {
                    // 对焦后1s再次允许
                    maskView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isFocusing = false;
                            if (DebugLogConfig.Holder.INSTANCE.isDebug) {
                                AiLog.error(TAG, "isFocusing = false");
                            }
                        }
                    }, 1000L);
                }
                if (DebugLogConfig.Holder.INSTANCE.isDebug) {
                    AiLog.error(TAG, "on auto focus succeed!");
                }
            }

            @Override
            public void onPreviewSucceed() {
                Log.e(TAG, "onPreviewSucceed!");
                // The framework is initialised only after the first preview success. isYouTuInited
                // keeps later successes from doing it again.
                initYtSdkWhenReady();
            }

            @Override
            public void onCameraClosed() {
                if (DebugLogConfig.Holder.INSTANCE.isDebug) {
                    AiLog.debug(TAG, "Camera close success!");
                }
            }
        });
        // The subclass config and camera context are read here, after the listeners are in place,
        // so early camera events are not lost.
        CameraConfig cameraConfig = createCameraConfig();
        Context context = getCameraContext();
        cameraHolder.initCameraHolder(context, cameraConfig);
    }

    /**
     * 初始化YouTuSDK配置，需要切换到主线程执行
     */
    public final void initYtSdkWhenReady() {

        // Initialisation is posted to the UI thread. Without an activity it runs on the calling
        // thread instead.
        Activity activity = getActivity();
        // 需要切到主线程回调
        if (activity != null) {
            activity.runOnUiThread(this::initYtSdkFromMainThread);
        } else {
            if (DebugLogConfig.Holder.INSTANCE.isDebug) {
                AiLog.error(TAG, "get activity is null And try init youtu in current thread!");
            }
            initYtSdkFramework();
        }
    }

    private void initYtSdkFromMainThread() {
        initYtSdkFramework();
    }

    public final void initYtSdkFramework() {
        // Without a camera there is nothing to initialise, and isYouTuInited stays false, so a
        // later preview success can try again.
        if (cameraHolder == null) {
            if (DebugLogConfig.Holder.INSTANCE.isDebug) {
                AiLog.error(TAG, "initYtSDKKitFramework cameraHolder is null!");
            }
            return;
        }
        // Guards against a second initialisation when the preview starts again after a resume.
        if (isYouTuInited) {
            return;
        }
        OcrSDKConfig ocrConfig = SdkCommonCache.Holder.DEFAULT.ocrConfig;
        // A missing config counts as a license failure: the error is reported first, then the
        // activity finishes.
        if (ocrConfig == null) {
            onOcrError("OcrSdk.AuthLicenseError", "get license is null");
            finishActivity();
            return;
        }
        // 转换License
        ocrConfig.getLicenseFile();
        // 配置YTSdk
        if (youTuSdkHolder == null) {
            // youTuSdkHolder is created in onViewCreated, so this branch is taken only when that
            // has not happened.
            onOcrError("OcrSdk.AuthLicenseError", "find youtuhelper is null");
            finishActivity();
            return;
        }

        // 创建YouTu识别配置
        SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.DEFAULT;
        // scanMode is dereferenced below without a null check whenever a framework config exists.
        ScanMode scanMode = sdkCommonCache.scanMode;
        JSONObject youTuConfig = null;
        boolean hasFrameworkConfig = true;
        // The framework config is loaded on first use from the app context. Without an app context
        // youTuConfig stays null and the holder is initialised with null.
        if (sdkCommonCache.frameworkConfig == null) {
            Context appContext = sdkCommonCache.getAppContext();
            if (appContext == null) {
                hasFrameworkConfig = false;
            } else {
                sdkCommonCache.loadFrameworkConfig(appContext);
            }
        }
        if (hasFrameworkConfig) {
            YouTuConnector youTuConnector = sdkCommonCache.youTuConnector;
            // Only scanMode ordinal 1 picks the OCR framework type, and every other ordinal leaves
            // YT_FW_UNKNOWN. The mode-1 check below therefore always succeeds when mode is
            // non-zero.
            int mode = scanMode.ordinal() != 1 ? 0 : 1;
            JSONObject frameworkConfig = sdkCommonCache.frameworkConfig;
            Objects.requireNonNull(youTuConnector);
            f.c frameworkType = f.c.YT_FW_UNKNOWN;
            if (mode != 0) {
                if (mode != 1) {
                    Log.e("YouTuConnecter", "error mode");
                } else {
                    frameworkType = f.c.YT_FW_OCR_TYPE;
                }
            }
            // youTuConfig is built by d.a from the framework type and the cached config.
            youTuConfig = d.a(frameworkType, frameworkConfig);
        }

        try {
            // 设置动态信息
            if (youTuConfig != null) {
                // 按识别类型配置对应参数
                putOcrTypeConfig(youTuConfig);
                // The auto timeout and mode type are written only when OcrSDKConfig is still
                // cached. Otherwise modeType falls back to 2 without adding either key.
                OcrSDKConfig config = SdkCommonCache.Holder.DEFAULT.ocrConfig;
                if (config != null) {
                    // 赋值自动超时时间
                    youTuConfig.put("auto_timeout_ms", config.getAutoTimeout());
                    // 设置当前检测模式至YouTu
                    modeType = config.getModeType();
                    youTuConfig.put("mode_type", modeType);
                } else {
                    modeType = 2;
                }
                // getString throws JSONException when no ocrtype key exists. The catch below then
                // logs it, after the keys above were already written.
                String typeMessage = "youTuConfig type: " + youTuConfig.getString("ocrtype");
                if (DebugLogConfig.Holder.INSTANCE.isDebug) {
                    AiLog.error(TAG, typeMessage);
                }
            }
        } catch (JSONException e) {
            if (DebugLogConfig.Holder.INSTANCE.isDebug) {
                AiLog.error(TAG, "changeYouTuOcrType fail e: " + e.getMessage());
            }
        }
        // The application context is preferred over getAppContext so the framework never keeps the
        // activity.
        Activity activity = getActivity();
        Context context;
        if (activity != null) {
            context = activity.getApplicationContext();
        } else {
            context = getAppContext();
        }

        // youTuConnector and its authInfo are dereferenced without checks, so both must be cached
        // before the framework starts.
        if (youTuSdkHolder != null) {
            youTuSdkHolder.init(context, cameraHolder, youTuConfig,
                    SdkCommonCache.Holder.DEFAULT.youTuConnector.authInfo.authToken);
        }
        // Set even when youTuConfig is null or the holder was missing here, so a failed setup is
        // not retried on later previews.
        isYouTuInited = true;
    }

    /**
     * Order: the cached app context, then the activity's application context, then null with a
     * debug log.
     */
    public Context getAppContext() {
        Context simpleContext = SdkCommonCache.Holder.DEFAULT.getAppContext();
        if (simpleContext != null) {
            return simpleContext;
        }
        if (DebugLogConfig.Holder.INSTANCE.isDebug) {
            AiLog.error(TAG, "SdkCommonCache getContext is null!");
        }
        Activity activity = getActivity();
        if (activity != null) {
            return activity.getApplicationContext();
        } else if (DebugLogConfig.Holder.INSTANCE.isDebug) {
            AiLog.error(TAG, "current activity is null! Will return context is null");
        }
        return null;
    }

    /**
     * Writes the ocrtype key and four detection thresholds for the current type. A null type is
     * treated as COMMON_OCR, which falls in the business-card group.
     */
    public final void putOcrTypeConfig(JSONObject youTuConfig) throws JSONException {
        OcrType currentType = this.getCurrentOcrType();
        // 识别配置
        OcrStartupConfig startupConfig = SdkCommonCache.Holder.DEFAULT.startupConfig;

        switch (currentType){
            // Each case builds its own default thresholds. putDetectParams uses them for any
            // startup value left at 0.
            case LicensePlateOCR:{
                youTuConfig.put("ocrtype", "carcard");
                OcrStartupConfig defaultConfig = OcrStartupConfig.builder()
                        .setBlurThreshold(0.01f)
                        .setValidCountThreshold(4)
                        .setTargetAreaLowerRatio(0.16f)
                        .setTargetAreaUpperRatio(1.65f).build();
                putDetectParams(youTuConfig, startupConfig, defaultConfig);
                break;
            }
            // This case writes no ocrtype, so whatever value youTuConfig already holds is kept.
            case DriverLicenseOCR_BACK:{
                OcrStartupConfig defaultConfig = OcrStartupConfig.builder()
                        .setBlurThreshold(0.3f)
                        .setValidCountThreshold(3)
                        .setTargetAreaLowerRatio(0.35f)
                        .setTargetAreaUpperRatio(1.55f).build();
                putDetectParams(youTuConfig, startupConfig, defaultConfig);
                break;
            }
            // These types share the business_card ocrtype and the same thresholds; they differ
            // only in the mask and frame style chosen elsewhere.
            case BusinessCardOCR:
            case COMMON_OCR:
            case Exit_Entry_HK_Macao_Card:
            case HMT_RESIDENT_PERMIT_OCR:
            case IDCardOCR_HK03:
            case IDCardOCR_HK18:{
                youTuConfig.put("ocrtype", "business_card");
                OcrStartupConfig defaultConfig = OcrStartupConfig.builder()
                        .setBlurThreshold(0.2f)
                        .setValidCountThreshold(3)
                        .setTargetAreaLowerRatio(0.35f)
                        .setTargetAreaUpperRatio(1.20f).build();
                putDetectParams(youTuConfig, startupConfig, defaultConfig);
                break;
            }
            // Same ocrtype as the group above, but with a blur threshold of 0.25 and an upper area
            // ratio of 1.35.
            case MLID_PASSPORT:{
                youTuConfig.put("ocrtype", "business_card");
                OcrStartupConfig defaultConfig = OcrStartupConfig.builder()
                        .setBlurThreshold(0.25f)
                        .setValidCountThreshold(3)
                        .setTargetAreaLowerRatio(0.35f)
                        .setTargetAreaUpperRatio(1.35f).build();
                putDetectParams(youTuConfig, startupConfig, defaultConfig);
                break;
            }
            case BankCardOCR:{
                youTuConfig.put("ocrtype", "creditcard");
                OcrStartupConfig defaultConfig = OcrStartupConfig.builder()
                        .setBlurThreshold(0.3f)
                        .setValidCountThreshold(3)
                        .setTargetAreaLowerRatio(0.35f)
                        .setTargetAreaUpperRatio(1.20f).build();
                putDetectParams(youTuConfig, startupConfig, defaultConfig);
                break;
            }
            case VinOCR:
            case GENERAL_VIN:{
                youTuConfig.put("ocrtype", "vin");
                OcrStartupConfig defaultConfig = OcrStartupConfig.builder()
                        .setBlurThreshold(0.1f)
                        .setValidCountThreshold(4)
                        .setTargetAreaLowerRatio(0.29f)
                        .setTargetAreaUpperRatio(1.76f).build();
                putDetectParams(youTuConfig, startupConfig, defaultConfig);
                break;
            }
            // Any type not listed, including the ID-card types, is sent as idcard with the common
            // default thresholds.
            default:{
                youTuConfig.put("ocrtype", "idcard");
                OcrStartupConfig defaultConfig = OcrStartupConfig.builder()
                        .setBlurThreshold(0.3f)
                        .setValidCountThreshold(3)
                        .setTargetAreaLowerRatio(0.35f)
                        .setTargetAreaUpperRatio(1.20f).build();
                putDetectParams(youTuConfig, startupConfig, defaultConfig);
                break;
            }
        }
    }

    /**
     * A startup value of 0 counts as unset and is replaced field by field. Example: a startup blur
     * of 0 and a valid count of 5 for a bank card give blur 0.3 and count 5, while the area ratios
     * fall back to 0.35 and 1.20.
     */
    public final void putDetectParams(JSONObject youTuConfig, OcrStartupConfig startupConfig, OcrStartupConfig defaultConfig) throws JSONException {
        if (startupConfig == null) {
            youTuConfig.put("blur_threshold", defaultConfig.getBlurThreshold());
            youTuConfig.put("valid_count_threshold", defaultConfig.getValidCountThreshold());
            youTuConfig.put("target_area_lower_ratio", defaultConfig.getTargetAreaLowerRatio());
            youTuConfig.put("target_area_upper_ratio", defaultConfig.getTargetAreaUpperRatio());

        } else {
            youTuConfig.put("blur_threshold", startupConfig.getBlurThreshold() == 0 ?
                    defaultConfig.getBlurThreshold() : startupConfig.getBlurThreshold());
            youTuConfig.put("valid_count_threshold", startupConfig.getValidCountThreshold() == 0 ?
                    defaultConfig.getValidCountThreshold() : startupConfig.getValidCountThreshold());
            youTuConfig.put("target_area_lower_ratio", startupConfig.getTargetAreaLowerRatio() == 0 ?
                    defaultConfig.getTargetAreaLowerRatio() : startupConfig.getTargetAreaLowerRatio());
            youTuConfig.put("target_area_upper_ratio", startupConfig.getTargetAreaUpperRatio() == 0 ?
                    defaultConfig.getTargetAreaUpperRatio() : startupConfig.getTargetAreaUpperRatio());

        }
    }

    /**
     * 创建相机配置项
     *
     * @return CameraConfig 相机配置项
     */
    public abstract CameraConfig createCameraConfig();

    /**
     * The camera's success callback may arrive on any thread. Without an activity the preview does
     * not start.
     */
    public final void startPreviewOnUi() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(this::startPreview);
        }
    }

    /**
     * Used from clip and capture paths that may run off the UI thread; the animator must be
     * cancelled on the UI thread.
     */
    public final void stopMaskAnimationOnUi() {
        // runs on ui
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(this::stopMaskAnimation);
        }
    }

    /**
     * The running flag is cleared before cancel, so mask code that reads it does not restart the
     * scan; invalidate redraws without the scan line.
     */
    private void stopMaskAnimation() {
        if (cameraMaskView != null) {
            // 关闭动画
            ValueAnimator scanAnimator = cameraMaskView.scanAnimator;
            if (scanAnimator != null && cameraMaskView.isScanAnimRunning) {
                cameraMaskView.isScanAnimRunning = false;
                scanAnimator.cancel();
                cameraMaskView.invalidate();
            }
        }
    }

    /**
     * Mode 0 pauses processing before the preview starts, so no frame is analysed until the user
     * takes a shot. The preview needs a surface texture, a holder and a view.
     */
    private void startPreview() {
        onLayoutPrepare();
        if (modeType == 0) {
            // 手动模式下需暂停画面回调
            isFrameProcessingPaused = true;
        }
        if (surfaceTexture != null && cameraHolder != null && previewTextureView != null) {
            cameraHolder.startPreviewWithTexture(previewTextureView, surfaceTexture);
        }
    }

    /**
     * Once an image was captured the camera stays closed, so the result is not followed by a fresh
     * preview.
     */
    public final void openCamera() {
        if (isImageCaptured) {
            if (DebugLogConfig.Holder.INSTANCE.isDebug) {
                AiLog.error(TAG, "close camera already!");
            }
            return;
        }
        if (cameraHolder != null) {
            cameraHolder.openCamera(getCameraContext());
        }
    }

    /**
     * 添加相应按钮点击事件
     * 并设置遮罩类型
     */
    public final void initMaskViewAndButtons() {
        // The shutter button is hidden first, then shown only in mode 0, which is the only mode
        // whose frames wait for a manual shot.
        takePhotoButton.setVisibility(View.GONE);
        flashButton.setOnClickListener(this::toggleFlash);
        albumButton.setOnClickListener(this::startAlbumSelect);
        takePhotoButton.setOnClickListener(this::onTakePhotoClick);
        // 控制按钮可见性
        if (modeType == 0) {
            takePhotoButton.setVisibility(View.VISIBLE);
        } else {
            takePhotoButton.setVisibility(View.GONE);
        }
        try {
            OcrType ocrType = SdkCommonCache.Holder.DEFAULT.ocrType;
            if (ocrType == null) {
                Log.e(TAG, "process is killed.");
                finishActivity();
            }
            // A null ocrType calls finishActivity and then throws here; the catch gives mask type
            // 0. Otherwise ordinals 0, 1, 5, 6 and 7 get mask types 1 to 5, and others get 0.
            switch (ocrType.ordinal()) {
                case 0:
                    cameraMaskView.setMaskViewType(1);
                    break;
                case 1:
                    cameraMaskView.setMaskViewType(2);
                    break;
                case 5:
                    cameraMaskView.setMaskViewType(3);
                    break;
                case 6:
                    cameraMaskView.setMaskViewType(4);
                    break;
                case 7:
                    cameraMaskView.setMaskViewType(5);
                    break;
                default:
                    cameraMaskView.setMaskViewType(0);
                    break;
            }
        } catch (NullPointerException e) {
            if (DebugLogConfig.Holder.INSTANCE.isDebug) {
                AiLog.error(TAG, "error in switch e: " + e.getLocalizedMessage());
            }
            // Fallback mask type when the type lookup failed.
            cameraMaskView.setMaskViewType(0);
        }
    }

    /**
     * The button flips isFlashOn through switchFlash, which changes the flag only after the camera
     * accepts the new parameters.
     */
    private void toggleFlash(View btn) {
        if (isFlashOn) {
            switchFlash(flashButton, false);
        } else {
            switchFlash(flashButton, true);
        }
    }

    /**
     * The flash is switched off before leaving for the album, since the camera closes on pause.
     */
    private void startAlbumSelect(View btn) {
        // 关闭闪光灯
        switchFlash(flashButton, false);
        if (clipPhotoHolder == null) {
            clipPhotoHolder = new ClipPhotoHolder();
        }
        // A new listener is installed on every selection, so results always reach this fragment
        // instance.
        clipPhotoHolder.setClipPhotoEventListener(new BaseFragmentClipListener(this));
        if (clipPhotoHolder != null) {
            // 配置压缩参数
            OcrSDKConfig ocrConfig = SdkCommonCache.Holder.DEFAULT.ocrConfig;
            // Without a cached config the album opens with the default compression and its boolean
            // flag set to true.
            if (ocrConfig == null) {
                clipPhotoHolder.startSelectAlbum(getActivity(), true);
                return;
            }
            // Compress level ordinal 1 maps to holder level 2, and any other to 1.
            // compressAndSendYuv maps the same ordinal to ratio 2.
            int compressLevel = ocrConfig.getCompressLevel().ordinal() != 1 ? 1 : 2;
            clipPhotoHolder.setCompressLevel(compressLevel);
            Point minCompressSize = ocrConfig.getMinCompressSize();
            if (minCompressSize == null) {
                // A fixed fallback size of 516 by 380 is used when the config gives no minimum
                // size.
                minCompressSize = new Point(516, 380);
            }
            clipPhotoHolder.setCompressImageSize(minCompressSize);
            // The holder's boolean flag is true only when both clipping and system clip are
            // enabled. In every case the size limit in KB comes from the config.
            if (ocrConfig.isOpenClipImage() && ocrConfig.isUseSystemClip()) {
                clipPhotoHolder.startSelectAlbum(getActivity(), true, ocrConfig.getMinCompressUpperLimitKb());
            } else {
                clipPhotoHolder.startSelectAlbum(getActivity(), false, ocrConfig.getMinCompressUpperLimitKb());
            }
            // 是否使用系统裁图
            if (ocrConfig.isUseSystemClip()) {
                // With the system clip the holder returns image data; otherwise only a URI comes
                // back for the fragment's own clip screen.
                clipPhotoHolder.setReturnOnlyUri(false);
            } else {
                clipPhotoHolder.setReturnOnlyUri(true);
            }
        }
    }

    private void onTakePhotoClick(View button) {
        // 拍照
        requestOneShotPreview();
    }

    /**
     * Asks for exactly one preview buffer; the frame arrives in onOneShotPreview. A
     * RuntimeException from the camera, for example when it is already released, is only logged.
     */
    public final void requestOneShotPreview() {
        if (cameraHolder == null) {
            return;
        }
        try {
            Camera camera = cameraHolder.getCurrentCamera();
            if (camera != null) {
                camera.setOneShotPreviewCallback(this::onOneShotPreview);
            }
        } catch (RuntimeException e) {
            if (DebugLogConfig.Holder.INSTANCE.isDebug) {
                AiLog.error(TAG, "sendEventTakePhoto error, e: " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * A manual shot clears the timeout flag, so the result is sent even after an auto-detect
     * timeout.
     */
    private void onOneShotPreview(byte[] data, Camera camera) {
        isAutoDetectTimeout = false;
        if (cameraHolder == null) {
            if (DebugLogConfig.Holder.INSTANCE.isDebug) {
                AiLog.error(TAG, "take one shot for cameraHolder is null!");
            }
            return;
        }
        Camera.Size previewSize = cameraHolder.getCameraSize();
        byte[] byteArray = convertPreviewFrame(data, previewSize);
        Rect cameraArea = cameraMaskView.getPreViewRect();
        // The YuvImage is built with the mask's preview-rect size rather than the camera size, so
        // convertPreviewFrame must already have cropped or rotated to that rect.
        YuvImage yuvImage = new YuvImage(byteArray, ImageFormat.NV21, cameraArea.width(), cameraArea.height(), null);
        if (youTuSdkHolder != null) {
            // A YouTuFrameTask for the holder is handed to b.b().a before the image is sent.
            YouTuFrameTask task = new YouTuFrameTask(youTuSdkHolder);
            b.b().a(task);
        } else {
            if (DebugLogConfig.Holder.INSTANCE.isDebug) {
                AiLog.error(TAG, "take one shot for youTuSdkHolder is null!");
            }
        }
        // The shot is sent directly, without waiting for the framework to accept it, and the
        // camera is then closed inside compressAndSendYuv.
        compressAndSendYuv(yuvImage);
        // 缓存图片
        FrameCache frameCache = FrameCache.Holder.INSTANCE;
        // The raw converted frame is cached under the FrameCache.class monitor, the same lock
        // onDestroy uses to clear it.
        synchronized (FrameCache.class) {
            frameCache.frameData = byteArray;
        }
    }

    /**
     * Compresses, encodes as base64 without line breaks and sends. On success it marks the image
     * captured and closes the camera. A null compression result reports an inner error and leaves
     * the camera open.
     */
    public final void compressAndSendYuv(YuvImage yuvImage) {
        OcrSDKConfig ocrConfig = SdkCommonCache.Holder.DEFAULT.ocrConfig;
        // A config compress level with ordinal 1 gives ratio 2; a null config or any other level
        // gives 1.
        int compressRatio = ocrConfig != null && ocrConfig.getCompressLevel().ordinal() == 1 ? 2 : 1;
        byte[] compressBytes = ImageCompressUtils.doCompressYuvImage(yuvImage, compressRatio);
        if (compressBytes == null) {
            onOcrError("OcrSdk.InnerOcrError", "error for get CompressYuvImage!");
            return;
        }
        // The base64 string is kept in imageBase64 before sending; sendImageToRecognizer may gzip
        // and re-encode its own copy.
        imageBase64 = Base64.encodeToString(compressBytes, Base64.NO_WRAP);
        sendImageToRecognizer(imageBase64);
        // Set after sending, so a failure in sending leaves the flag unset and the camera open.
        isImageCaptured = true;
        closeCamera();
    }

    /**
     * Closing only; release happens in onDestroy. Safe to call when no holder exists, apart from
     * the debug log.
     */
    public void closeCamera() {
        if (cameraHolder != null) {
            cameraHolder.closeCamera();
        } else {
            if (DebugLogConfig.Holder.INSTANCE.isDebug) {
                AiLog.error(TAG, "can not close camera! cameraHolder is null!");
            }
        }
    }

    /**
     * 处理相机预览回调的数据
     *
     * @param data 相机原始数据
     */
    public final void processPreviewFrame(byte[] data) {
        // A frame is dropped while processing is paused, after a timeout, during focus, before the
        // camera exists or while the clip wait is shown. Each of these flags can change on another
        // thread.
        if (isFrameProcessingPaused || isAutoDetectTimeout || isFocusing || cameraHolder == null
                || isShowingClipWait) {
            return;
        }
        Camera.Size cameraSize = cameraHolder.getCameraSize();
        byte[] byteArray = convertPreviewFrame(data, cameraSize);
        // The frame is described to the framework with the mask rect's size, as in the manual shot
        // path.
        Rect cameraRect = cameraMaskView.getPreViewRect();

        // With g's lock held, and only while h is true, the frame bytes, width, height and the
        // value 1 are stored in c and passed to b_3.update when b_3 exists; unlock runs in
        // finally.
        if (youTuSdkHolder != null) {
            int width = cameraRect.width();
            int height = cameraRect.height();
            Objects.requireNonNull(f.a());
            b sdkKitFramework = b.b();
            try {
                sdkKitFramework.g.lock();
                if (sdkKitFramework.h) {
                    sdkKitFramework.c.a = byteArray;
                    sdkKitFramework.c.b = width;
                    sdkKitFramework.c.c = height;
                    sdkKitFramework.c.d = 1;
                    if (sdkKitFramework.b_3 != null) {
                        sdkKitFramework.b_3.update(byteArray, width, height, 1);
                    }
                }
            } finally {
                sdkKitFramework.g.unlock();
            }
        }
        // Every accepted frame also replaces the cached frame, so the cache holds the most recent
        // analysed frame.
        FrameCache frameCache = FrameCache.Holder.INSTANCE;
        synchronized (FrameCache.class) {
            frameCache.frameData = byteArray;
        }
    }

    /**
     * Reports through the cached callback, if one is set, and then clears the cache. Any later
     * call that reads SdkCommonCache gets cleared values.
     */
    public void onOcrError(String code, String message) {
        OcrResultCallback callback = SdkCommonCache.Holder.DEFAULT.callback;
        if (callback != null) {
            callback.onError(code, message);
        }
        // 结束后清除相关引用和变量
        SdkCommonCache.Holder.DEFAULT.clear();
    }

    /**
     * Builds both dialogs without showing them. Without an SDK context the text comes from the
     * activity, which must exist at this point.
     */
    public final void showChangeModeDialog(boolean isLandscape) {
        Context context = SdkCommonCache.Holder.DEFAULT.getSdkContext();
        if (context == null) {
            context = getActivity().getBaseContext();
        }
        tipsDialog = ClipDialogUtils.createTipsDialog(getActivity(),
                context.getString(R.string.txy_ocr_tips),
                context.getString(R.string.txy_ocr_change_mode_info),
                context.getString(R.string.txy_ocr_change_mode),
                context.getString(R.string.txy_ocr_cancel), isLandscape,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 继续等待识别
                        if (youTuSdkHolder != null) {
                            // Keep waiting: the framework resumes. isAutoDetectTimeout stays true
                            // until the framework's next eventTimeoutBegin.
                            youTuSdkHolder.resume();
                        }
                        dismissDialog(tipsDialog);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 切换手动，弹窗消失
                        isFrameProcessingPaused = true;
                        // Switching to manual pauses frame processing, resets the mask and shows
                        // the shutter button. The tip is looked up by name in the activity's
                        // package.
                        isAutoDetectTimeout = false;
                        showToast(BaseFragment.this, R.string.txy_ocr_change_mode_manual);
                        cameraMaskView.setDetectState(0);
                        cameraMaskView.setMaskTips(getResources().getString(
                                getResources().getIdentifier("ocr_switch_to_manual",
                                        "string",
                                        getActivity().getPackageName())));
                        takePhotoButton.setVisibility(View.VISIBLE);
                        dismissDialog(tipsDialog);
                    }
                });
        // 创建等待弹窗
        DialogInfo dialogInfo = new DialogInfo();
        // The loading dialog is cancellable only when the config allows it. Cancelling then
        // finishes the activity and dismisses the loading dialog through ClipDialogUtils.
        dialogInfo.message = context.getString(R.string.txy_ocr_loading);
        OcrSDKConfig startConfig = SdkCommonCache.Holder.DEFAULT.ocrConfig;
        if (startConfig == null) {
            loadingDialog = ClipDialogUtils.createLoadingDialog(getActivity(), dialogInfo, null);
            return;
        }
        boolean isCanCancelWaiting = startConfig.isCanCancelWaiting();
        if (!isCanCancelWaiting) {
            loadingDialog = ClipDialogUtils.createLoadingDialog(getActivity(), dialogInfo, null);
        } else {
            loadingDialog = ClipDialogUtils.createLoadingDialog(getActivity(), dialogInfo, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (DebugLogConfig.Holder.INSTANCE.isDebug) {
                        AiLog.error(TAG, "cancel by use!");
                    }
                    finishActivity();
                    ClipDialogUtils.dismissLoadingDialog(getActivity());
                }
            });
        }
    }

    /**
     * Dismissal is posted to the UI thread and checks isShowing there. Without an activity it does
     * nothing, so a dialog left open is closed only by the activity's own teardown.
     */
    public final void dismissDialog(Dialog dialog) {
        if (dialog == null) {
            if (DebugLogConfig.Holder.INSTANCE.isDebug) {
                AiLog.error(TAG, "want dismiss, dialog is null!");
            }
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Showing is posted to the UI thread; without an activity the request is dropped.
     */
    public final void showDialog(Dialog dialog) {
        if (dialog == null) {
            if (DebugLogConfig.Holder.INSTANCE.isDebug) {
                AiLog.error(TAG, "want show dialog\uff0c dialog is null!");
            }
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (dialog!= null) {
                    dialog.show();
                }
            });
        }
    }

    /**
     * The finish is posted, not done directly, so callers on camera or framework threads can use
     * it; without an activity it does nothing.
     */
    public void finishActivity() {
        if (getActivity() != null) {
            Activity activity = getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result skips clipPhotoHolder, so an aborted album pick leaves the capture
        // screen as it was.
        if (resultCode == Activity.RESULT_CANCELED) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (clipPhotoHolder != null) {
            clipPhotoHolder.onActivityResult(getActivity(), requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The text comes from the SDK context when present; otherwise it comes from the activity's
     * base context.
     */
    public static void showToast(BaseFragment fragment, int id) {
        Activity activity = fragment.getActivity();
        Context context = SdkCommonCache.Holder.DEFAULT.getSdkContext();
        if (context == null && activity != null) {
            context = activity.getBaseContext();
        }
        if (activity == null) {
            Context appContext = SdkCommonCache.Holder.DEFAULT.getAppContext();
            if (appContext != null) {
                Toast.makeText(appContext, context.getString(id), Toast.LENGTH_SHORT).show();
            }
        } else {
            int offsetY = activity.getResources().getDisplayMetrics().heightPixels;
            Toast toast = Toast.makeText(activity.getApplicationContext(), context.getString(id), Toast.LENGTH_SHORT);
            // The toast sits a quarter of the screen height below the top; on a 2400 px tall
            // display that is 600 px.
            toast.setGravity(Gravity.TOP, 0, offsetY / 4);
            toast.show();
        }
    }

    /**
     * With gzip on, the base64 string is compressed and encoded as base64 again; a failure yields
     * an empty string, which is reported as an error below.
     */
    public void sendImageToRecognizer(String base64Image) {
        if (SdkCommonCache.Holder.DEFAULT.ocrConfig.isOpenGzip()) {
            String gzipStr;
            try {
                Log.e(TAG, "do changeImageBase64!");
                byte[] bytes = GZipUtils.compress(base64Image);
                gzipStr = Base64.encodeToString(bytes, Base64.NO_WRAP);
            } catch (Exception e) {
                if (DebugLogConfig.Holder.INSTANCE.isDebug) {
                    AiLog.error(TAG, "");
                }
                gzipStr = "";
            }
            base64Image = gzipStr;
        }
        // With shouldCloseAll set, the screen closes at once while the request below still runs.
        if (SdkCommonCache.Holder.DEFAULT.shouldCloseAll) {
            dismissDialog(loadingDialog);
            finishActivity();
        }
        OcrResultCallback callback = SdkCommonCache.Holder.DEFAULT.callback;
        if (callback != null) {
            // Empty input, for example after a gzip failure, is reported as an inner error and no
            // request is sent.
            if (TextUtils.isEmpty(base64Image)) {
                callback.onError("OcrSdk.InnerOcrError", "base64 image error!");
            } else {
                // The cached callback is cast without a type check, so it must be an
                // OcrSDKKitCallback here.
                OcrSDKKitCallback kitCallback = (OcrSDKKitCallback) callback;
                if (DebugLogConfig.Holder.INSTANCE.isDebug) {
                    AiLog.error("OcrSDKKit", "get best image! " + base64Image.length());
                }
                Objects.requireNonNull(OcrSdkManager.getInstance());
                // 防止重复显示等待
                WeakReference<BaseFragment> fragmentRef = SdkCommonCache.Holder.DEFAULT.fragmentRef;
                // The loading dialog is shown on the fragment held in the shared cache, which may
                // differ from this instance if a newer one registered.
                BaseFragment fragment;
                if (fragmentRef == null) {
                    fragment = null;
                } else {
                    fragment = fragmentRef.get();
                }
                if (fragment == null) {
                    if (DebugLogConfig.Holder.INSTANCE.isDebug) {
                        AiLog.error("f", "closeAllUi and fragment is null");
                    }
                } else {
                    fragment.showDialog(fragment.loadingDialog);
                }
                // The result timeout starts before the request is queued, so a slow request still
                // ends in a timeout callback.
                kitCallback.ocrSDKKit.startWaitingResultTimeOut(base64Image);
                BestImageCallback resultCallback = new BestImageCallback(kitCallback, base64Image);
                // The request runs on the shared thread pool. BestImageCallback receives its
                // outcome together with the same base64 image.
                ThreadPoolUtil.getInstance().addWork(new BestImageRequest(base64Image, resultCallback));
            }
        }
    }

    /**
     * Clipping needs an activity to start the clip screen; without one the image is sent
     * unclipped.
     */
    public final void startClipFromBase64(String base64Image) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> startClipActivity(base64Image, activity));
        } else {
            handleCapturedImage(base64Image);
        }
    }

    public static void startClipWithUri(BaseFragment baseFragment, Uri uri) {
        Activity activity = baseFragment.getActivity();
        if (activity == null) {
            if (DebugLogConfig.Holder.INSTANCE.isDebug) {
                AiLog.error(TAG, "error! callStartClipToolWith activity == null");
            }
            return;
        }
        // The clip start is posted to the UI thread through ClipStartRunnable; without an activity
        // the URI is dropped.
        activity.runOnUiThread(new ClipStartRunnable(baseFragment, uri, activity));
    }

    private void startClipActivity(String base64Image, Activity activity) {
        // The callback lives in the shared ClipParams and is set again for each clip. Every
        // terminal outcome calls release on ClipParams.
        ClipParams.Holder.INSTANCE.clipCallback = new ClipCallback() {
            @Override
            public void showLoading() {
                // While the clip screen processes, the scan stops and isShowingClipWait blocks
                // frame processing and frame resume in onResume.
                stopMaskAnimationOnUi();
                isShowingClipWait = true;
                showDialog(loadingDialog);
            }

            @Override
            public void onError(String reason) {
                // On a clip error the original image is sent, so the capture still produces a
                // result.
                isShowingClipWait = false;
                if (DebugLogConfig.Holder.INSTANCE.isDebug) {
                    AiLog.error(TAG, "Clip Error!: " + reason);
                }
                // 裁图失败之后发送原图
                handleCapturedImage(base64Image);
                // 释放资源
                ClipParams.Holder.INSTANCE.release();
            }

            @Override
            public void onCancel() {
                // Cancelling clears the wait and sends nothing, so the user stays on the capture
                // screen.
                isShowingClipWait = false;
                dismissDialog(loadingDialog);
                if (DebugLogConfig.Holder.INSTANCE.isDebug) {
                    AiLog.error(TAG, "use cancel");
                }
                // 裁图取消提示
                showToast(BaseFragment.this, R.string.txy_clip_cancel);
                // 释放资源
                ClipParams.Holder.INSTANCE.release();
            }

            // isShowingClipWait is not cleared on success; it stays true after the clipped image
            // is sent.
            @Override
            public void onSuccess(String data) {
                // 发送裁图后图像
                handleCapturedImage(data);
                // 释放资源
                ClipParams.Holder.INSTANCE.release();
            }
        };
        // 配置裁图数据
        ClipParams clipParams = ClipParams.Holder.INSTANCE;
        clipParams.fileMode = false;
        // The clip screen receives decoded bytes, not a file, since fileMode is false.
        clipParams.imageBytes = Base64.decode(base64Image, Base64.NO_WRAP);
        Intent intent = new Intent(activity, ClipImageActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Dismisses the loading dialog and stops the scan before sending. sendImageToRecognizer then
     * shows the loading dialog again for the request.
     */
    public final void handleCapturedImage(String base64Image) {
        dismissDialog(loadingDialog);
        imageBase64 = base64Image;
        stopMaskAnimationOnUi();
        sendImageToRecognizer(imageBase64);
        // The size logged is the byte length of the original argument, not of any gzipped form
        // that was sent.
        String sizeMessage = "image size:" + base64Image.getBytes().length;
        if (DebugLogConfig.Holder.INSTANCE.isDebug) {
            AiLog.error(TAG, sizeMessage);
        }
    }

    /**
     * 修改镜头参数以切换闪光灯状态
     *
     * @param button    闪光灯按钮
     * @param needTorch 是否需要闪光灯
     */
    public final void switchFlash(ImageButton button, boolean needTorch) {
        // Without a holder or a current camera nothing changes, including the button icon and
        // isFlashOn.
        if (cameraHolder == null) {
            if (DebugLogConfig.Holder.INSTANCE.isDebug){
                AiLog.error(TAG, "changFlashMode cameraHolder is null!");
            }
            return;
        }
        Camera camera = cameraHolder.getCurrentCamera();
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (!needTorch) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                button.setBackgroundResource(lightOffResId);
            } else {
                // Torch mode is preferred so the light stays on during preview; devices without it
                // fall back to FLASH_MODE_ON.
                List<String> models = parameters.getSupportedFlashModes();
                if (models.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                }
                camera.setParameters(parameters);
                button.setBackgroundResource(lightOnResId);
            }
            // The state is set only after the parameters are applied, so a failed setParameters
            // leaves the flag unchanged.
            isFlashOn = needTorch;
        } catch (RuntimeException e) {
            if (DebugLogConfig.Holder.INSTANCE.isDebug) {
                AiLog.error(TAG, "open flash error!");
            }
        }
    }

    /**
     * A missing type falls back to COMMON_OCR, so putOcrTypeConfig always has a type to switch on.
     */
    private OcrType getCurrentOcrType() {
        OcrType currentType = SdkCommonCache.Holder.DEFAULT.ocrType;
        if (currentType == null) {
            if (DebugLogConfig.Holder.INSTANCE.isDebug) {
                AiLog.error(TAG, "getCurrentOcrType currentType is null");
            }
            currentType = OcrType.COMMON_OCR;
        }
        return currentType;
    }

    /**
     * Adds the inflated view to contentLayout with match-parent size and applies the custom layout
     * helper when a custom layout id is set. It returns the container, not the inflated view.
     */
    public View inflateLayout(int layoutId) {
        View view = layoutInflater.inflate(layoutId, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        contentLayout.addView(view);

        // 应用自定义
        SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.DEFAULT;
        CustomConfigUi customConfigUi = sdkCommonCache.customConfigUi;
        if (customConfigUi != null &&
                (customConfigUi.getLandscapeLayoutResId() != CustomConfigUi.NOT_SET ||
                        customConfigUi.getPortraitLayoutResId() != CustomConfigUi.NOT_SET)) {
            CustomLayoutHelper layoutHelper = sdkCommonCache.customLayoutHelper;
            if (layoutHelper != null) {
                layoutHelper.applyLayout(view);
            }
        }
        return contentLayout;
    }

    /**
     * Called with false in onViewCreated and true in onDestroy.
     */
    public abstract void setTitleBarVisible(boolean isVisible);

    /**
     * Receives the configured colour, which may be NOT_SET.
     */
    public abstract void setStatusBarColor(int statusBarColor);

}
