/*
 * Exposes three page-callable methods on a uni-app module: saving base64 data through a helper,
 * compressing a base64 image, and running a camera OCR scan through the OCR SDK. Each reply is
 * built in the shared result object, which is cleared first and then filled with code (1 for
 * success, -1 for failure), msg and, when present, result or errorCode. The ocr method checks the
 * options, reduces them to an SDK config, initialises the SDK and then asks for camera and storage
 * permissions. The inner listener keeps the UI options until the permission answer arrives, then
 * builds the scan UI, starts the scan and sends the outcome back on the same callback. When the
 * host activity is destroyed, the SDK is released.
 */
package com.talvorix.uniplugin_txocr;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.talvorix.uniplugin_txocr.c.b;
import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.common.LanguageStyle;
import com.tencent.ocr.sdk.common.OcrModeType;
import com.tencent.ocr.sdk.common.OcrResultCallback;
import com.tencent.ocr.sdk.common.OcrSDKConfig;
import com.tencent.ocr.sdk.common.OcrSDKKit;
import com.tencent.ocr.sdk.common.OcrType;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OCRModule extends UniModule {
    /**
     * Refreshed from mWXSDKInstance in base64ToFile and ocr; when the instance is null, it keeps
     * whatever an earlier call stored, which may be null.
     */
    private Context mContext = null;
    /**
     * One reply object serves every method and the listener; because each path clears it before
     * writing, a callback sees only the keys of its own reply.
     */
    final JSONObject result = new JSONObject();
    /**
     * Requested together; the scan starts only when the library reports all three as granted.
     */
    private final String[] PERMISSIONS = new String[]{// 需要的权限
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
    };

    /**
     * An empty or null option and any unlisted string both end in the default branch, so
     * "passport" yields IDCardOCR_FRONT; "takeVin" and "vin" are distinct keys mapping to
     * GENERAL_VIN and VinOCR.
     */
    private OcrType getOCRType(String ocrType) {
        // A switch on a null String throws NullPointerException, so null is replaced before the
        // switch.
        if (TextUtils.isEmpty(ocrType)) {
            ocrType = "idCardFront";
        }
        OcrType ocr;
        switch (ocrType) {
            case "takeVin":
                ocr = OcrType.GENERAL_VIN;
                break;
            case "carIdCard":
                ocr = OcrType.LicensePlateOCR;
                break;
            case "bankCard":
                ocr = OcrType.BankCardOCR;
                break;
            case "idCardBack":
                ocr = OcrType.IDCardOCR_BACK;
                break;
            case "idCardHK03":
                ocr = OcrType.IDCardOCR_HK03;
                break;
            case "idCardHK18":
                ocr = OcrType.IDCardOCR_HK18;
                break;
            case "mlidPassport":
                ocr = OcrType.MLID_PASSPORT;
                break;
            case "driverCardFront":
                ocr = OcrType.DriverLicenseOCR_FRONT;
                break;
            case "driverCardBack":
                ocr = OcrType.DriverLicenseOCR_BACK;
                break;
            case "vehicleCardFront":
                ocr = OcrType.VehicleLicenseOCR_FRONT;
                break;
            case "vehicleCardBack":
                ocr = OcrType.VehicleLicenseOCR_BACK;
                break;
            case "businessCard":
                ocr = OcrType.BusinessCardOCR;
                break;
            case "exitEntryHKMacaoCard":
                ocr = OcrType.Exit_Entry_HK_Macao_Card;
                break;
            case "vin":
                ocr = OcrType.VinOCR;
                break;
            default:
                ocr = OcrType.IDCardOCR_FRONT;
                break;
        }
        return ocr;
    }

    /**
     * Converts the permission library's two callbacks into a single listener call a(granted,
     * never).
     */
    private void requestPermissions(Activity activity, a listener) {
        XXPermissions.with(activity)
                .permission(PERMISSIONS)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // A partial grant (all == false) makes no listener call from this branch,
                        // so no scan starts from it.
                        if (all) {
                            listener.a(true, false);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // never carries the library's flag for permanent denial; the listener uses
                        // it to choose between its two refusal messages.
                        listener.a(false, never);
                    }
                });
    }

    /**
     * Replies once with invoke. A null object or an empty base64 gives the same error, and
     * otherwise the path returned by b.a goes out under "result" unchanged.
     */
    @UniJSMethod(uiThread = false)
    public void base64ToFile(JSONObject jsonObject, UniJSCallback callback){
        if (result.size() > 0) {
            result.clear();
        }
        // mContext is passed to b.a even when it was not refreshed here.
        if (mWXSDKInstance != null) {
            mContext = mWXSDKInstance.getContext();
        }
        if (jsonObject == null) {
            result.put("code", -1);
            result.put("msg", "请配置需转换的base64数据源");
            callback.invoke(result);
            return;
        }
        String base64 = jsonObject.getString("base64");
        if (TextUtils.isEmpty(base64)) {
            result.put("code", -1);
            result.put("msg", "请配置需转换的base64数据源");
            callback.invoke(result);
            return;
        }
        String path = b.a(mContext, base64);
        result.put("code", 1);
        result.put("result", path);
        result.put("msg", "转换成功");
        callback.invoke(result);
    }

    /**
     * 压缩 base64 Image
     */
    @UniJSMethod(uiThread = false)
    public void compressBase64Image(JSONObject jsonObject, UniJSCallback callback) {
        if (result.size() > 0) {
            result.clear();
        }
        if (jsonObject == null) {
            result.put("code", -1);
            result.put("msg", "请配置需压缩的base64数据源");
            callback.invoke(result);
            return;
        }
        String base64 = jsonObject.getString("base64");
        // getIntValue gives 0 for a missing key, so a missing, zero or negative size becomes 150;
        // for example, -20 becomes 150, while 300 is kept.
        int compressSize = jsonObject.getIntValue("compressSize");
        if (compressSize <= 0) {
            compressSize = 150;
        }
        if (TextUtils.isEmpty(base64)) {
            result.put("code", -1);
            result.put("msg", "请配置需压缩的base64数据源");
            callback.invoke(result);
            return;
        }
        // The imported c.b takes over the simple name b, so the package b.a class must be written
        // out in full here.
        com.talvorix.uniplugin_txocr.b.a compressResult = b.a(base64, compressSize);
        // Both size values are converted to strings, so every value in the "result" map is a
        // string.
        Map<String, String> data = new HashMap<>();
        data.put("base64", compressResult.a());
        data.put("originalSize", String.valueOf(compressResult.c()));
        data.put("compressedSize", String.valueOf(compressResult.b()));
        result.put("code", 1);
        result.put("result", data);
        result.put("msg", "压缩成功");
        callback.invoke(result);
    }

    /**
     * OCR识别接口
     */
    @UniJSMethod(uiThread = false)
    public void ocr(JSONObject jsonObject, UniJSCallback callback) {
        // Early failures use invokeAndKeepAlive, while the listener's final reply uses invoke.
        if (result.size() > 0) {
            result.clear();
        }
        if (jsonObject == null) {
            result.put("code", -1);
            result.put("msg", "请填写参数配置，参数类型为Object");
            callback.invokeAndKeepAlive(result);
            return;
        }
        if (mWXSDKInstance != null) {
            mContext = mWXSDKInstance.getContext();
        }
        // Without a context, the SDK cannot be initialised and no permission request can be made.
        if (mContext == null) {
            if (callback != null) {
                result.put("code", -1);
                result.put("msg", "获取上下文失败，插件初始化失败！");
                callback.invokeAndKeepAlive(result);
            }
            return;
        }
        // Any exception thrown inside this block, such as a failed type conversion of an option
        // value or an error during SDK init, becomes the generic illegal-parameter reply.
        try {
            String secretId = jsonObject.getString("secretId");
            String secretKey = jsonObject.getString("secretKey");
            // Both credentials are required; either one empty or missing stops the call before the
            // SDK is touched.
            if (TextUtils.isEmpty(secretId) || TextUtils.isEmpty(secretKey)) {
                if (callback != null) {
                    result.put("code", -1);
                    result.put("msg", "请配置您的secretId和secretKey");
                    callback.invokeAndKeepAlive(result);
                }
                return;
            }
            // OCR通用参数
            int modeType = jsonObject.getIntValue("modeType");
            OcrType ocrType = getOCRType(jsonObject.getString("ocrType"));
            String themeColor = jsonObject.getString("themeColor");
            String dialogConfirmColor = jsonObject.getString("dialogConfirmColor");
            String cardSuccessColor = jsonObject.getString("cardSuccessColor");
            String hintTextSuccessColor = jsonObject.getString("hintTextSuccessColor");
            String navTitle = jsonObject.getString("navTitle");
            boolean albumEnable = jsonObject.getBooleanValue("albumEnable");
            String autoTimeOutHintText = jsonObject.getString("autoTimeOutHintText");

            // A missing or zero value means 10 s; other values are clamped to 5..180. For example,
            // 3 gives 5 (5000 ms), -4 gives 5, and 200 gives 180 (180000 ms).
            int autoTimeOut = jsonObject.getIntValue("autoTimeOut");
            if (autoTimeOut == 0) {
                autoTimeOut = 10; // 默认值 10s
            } else {
                // 自动识别超时时间
                if (autoTimeOut < 5) {
                    autoTimeOut = 5; // 最小
                } else if (autoTimeOut > 180) {
                    autoTimeOut = 180; // 最大
                }
            }
            int timeout = autoTimeOut * 1000; // 转换单位为ms
            // 身份证组件参数
            boolean cropIdCard = jsonObject.getBooleanValue("cropIdCard");
            boolean cropPortrait = jsonObject.getBooleanValue("cropPortrait");
            boolean copyWarn = jsonObject.getBooleanValue("copyWarn");
            boolean borderCheckWarn = jsonObject.getBooleanValue("borderCheckWarn");
            boolean reshootWarn = jsonObject.getBooleanValue("reshootWarn");
            boolean detectPsWarn = jsonObject.getBooleanValue("detectPsWarn");
            boolean tempIdWarn = jsonObject.getBooleanValue("tempIdWarn");
            boolean invalidDateWarn = jsonObject.getBooleanValue("invalidDateWarn");
            boolean quality = jsonObject.getBooleanValue("quality");
            boolean reflectWarn = jsonObject.getBooleanValue("reflectWarn");
            // 通用组件参数
            boolean multiCardDetect = jsonObject.getBooleanValue("multiCardDetect");
            boolean isHorizontal = jsonObject.getBooleanValue("isHorizontal");
            String statusBarColor = jsonObject.getString("statusBarColor");
            // These options are read as boxed Boolean, so a missing key stays null and the
            // listener can skip the setter and keep the SDK's own setting; options read with
            // getBooleanValue become false when missing.
            Boolean showTitleBar = jsonObject.getBoolean("showTitleBar");
            Boolean showTips = jsonObject.getBoolean("showTips");
            String showTipsText = jsonObject.getString("showTipsText");
            Boolean showStatusBar = jsonObject.getBoolean("showStatusBar");
            // In the builder, 0 (also when the key is missing) selects SIMPLIFIED_CHINESE, 1
            // selects AUTO, and any other value, such as 2 or -1, selects ENGLISH.
            int language = jsonObject.getIntValue("language");
            String dialogTextColor = jsonObject.getString("dialogTextColor");
            Boolean showDialogTitle = jsonObject.getBoolean("showDialogTitle");
            String dialogCancelText = jsonObject.getString("dialogCancelText");
            String dialogCancelColor = jsonObject.getString("dialogCancelColor");
            String dialogConfirmText = jsonObject.getString("dialogConfirmText");
            Boolean flashEnable = jsonObject.getBoolean("flashEnable");
            Boolean showTipsIcon = jsonObject.getBoolean("showTipsIcon");
            Boolean showTipsBackground = jsonObject.getBoolean("showTipsBackground");

            // 初始化SDK配置
            OcrSDKConfig config = OcrSDKConfig.newBuilder(secretId, secretKey, null).setOcrType(ocrType)
                    .setLanguageStyle(language == 0 ? LanguageStyle.SIMPLIFIED_CHINESE : (language == 1 ? LanguageStyle.AUTO : LanguageStyle.ENGLISH))
                    .setCropIdCard(cropIdCard).setCropPortrait(cropPortrait)
                    .setCopyWarn(copyWarn).setBorderCheckWarn(borderCheckWarn)
                    .setReshootWarn(reshootWarn).setDetectPsWarn(detectPsWarn)
                    .setTempIdWarn(tempIdWarn).setInvalidDateWarn(invalidDateWarn)
                    .setQuality(quality).setReflectWarn(reflectWarn)
                    .setAutoTimeout(timeout).setMultiCardDetect(multiCardDetect)
                    .setModeType(modeType == 0 ? OcrModeType.OCR_DETECT_AUTO_MANUAL : OcrModeType.OCR_DETECT_MANUAL)
                    .build();
            // modeType 0, including when the key is missing, gives OCR_DETECT_AUTO_MANUAL and any
            // other value gives OCR_DETECT_MANUAL. The SDK is initialised with this config before
            // permissions are asked, so the later startProcessOcr runs against it.
            OcrSDKKit.getInstance().initWithConfig(mContext, config);
            // Both the permission request and startProcessOcr need an Activity, so any other
            // context type ends with an error reply.
            if (mContext instanceof Activity) {
                final Activity activity = (Activity) mContext;
                // 请求权限
                OCRModule.a permissionListener = this.new a(activity, ocrType, themeColor, dialogConfirmColor, cardSuccessColor, hintTextSuccessColor, navTitle, autoTimeOutHintText, albumEnable, isHorizontal, statusBarColor, showTitleBar, showTips, showTipsText, showStatusBar, dialogTextColor, showDialogTitle, dialogCancelColor, dialogCancelText, dialogConfirmText, flashEnable, showTipsIcon, showTipsBackground, callback);
                // Returns at once; the outcome arrives later through the listener.
                requestPermissions(activity, permissionListener);
            } else {
                if (callback != null) {
                    result.put("code", -1);
                    result.put("msg", "上下文类型转换错误，插件初始化失败！");
                    callback.invokeAndKeepAlive(result);
                }
            }
        } catch (Exception e) {
            if (callback != null) {
                result.put("code", -1);
                result.put("msg", "非法参数，请检查您配置的属性数据类型是否正确！");
                callback.invokeAndKeepAlive(result);
            }
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // A later ocr call initialises the SDK again via initWithConfig.
        OcrSDKKit.getInstance().release();
    }

    /**
     * Holds what ocr read from the options until the permissions are answered; a grant starts the
     * scan and every outcome replies on the page's callback.
     */
    class a {
        /**
         * The Boolean fields may be null, meaning the matching setter is skipped; albumEnable and
         * isHorizontal are plain booleans that default to false.
         */
        private final Activity activity;
        private final OcrType ocrType;
        private final String themeColor;
        private final String dialogConfirmColor;
        private final String cardSuccessColor;
        private final String hintTextSuccessColor;
        private final String navTitle;
        private final String autoTimeOutHintText;
        private final boolean albumEnable;
        private final boolean isHorizontal;
        private final String statusBarColor;
        private final Boolean showTitleBar;
        private final Boolean showTips;
        private final String showTipsText;
        private final Boolean showStatusBar;
        private final String dialogTextColor;
        private final Boolean showDialogTitle;
        private final String dialogCancelColor;
        private final String dialogCancelText;
        private final String dialogConfirmText;
        private final Boolean flashEnable;
        private final Boolean showTipsIcon;
        private final Boolean showTipsBackground;
        private final UniJSCallback callback;

        a(Activity activity, OcrType ocrType, String themeColor, String dialogConfirmColor, String cardSuccessColor,
          String hintTextSuccessColor, String navTitle, String autoTimeOutHintText, boolean albumEnable,
          boolean isHorizontal, String statusBarColor, Boolean showTitleBar, Boolean showTips, String showTipsText,
          Boolean showStatusBar, String dialogTextColor, Boolean showDialogTitle, String dialogCancelColor,
          String dialogCancelText, String dialogConfirmText, Boolean flashEnable, Boolean showTipsIcon,
          Boolean showTipsBackground, UniJSCallback callback) {
            this.activity = activity;
            this.ocrType = ocrType;
            this.themeColor = themeColor;
            this.dialogConfirmColor = dialogConfirmColor;
            this.cardSuccessColor = cardSuccessColor;
            this.hintTextSuccessColor = hintTextSuccessColor;
            this.navTitle = navTitle;
            this.autoTimeOutHintText = autoTimeOutHintText;
            this.albumEnable = albumEnable;
            this.isHorizontal = isHorizontal;
            this.statusBarColor = statusBarColor;
            this.showTitleBar = showTitleBar;
            this.showTips = showTips;
            this.showTipsText = showTipsText;
            this.showStatusBar = showStatusBar;
            this.dialogTextColor = dialogTextColor;
            this.showDialogTitle = showDialogTitle;
            this.dialogCancelColor = dialogCancelColor;
            this.dialogCancelText = dialogCancelText;
            this.dialogConfirmText = dialogConfirmText;
            this.flashEnable = flashEnable;
            this.showTipsIcon = showTipsIcon;
            this.showTipsBackground = showTipsBackground;
            this.callback = callback;
        }

        /**
         * Called only from the permission callbacks. A refusal replies at once, and a grant builds
         * the UI config and starts the scan.
         */
        void a(boolean granted, boolean never) {
            if (!granted) {
                reply(-1, never ? "相机或存储权限已被永久拒绝，请在系统设置中开启后重试" : "相机或存储权限被拒绝，无法识别", null, null);
                return;
            }
            CustomConfigUi configUi = new CustomConfigUi();
            configUi.setLandscape(isHorizontal);
            // Inverted: a missing albumEnable reads as false, so the album entry is removed unless
            // the page asks for it.
            configUi.setRemoveAlbum(!albumEnable);
            // A null flashEnable leaves the SDK's setting; true gives setRemoveFlash(false).
            if (flashEnable != null) {
                configUi.setRemoveFlash(!flashEnable);
            }
            if (showTitleBar != null) {
                configUi.setShowTitleBar(showTitleBar);
            }
            // The text options are passed through as read, with no empty check.
            configUi.setTitleText(navTitle);
            if (showStatusBar != null) {
                configUi.setShowStatusBar(showStatusBar);
            }
            if (showTips != null) {
                configUi.setShowTips(showTips);
            }
            configUi.setShowTipsText(showTipsText);
            if (showTipsIcon != null) {
                configUi.setShowTipsIcon(showTipsIcon);
            }
            if (showTipsBackground != null) {
                configUi.setShowTipsBackground(showTipsBackground);
            }
            configUi.setAutoTimeoutTipsText(autoTimeOutHintText);
            if (showDialogTitle != null) {
                configUi.setShowDialogTitle(showDialogTitle);
            }
            configUi.setDialogConfirmText(dialogConfirmText);
            configUi.setDialogCancelText(dialogCancelText);
            // Colours are converted last, so a bad value stops the scan before it starts.
            // Color.parseColor throws IllegalArgumentException for a string it cannot read, such
            // as "#12", which needs 6 or 8 hex digits.
            try {
                configUi.setCardFrameColor(color(themeColor));
                configUi.setCardSuccessColor(color(cardSuccessColor));
                configUi.setSuccessRemindTextColor(color(hintTextSuccessColor));
                configUi.setStatusBarColor(color(statusBarColor));
                configUi.setDialogTextColor(color(dialogTextColor));
                configUi.setDialogConfirmColor(color(dialogConfirmColor));
                configUi.setDialogCancelColor(color(dialogCancelColor));
            } catch (IllegalArgumentException e) {
                // A colour option that is no colour is a wrong option, as in ocr.
                reply(-1, "非法参数，请检查您配置的属性数据类型是否正确！", null, null);
                return;
            }
            // The SDK calls back with either a success or an error; each calls reply, so one scan
            // produces one final reply.
            OcrSDKKit.getInstance().startProcessOcr(activity, ocrType, configUi, new OcrResultCallback() {
                @Override
                public void onSuccess(String response, String base64Image) {
                    // The response string is parsed into a JSON object for the page; the captured
                    // base64Image is not forwarded.
                    reply(1, "识别成功", JSON.parseObject(response), null);
                }

                @Override
                public void onError(String errorCode, String message) {
                    // The SDK's message becomes msg and its code is added as errorCode.
                    reply(-1, message, null, errorCode);
                }
            });
        }

        /**
         * A colour string of the options, or the SDK's "not set" when it is empty.
         */
        private int color(String value) {
            // Only null or "" map to NOT_SET; any other string is handed to Color.parseColor.
            return TextUtils.isEmpty(value) ? CustomConfigUi.NOT_SET : Color.parseColor(value);
        }

        /**
         * Rebuilds the shared reply while holding its lock and sends it with invoke. result and
         * errorCode are added only when non-null, so a refusal carries just code and msg.
         */
        private void reply(int code, String msg, Object data, String errorCode) {
            synchronized (result) {
                if (result.size() > 0) {
                    result.clear();
                }
                result.put("code", code);
                if (data != null) {
                    result.put("result", data);
                }
                if (errorCode != null) {
                    result.put("errorCode", errorCode);
                }
                result.put("msg", msg);
                callback.invoke(result);
            }
        }
    }

}
