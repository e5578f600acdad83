package com.tencent.ocr.sdk.common;

import android.content.Context;

import com.tencent.ocr.sdk.base.R;
import com.tencent.ocr.sdk.fragment.BaseFragment;
import com.tencent.ocr.sdk.holder.YouTuConnector;
import com.tencent.ocr.sdk.net.BestImageRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * What the SDK keeps between the start of a scan and its end: the config, the card type, the host's
 * UI changes, the result callback and the running screen.
 */
public class SdkCommonCache {
    /**
     * Each field is volatile on its own; no lock keeps several fields consistent with one another.
     */
    public volatile OcrSDKConfig ocrConfig;
    public volatile OcrType ocrType;
    public volatile CustomConfigUi customConfigUi;
    public volatile OcrResultCallback callback;
    /**
     * Weak, so the cache does not keep a finished screen alive.
     */
    public volatile WeakReference<BaseFragment> fragmentRef;
    public volatile YouTuConnector youTuConnector;
    public volatile ScanMode scanMode = ScanMode.OCR;
    public volatile JSONObject frameworkConfig;
    public volatile OcrStartupConfig startupConfig;
    public volatile CustomLayoutHelper customLayoutHelper;
    public volatile boolean shouldCloseAll;
    private volatile Context appContext;
    private volatile Context sdkContext;

    public static class Holder {
        /**
         * Created when Holder is first touched, and only once.
         */
        public static final SdkCommonCache DEFAULT = new SdkCommonCache();
    }

    public Context getAppContext() {
        return appContext;
    }

    /**
     * The app's context in the language of the config.
     */
    public Context getSdkContext() {
        return sdkContext;
    }

    void setContexts(Context appContext, Context sdkContext) {
        this.appContext = appContext;
        this.sdkContext = sdkContext;
    }

    /**
     * Reads the detection framework's config from the raw resource that ships with the SDK.
     */
    public void loadFrameworkConfig(Context context) {
        try (InputStream in = context.getResources().openRawResource(R.raw.txy_framework_config)) {
            frameworkConfig = new JSONObject(BestImageRequest.readAll(in));
        } catch (IOException | JSONException e) {
            // On a read or parse failure an empty object is used, so frameworkConfig is not null
            // after this call.
            frameworkConfig = new JSONObject();
        }
    }

    /**
     * Ends a scan: what belongs to it is dropped, the contexts and the framework config stay.
     */
    public void clear() {
        // scanMode, startupConfig, customLayoutHelper, the connector and the framework config
        // outlive a scan.
        ocrConfig = null;
        ocrType = null;
        customConfigUi = null;
        callback = null;
        fragmentRef = null;
        shouldCloseAll = false;
    }

    void release() {
        // Goes further than clear: the contexts, the connector and the framework config go too,
        // until initWithConfig sets them again.
        clear();
        appContext = null;
        sdkContext = null;
        youTuConnector = null;
        frameworkConfig = null;
    }
}
