// Small working replacement of the SDK's album helper (not served by any registry): what a pick from
// the album gives.
package com.tencent.could.component.common.ai.clipphoto;

import android.net.Uri;

public interface ClipPhotoEventListener {
    void onSelectUri(Uri uri);

    void onSelectImageBase64(String base64Image);

    void onError(String message);
}
