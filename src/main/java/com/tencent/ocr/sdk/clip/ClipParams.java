package com.tencent.ocr.sdk.clip;

import android.net.Uri;

/**
 * What the clip screen clips: the image's bytes, or in file mode its Uri, and whom it reports to.
 */
public class ClipParams {
    public volatile ClipCallback clipCallback;
    public volatile boolean fileMode;
    public volatile byte[] imageBytes;
    public volatile Uri imageUri;

    /**
     * There is one shared instance, so a second clip before release() overwrites the first clip's
     * image and callback.
     */
    public static class Holder {
        public static final ClipParams INSTANCE = new ClipParams();
    }

    /**
     * Clears the callback too, so a later clip screen without new params reports to nobody.
     */
    public void release() {
        clipCallback = null;
        fileMode = false;
        imageBytes = null;
        imageUri = null;
    }
}
