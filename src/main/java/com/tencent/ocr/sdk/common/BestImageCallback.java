package com.tencent.ocr.sdk.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the outcome of a recognition request to the kit's callback: a Response with an Error is an
 * error, any other Response a success.
 */
public class BestImageCallback {
    private final OcrSDKKitCallback kitCallback;
    private final String base64Image;

    public BestImageCallback(OcrSDKKitCallback kitCallback, String base64Image) {
        this.kitCallback = kitCallback;
        this.base64Image = base64Image;
    }

    /**
     * The body must be a JSON object holding a Response object. Anything else, including a missing
     * Response, ends in onFailure with OcrSdk.ResponseError.
     */
    public void onResponse(String body) {
        try {
            JSONObject response = new JSONObject(body).getJSONObject("Response");
            JSONObject error = response.optJSONObject("Error");
            if (error != null) {
                kitCallback.onError(error.optString("Code"), error.optString("Message"));
            } else {
                // A success carries only the Response object, without its wrapper, together with
                // the image that was sent.
                kitCallback.onSuccess(response.toString(), base64Image);
            }
        } catch (JSONException e) {
            onFailure("OcrSdk.ResponseError", "bad response: " + e.getMessage());
        }
    }

    public void onFailure(String errorCode, String message) {
        kitCallback.onError(errorCode, message);
    }
}
