/*
 * Sends one signed POST to the cloud OCR API for a base64 image and hands the response body, or a
 * failure, to its BestImageCallback. The constructor takes the config and card type from
 * SdkCommonCache. run then does blocking network I/O. It builds the JSON body and picks the API
 * action from the card type. It signs the host and body with signature() and writes the request.
 * The same timestamp feeds the credential date, the string to sign and the X-TC-Timestamp header.
 */
package com.tencent.ocr.sdk.net;

import com.tencent.ocr.sdk.common.BestImageCallback;
import com.tencent.ocr.sdk.common.OcrSDKConfig;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.ocr.sdk.common.SdkCommonCache;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Sends the image to the cloud OCR API with the action of the current card type, signed by the
 * API's TC3-HMAC-SHA256 scheme, and hands the answer to its callback. The endpoint is the system
 * property ocr.api.endpoint, by default the API's public host.
 */
public class BestImageRequest implements Runnable {
    public static final String ENDPOINT_PROPERTY = "ocr.api.endpoint";
    public static final String DEFAULT_ENDPOINT = "https://ocr.tencentcloudapi.com";
    public static final String CONTENT_TYPE = "application/json; charset=utf-8";
    private static final String SERVICE = "ocr";
    private static final String VERSION = "2018-11-19";
    private static final String REGION = "ap-guangzhou";

    private final String base64Image;
    private final BestImageCallback callback;
    private final OcrSDKConfig config;
    private final OcrType ocrType;

    /**
     * Config and type are read here, not in run, so a request keeps the settings it was created
     * with even if the cache changes before it runs.
     */
    public BestImageRequest(String base64Image, BestImageCallback callback) {
        this.base64Image = base64Image;
        this.callback = callback;
        this.config = SdkCommonCache.Holder.DEFAULT.ocrConfig;
        this.ocrType = SdkCommonCache.Holder.DEFAULT.ocrType;
    }

