/*
 * Drives OCRModule under Robolectric the way a JS page would, and prints what the module sends
 * back. It reads an image file, a job name, option JSON and a user action from system properties.
 * The base64ToFile and compressBase64Image jobs call the module once and return at once. Any other
 * job runs ocr against a local OcrApiServer whose endpoint is published through a system property.
 * It then uses UniHost to walk through the permission prompt, the camera screen and the chosen
 * action, and waits for one reply. The finally block stops the server and clears the property, so
 * a later run in the same JVM starts without them.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.ocr.sdk.clip.ClipImageActivity;
import com.tencent.ocr.sdk.fragment.OcrDetectFragment;
import com.tencent.ocr.sdk.net.BestImageRequest;

import ocrapi.OcrApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The README's example: a uni-app page calls OCRModule's JS methods with an image and options from
 * the command line (see README.md), and prints each reply that reaches its callback.
 */
@RunWith(RobolectricTestRunner.class)
public class OcrModuleExample {

    @Test
    public void run() throws Exception {
        // Defaults apply when a property is absent: photo.jpg relative to the working directory,
        // job "ocr", options "{}" and, further down, action "shot".
        File imageFile = new File(System.getProperty("example.image", "photo.jpg"));
        byte[] image = Files.readAllBytes(imageFile.toPath());
        // NO_WRAP yields a single line with no line breaks, which is the form the module's base64
        // option gets here.
        String base64 = Base64.encodeToString(image, Base64.NO_WRAP);
        String job = System.getProperty("example.job", "ocr");
        JSONObject options = JSON.parseObject(System.getProperty("example.options", "{}"));
        UniHost host = new UniHost();

        // Both file jobs need only the base64 in the options, put over any base64 the options
        // already held, and need no server or permission.
        if (job.equals("base64ToFile") || job.equals("compressBase64Image")) {
            options.put("base64", base64);
            if (job.equals("base64ToFile")) {
                host.module.base64ToFile(options, host.callback);
                // Expects the module to have answered inside the call; the path is read from the
                // first reply's result key.
                String path = host.replies.get(0).getString("result");
                // Prints true only when the written file holds exactly the image file's bytes,
                // proving the base64 round trip; a null result prints false.
                System.out.println("file holds the decoded bytes: "
                        + (path != null && java.util.Arrays.equals(image, Files.readAllBytes(new File(path).toPath()))));
            } else {
                host.module.compressBase64Image(options, host.callback);
            }
            return;
        }

        // The cloud OCR API's stand-in, with the key it was given (a wrong one: -Dexample.serverKey).
        OcrApiServer server = new OcrApiServer(options.getString("secretId"),
                System.getProperty("example.serverKey", options.getString("secretKey")));
        // Set before ocr so that the recognition request made later reads this server's endpoint.
        System.setProperty(BestImageRequest.ENDPOINT_PROPERTY, server.endpoint());
        try {
            host.module.ocr(options, host.callback);
            // A reply right after ocr means ocr answered before the permission prompt was
            // answered, so the run ends with that reply printed.
            if (!host.replies.isEmpty()) {
                return;
            }
            String action = System.getProperty("example.action", "shot");
            // Only the action "refuse" denies; every other action grants. never is false, so a
            // denial still leaves the rationale to be shown again.
            host.answerPermissions(!action.equals("refuse"), false);
            if (!host.replies.isEmpty()) { // refused, or an option that ocr refused after the grant
                return;
            }
            // openScreen starts the Activity that ocr asked for and makes the preview surface
            // available, so the camera and the buttons exist from here on.
            OcrDetectFragment screen = host.openScreen();
            System.out.println("screen: title \"" + screen.titleText.getText() + "\", shutter "
                    + visible(screen.takePhotoButton) + ", album " + visible(screen.albumButton)
                    + ", flash " + visible(screen.flashButton));
            Bitmap frame = BitmapFactory.decodeByteArray(image, 0, image.length);
            // shot presses the shutter and then gives one frame; auto feeds frames; timeout lets
            // the auto timeout pass; album picks the image file and confirms the clip; flash
            // presses the flash button twice; any other action presses back.
            switch (action) {
                case "shot":
                    screen.takePhotoButton.performClick();
                    UniHost.feedFrame(screen, frame);
                    break;
                case "auto":
                    // A null current camera ends the loop, so it stops after the frame that made
                    // the screen release its camera, or after 10 frames.
                    for (int i = 0; i < 10 && screen.cameraHolder.getCurrentCamera() != null; i++) {
                        UniHost.feedFrame(screen, frame);
                    }
                    break;
                case "timeout":
                    // Advances the main looper one second past autoTimeOut (0 when the option is
                    // absent), so the timeout dialog exists before it is fetched.
                    ShadowLooper.idleMainLooper(options.getIntValue("autoTimeOut") + 1, java.util.concurrent.TimeUnit.SECONDS);
                    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
                    System.out.println("dialog: " + shadowOf(dialog).getMessage());
                    // The positive button is the switch button; the shutter's visibility
                    // afterwards shows whether the switch took effect. This case returns without
                    // waiting for a reply.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    UniHost.idle();
                    System.out.println("after the switch: shutter " + visible(screen.takePhotoButton));
                    return;
                case "album":
                    screen.albumButton.performClick();
                    // The album press starts an activity for a result; answering it with the image
                    // file's Uri plays the user's choice in the gallery.
                    Intent pick = shadowOf(screen.getActivity()).getNextStartedActivityForResult().intent;
                    shadowOf(screen.getActivity()).receiveResult(pick, android.app.Activity.RESULT_OK,
                            new Intent().setData(Uri.fromFile(imageFile)));
                    UniHost.idle();
                    // That result makes the screen ask for the clip screen; starting it and
                    // pressing confirm sends the cropped image on.
                    UniHost.startNext(screen.getActivity(), ClipImageActivity.class)
                            .findViewById(com.tencent.ocr.sdk.base.R.id.txy_clip_confirm).performClick();
                    break;
                case "flash":
                    for (int i = 0; i < 2; i++) {
                        screen.flashButton.performClick();
                        // One line per press shows the flash mode the button moved the camera to;
                        // this case also returns without waiting for a reply.
                        System.out.println("flash mode: " + screen.cameraHolder.getCurrentCamera().getParameters().getFlashMode());
                    }
                    return;
                default:
                    screen.backButton.performClick();
                    break;
            }
            // Waits up to about 10 s (500 rounds of 20 ms) for the first reply, because the
            // recognition request runs on its own thread.
            host.awaitReply(1);
        } finally {
            // Runs on every way out of the try, including the early returns.
            server.stop();
            System.clearProperty(BestImageRequest.ENDPOINT_PROPERTY);
        }
    }

    /**
     * INVISIBLE is printed as gone as well; only VISIBLE prints shown.
     */
    private static String visible(android.view.View view) {
        return view.getVisibility() == android.view.View.VISIBLE ? "shown" : "gone";
    }
}
