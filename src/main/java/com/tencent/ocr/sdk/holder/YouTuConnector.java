package com.tencent.ocr.sdk.holder;

/**
 * The SDK's link to the detection framework: the auth info it hands on.
 */
public class YouTuConnector {
    /**
     * Final: the same AuthInfo lasts as long as the connector, and its token is set in place.
     */
    public final AuthInfo authInfo = new AuthInfo();

    public static class AuthInfo {
        public String authToken;
    }
}