    @Override
    public void run() {
        // With no config or type there is nothing to sign or route, so it fails before any I/O.
        if (config == null || ocrType == null) {
            callback.onFailure("OcrSdk.InnerOcrError", "no config for the request");
            return;
        }
        try {
            String payload = body().toString();
            // The property is read on every run, so setting it redirects later requests without
            // any other change.
            URL url = new URL(System.getProperty(ENDPOINT_PROPERTY, DEFAULT_ENDPOINT));
            // The signed host must match the Host header sent, so it carries a port only when the
            // URL names one: a URL with :8080 signs host:8080, while the default endpoint signs
            // the bare host name.
            String host = url.getPort() == -1 ? url.getHost() : url.getHost() + ":" + url.getPort();
            // Whole seconds since the epoch; the signature, the credential date and X-TC-Timestamp
            // all use this one value, so they cannot disagree across a second boundary.
            long timestamp = System.currentTimeMillis() / 1000;
            // The credential scope is SecretId/date/service/tc3_request and must equal the scope
            // inside the string to sign.
            String authorization = "TC3-HMAC-SHA256 Credential=" + config.getSecretId() + "/" + date(timestamp) + "/"
                    + SERVICE + "/tc3_request, SignedHeaders=content-type;host, Signature="
                    + signature(config.getSecretKey(), timestamp, host, payload);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Authorization", authorization);
            connection.setRequestProperty("Content-Type", CONTENT_TYPE);
            connection.setRequestProperty("X-TC-Action", action(ocrType));
            connection.setRequestProperty("X-TC-Timestamp", String.valueOf(timestamp));
            connection.setRequestProperty("X-TC-Version", VERSION);
            connection.setRequestProperty("X-TC-Region", REGION);
            // The temporary token header is sent only when a token is set and not empty.
            if (config.getTempToken() != null && !config.getTempToken().isEmpty()) {
                connection.setRequestProperty("X-TC-Token", config.getTempToken());
            }
            // The bytes written must be exactly the payload hashed in the signature, hence the
            // same string and the same UTF-8 encoding.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(payload.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Status 400 and above reads the error stream, so an API error body still reaches
            // onResponse as text; this code does not judge the result.
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                callback.onResponse(readAll(in));
            }
        } catch (IOException | JSONException | GeneralSecurityException | RuntimeException e) {
            callback.onFailure("OcrSdk.NetworkError", "request error: " + e.getMessage());
        }
    }

    private JSONObject body() throws JSONException {
        JSONObject body = new JSONObject();
        body.put("ImageBase64", base64Image);
        String name = ocrType.name();
        // CardSide comes from the enum name's suffix: DriverLicenseOCR_BACK sends BACK, and a name
        // with neither suffix, such as COMMON_OCR, sends no CardSide.
        if (name.endsWith("_FRONT")) {
            body.put("CardSide", "FRONT");
        } else if (name.endsWith("_BACK")) {
            body.put("CardSide", "BACK");
        }
        // Only the two ID card types send the Config flags, and they go in as a JSON string, not a
        // nested object.
        if (ocrType == OcrType.IDCardOCR_FRONT || ocrType == OcrType.IDCardOCR_BACK) {
            JSONObject flags = new JSONObject();
            flags.put("CropIdCard", config.isCropIdCard());
            flags.put("CropPortrait", config.isCropPortrait());
            flags.put("CopyWarn", config.isCopyWarn());
            flags.put("BorderCheckWarn", config.isBorderCheckWarn());
            flags.put("ReshootWarn", config.isReshootWarn());
            flags.put("DetectPsWarn", config.isDetectPsWarn());
            flags.put("TempIdWarn", config.isTempIdWarn());
            flags.put("InvalidDateWarn", config.isInvalidDateWarn());
            flags.put("Quality", config.isQuality());
            flags.put("ReflectWarn", config.isReflectWarn());
            flags.put("MultiCardDetect", config.isMultiCardDetect());
            body.put("Config", flags.toString());
        }
        return body;
    }

    /**
     * The API's action for a card type.
     */
    public static String action(OcrType type) {
        // Front and back share one action; the CardSide in the body tells them apart.
        switch (type) {
            case IDCardOCR_FRONT:
            case IDCardOCR_BACK:
                return "IDCardOCR";
            case VinOCR:
            case GENERAL_VIN:
                return "VinOCR";
            case DriverLicenseOCR_FRONT:
            case DriverLicenseOCR_BACK:
                return "DriverLicenseOCR";
            case VehicleLicenseOCR_FRONT:
            case VehicleLicenseOCR_BACK:
                return "VehicleLicenseOCR";
            case COMMON_OCR:
                return "GeneralBasicOCR";
            case MLID_PASSPORT:
                return "MLIDPassportOCR";
            case IDCardOCR_HK03:
            case IDCardOCR_HK18:
                return "HKIDCardOCR";
            case Exit_Entry_HK_Macao_Card:
                return "PermitOCR";
            case HMT_RESIDENT_PERMIT_OCR:
                return "HmtResidentPermitOCR";
            // Any type not listed uses its enum name as the action, so that name must itself be an
            // action the API knows.
            default:
                return type.name();
        }
    }

    /**
     * The TC3-HMAC-SHA256 signature of a POST to / with the signed headers content-type and host.
     */
    public static String signature(String secretKey, long timestamp, String host, String payload)
            throws GeneralSecurityException {
        String date = date(timestamp);
        // The canonical request is built from these parts, in order: the method, the path /, an
        // empty query, the two lowercase headers each ending in a newline, a blank line, the
        // signed header list, and the hex SHA-256 of the body. Any byte that differs from what is
        // actually sent makes the server's signature differ.
        String canonicalRequest = "POST\n/\n\ncontent-type:" + CONTENT_TYPE + "\nhost:" + host
                + "\n\ncontent-type;host\n" + sha256Hex(payload);
        // The string to sign names the algorithm, the timestamp, the credential scope and the hash
        // of the canonical request, each on its own line.
        String stringToSign = "TC3-HMAC-SHA256\n" + timestamp + "\n" + date + "/" + SERVICE + "/tc3_request\n"
                + sha256Hex(canonicalRequest);
        // The key is derived in a chain: "TC3" plus the secret signs the date, that result signs
        // the service, and that signs tc3_request. The final key then signs the string to sign.
        byte[] secretDate = hmac(("TC3" + secretKey).getBytes(StandardCharsets.UTF_8), date);
        byte[] secretService = hmac(secretDate, SERVICE);
        byte[] secretSigning = hmac(secretService, "tc3_request");
        return hex(hmac(secretSigning, stringToSign));
    }

    public static String date(long timestamp) {
        // A new formatter on each call avoids sharing a SimpleDateFormat between threads. The UTC
        // zone makes the date follow the timestamp, not the device's zone; timestamp 0 gives
        // 1970-01-01 anywhere.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(timestamp * 1000));
    }

    private static byte[] hmac(byte[] key, String message) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(message.getBytes(StandardCharsets.UTF_8));
    }

    private static String sha256Hex(String text) throws GeneralSecurityException {
        return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // Two lowercase hex digits per byte; %02x prints a negative byte as its unsigned
            // value, e.g. -1 gives ff.
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    public static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // It reads in 4096-byte chunks until end of stream and decodes the whole buffer as UTF-8
        // only at the end, so a multibyte character split between chunks stays intact.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
