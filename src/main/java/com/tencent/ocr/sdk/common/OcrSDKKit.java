package com.tencent.ocr.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ocr.sdk.activity.OcrDetectActivity;
import com.tencent.ocr.sdk.base.R;
import com.tencent.ocr.sdk.holder.YouTuConnector;

import java.util.Locale;

/**
 * The SDK's entry: it keeps the config, starts the camera screen and ends a scan whose result does
 * not come in time.
 */
public class OcrSDKKit {
    /** How long the screen waits for the recognition result of a sent image. */
    public static final long WAITING_RESULT_TIMEOUT_MS = 30000L;

    /**
     * Created eagerly; getInstance always returns this one object.
     */
    private static final OcrSDKKit INSTANCE = new OcrSDKKit();

    /**
     * Bound to the main looper, so the timeout callback always runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable waitingTimeout;

    public static OcrSDKKit getInstance() {
        return INSTANCE;
    }

    public void initWithConfig(Context context, OcrSDKConfig config) {
        SdkCommonCache cache = SdkCommonCache.Holder.DEFAULT;
        Context appContext = context.getApplicationContext();
        // A copy, so setting the locale does not change the app's own resources.
        Configuration configuration = new Configuration(appContext.getResources().getConfiguration());
        switch (config.getLanguageStyle()) {
            case SIMPLIFIED_CHINESE:
                configuration.setLocale(Locale.SIMPLIFIED_CHINESE);
                break;
            case ENGLISH:
                configuration.setLocale(Locale.ENGLISH);
                break;
            default:
                configuration.setLocale(Locale.getDefault());
                break;
        }
        // The SDK context carries the chosen locale; the app context stays as it was.
        cache.setContexts(appContext, appContext.createConfigurationContext(configuration));
        cache.ocrConfig = config;
        // Every init replaces the connector and drops the previous one.
        cache.youTuConnector = new YouTuConnector();
        cache.scanMode = ScanMode.OCR;
    }

    /**
     * Opens the camera screen for the type; the listener gets the Response or the error.
     */
    public void startProcessOcr(Activity activity, OcrType ocrType, CustomConfigUi customConfigUi,
                                OcrResultCallback listener) {
        SdkCommonCache cache = SdkCommonCache.Holder.DEFAULT;
        // Stored before the activity starts so the screen finds them when it opens; a second call
        // replaces the first scan's callback.
        cache.ocrType = ocrType;
        cache.customConfigUi = customConfigUi;
        cache.callback = new OcrSDKKitCallback(this, listener);
        activity.startActivity(new Intent(activity, OcrDetectActivity.class));
    }

    /**
     * Ends the scan with a timeout error when no result has come for the image in time.
     */
    public synchronized void startWaitingResultTimeOut(String base64Image) {
        // Only one timeout is pending at a time; a new image restarts the 30 s count.
        stopWaitingResultTimeOut();
        waitingTimeout = () -> {
            // Read when the timeout fires: if the scan already ended and the cache was cleared,
            // nothing is reported.
            OcrResultCallback callback = SdkCommonCache.Holder.DEFAULT.callback;
            if (callback != null) {
                Context context = SdkCommonCache.Holder.DEFAULT.getSdkContext();
                // Falls back to a fixed English message when initWithConfig has not set a context.
                callback.onError("OcrSdk.WaitingResultTimeOut",
                        context == null ? "waiting result time out" : context.getString(R.string.txy_waiting_result_time_out));
            }
        };
        handler.postDelayed(waitingTimeout, WAITING_RESULT_TIMEOUT_MS);
    }

    public synchronized void stopWaitingResultTimeOut() {
        if (waitingTimeout != null) {
            handler.removeCallbacks(waitingTimeout);
            waitingTimeout = null;
        }
    }

    public void release() {
        // Stopped first so the timeout cannot fire into a released cache.
        stopWaitingResultTimeOut();
        SdkCommonCache.Holder.DEFAULT.release();
    }
}
