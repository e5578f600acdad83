import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.ValueFilter;
import com.talvorix.uniplugin_txocr.OCRModule;
import com.tencent.ocr.sdk.activity.OcrDetectActivity;
import com.tencent.ocr.sdk.base.R;
import com.tencent.ocr.sdk.fragment.OcrDetectFragment;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host's part, and no more, under Robolectric: the uni-app page that holds OCRModule and the JS
 * callback that prints each reply; the user who answers the permission prompt; the system that
 * starts an Activity; the display that makes the preview available; the camera that gives frames.
 */
public class UniHost {
    /**
     * A plain Activity that is already resumed. OCRModule reaches it through the instance set in
     * the constructor.
     */
    public final Activity page = Robolectric.buildActivity(Activity.class).setup().get();
    public final OCRModule module = new OCRModule();
    /**
     * Copy-on-write, because replies may arrive from the recognition thread while the test thread
     * reads the list.
     */
    public final List<JSONObject> replies = new CopyOnWriteArrayList<>();
    public final UniJSCallback callback = new UniJSCallback() {
        @Override
        public void invoke(Object data) {
            record(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            record(data);
        }
    };

    public UniHost() {
        module.mWXSDKInstance = new UniSDKInstance(page);
    }

    private void record(Object data) {
        // A long string (a base64) is shortened in the print, so that every other key shows whole.
        ValueFilter shorten = (object, key, value) -> value instanceof String && ((String) value).length() > 300
                ? ((String) value).substring(0, 300) + "..." : value;
        System.out.println("JS callback <- " + JSON.toJSONString(data, shorten));
        // The stored copy is reparsed from JSON, so a reply's keys read the same whatever type
        // data had.
        replies.add(JSON.parseObject(JSON.toJSONString(data)));
    }

    /** The user's answer to the permission prompt; never: "don't ask again" with a refusal. */
    public void answerPermissions(boolean grant, boolean never) {
        idle();
        // This consumes the pending request, so each call answers one prompt. If no request is
        // pending, request is null and the call throws.
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            // 0 and -1 are PackageManager's PERMISSION_GRANTED and PERMISSION_DENIED.
            results[i] = grant ? 0 : -1;
            // The rationale flag is true only after a plain refusal and false after never or a
            // grant, which is how "don't ask again" can be told apart.
            shadowOf(page.getPackageManager()).setShouldShowRequestPermissionRationale(names[i], !grant && !never);
        }
        if (grant) {
            // Also granted in the application, so later permission checks agree with this answer.
            shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // The extras match the shape of what the system's permission screen returns for the
        // request intent.
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, answer);
        idle();
    }

    /** Starts the Activity that was asked for last, as the system does. */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // setup() runs create, start and resume, so the returned activity is already shown.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public OcrDetectFragment openScreen() {
        OcrDetectActivity screen = startNext(page, OcrDetectActivity.class);
        OcrDetectFragment fragment = (OcrDetectFragment) screen.getFragmentManager().findFragmentById(R.id.txy_ocr_container);
        // Makes the preview surface available at 1080x1920, as a display would; the idle after it
        // runs whatever that step posted.
        fragment.surfaceListener.onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        idle();
        return fragment;
    }

    /** ocr with the options, the permissions granted and the screen shown. */
    public OcrDetectFragment scan(JSONObject options) {
        module.ocr(options, callback);
        answerPermissions(true, false);
        return openScreen();
    }

    /** A camera frame: the image scaled to the preview size, as NV21. */
    public static void feedFrame(OcrDetectFragment fragment, Bitmap image) {
        android.hardware.Camera camera = fragment.cameraHolder.getCurrentCamera();
        android.hardware.Camera.Size size = fragment.cameraHolder.getCameraSize();
        // The frame is scaled to the camera's preview size, so the NV21 length matches that size.
        shadowOf(camera).invokePreviewCallback(nv21(Bitmap.createScaledBitmap(image, size.width, size.height, true)));
        idle();
    }

    private static byte[] nv21(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        // The Y plane takes width*height bytes, followed by VU pairs at half resolution, so 1.5
        // bytes per pixel: a 4x2 image gives 12 bytes.
        byte[] out = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                // + binds tighter than >>, so the whole sum is shifted. For white (255,255,255):
                // (220*255+128)>>8 = 219, plus 16 gives 235.
                out[y * width + x] = (byte) ((66 * r + 129 * g + 25 * b + 128 >> 8) + 16);
                // One chroma pair per 2x2 block, taken from the block's top-left pixel.
                if ((y & 1) == 0 && (x & 1) == 0) {
                    // Each row of the VU plane is width bytes long. x is even here, so the pairs
                    // never overlap.
                    int uv = width * height + (y / 2) * width + x;
                    // V comes first and U second, which is NV21's order.
                    out[uv] = (byte) ((112 * r - 94 * g - 18 * b + 128 >> 8) + 128);
                    out[uv + 1] = (byte) ((-38 * r - 74 * g + 112 * b + 128 >> 8) + 128);
                }
            }
        }
        return out;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until JS has had count replies, the recognition request running on its own thread. */
    public JSONObject awaitReply(int count) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 s. The main looper is idled each round so that
        // posted callbacks run.
        for (int i = 0; i < 500 && replies.size() < count; i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
        // count is 1-based; the result is null when fewer than count replies came.
        return replies.size() >= count ? replies.get(count - 1) : null;
    }
}
