/*
 * Drives the ocr camera screen end to end under Robolectric. UniHost opens the screen with JSON
 * options. Camera frames, taps and looper time are fed in, and the test waits for the replies that
 * JS would receive. Each scan starts an OcrApiServer built with a secret id and key, and points
 * BestImageRequest at it through the endpoint property. The @After method stops the server and
 * clears the property. The cases cover the shutter, auto detection, the timeout dialog, the album
 * and clipping, screen options, and failures.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.net.Uri;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.ocr.sdk.base.R;
import com.tencent.ocr.sdk.clip.ClipImageActivity;
import com.tencent.ocr.sdk.fragment.OcrDetectFragment;
import com.tencent.ocr.sdk.net.BestImageRequest;

import ocrapi.OcrApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * The camera screen that ocr opens, from the shot or the album to the reply JS gets, against the
 * cloud OCR API's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OcrScreenTest {
    private final UniHost host = new UniHost();
    private final byte[] cardJpeg = OcrModuleFilesTest.noiseJpeg(640, 400);
    private final Bitmap card = BitmapFactory.decodeByteArray(cardJpeg, 0, cardJpeg.length);
    private OcrApiServer server;

    /**
     * The client always signs with secretKey "key" from the options, while serverKey sets what the
     * server checks, so any other serverKey forces a signature failure. options is a JSON fragment
     * spliced into the object after the credentials.
     */
    private OcrDetectFragment scan(String serverKey, String options) throws Exception {
        server = new OcrApiServer("AKIDtest", serverKey);
        System.setProperty(BestImageRequest.ENDPOINT_PROPERTY, server.endpoint());
        return host.scan(JSON.parseObject("{\"secretId\":\"AKIDtest\",\"secretKey\":\"key\"," + options + "}"));
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
        // Clearing the property keeps one test's local endpoint from reaching later tests.
        System.clearProperty(BestImageRequest.ENDPOINT_PROPERTY);
    }

    @Test
    public void theShutterSendsOneImageOfTheFrameAndJsGetsTheResponse() throws Exception {
        OcrDetectFragment screen = scan("key", "\"ocrType\":\"driverCardBack\",\"modeType\":1");
        assertEquals(View.VISIBLE, screen.takePhotoButton.getVisibility());
        screen.takePhotoButton.performClick();
        // The reply's Width and Height below must equal the mask's preview rect, so the image sent
        // is the frame fed after the tap, cut to the card frame.
        UniHost.feedFrame(screen, card);
        // Paused and resumed while the reply is awaited, the camera stays closed.
        screen.onPause();
        screen.onResume();
        JSONObject reply = host.awaitReply(1);
        Rect frame = screen.cameraMaskView.getPreViewRect();
        assertEquals(1, reply.getIntValue("code"));
        JSONObject response = reply.getJSONObject("result");
        // driverCardBack has to come out as action DriverLicenseOCR with CardSide BACK.
        assertEquals("DriverLicenseOCR", response.getString("Action"));
        assertEquals("BACK", response.getString("CardSide"));
        assertEquals(frame.width(), response.getIntValue("Width"));
        assertEquals(frame.height(), response.getIntValue("Height"));
        // After the reply the camera must be closed and the activity finishing.
        assertNull(screen.cameraHolder.getCurrentCamera());
        assertTrue(screen.getActivity().isFinishing());
        // The sleep leaves time for a second reply to arrive; still having one reply shows the
        // shot was answered only once.
        Thread.sleep(200);
        assertEquals(1, host.replies.size());
    }

    @Test
    public void aWrongSecretKeyRepliesTheAuthFailure() throws Exception {
        OcrDetectFragment screen = scan("another-key", "\"modeType\":1");
        screen.takePhotoButton.performClick();
        UniHost.feedFrame(screen, card);
        JSONObject reply = host.awaitReply(1);
        assertEquals(-1, reply.getIntValue("code"));
        // errorCode must carry the error code from the API's response.
        assertEquals("AuthFailure.SignatureFailure", reply.getString("errorCode"));
    }

    @Test
    public void anImageThatCannotBeCompressedEndsWithAnInnerError() throws Exception {
        OcrDetectFragment screen = scan("key", "\"modeType\":1");
        // Sixteen bytes are far fewer than a 64x64 NV21 frame needs (64*64*3/2 = 6144), so
        // compression fails, and that must end in an inner error reply.
        screen.compressAndSendYuv(new YuvImage(new byte[16], ImageFormat.NV21, 64, 64, null));
        JSONObject reply = host.awaitReply(1);
        assertEquals("OcrSdk.InnerOcrError", reply.getString("errorCode"));
    }

    @Test
    public void theFlashTogglesAndBackRepliesCancel() throws Exception {
        OcrDetectFragment screen = scan("key", "\"modeType\":1,\"albumEnable\":true");
        screen.flashButton.performClick();
        assertEquals("on", screen.cameraHolder.getCurrentCamera().getParameters().getFlashMode());
        screen.flashButton.performClick();
        assertEquals("off", screen.cameraHolder.getCurrentCamera().getParameters().getFlashMode());
        // The album turns a flash that is off off again: the next tap turns it on.
        screen.albumButton.performClick();
        screen.flashButton.performClick();
        assertEquals("on", screen.cameraHolder.getCurrentCamera().getParameters().getFlashMode());
        // Back must reply a cancel with this errorCode and message and finish the activity.
        screen.backButton.performClick();
        JSONObject reply = host.awaitReply(1);
        assertEquals(-1, reply.getIntValue("code"));
        assertEquals("OcrSdk.UserCancelOcr", reply.getString("errorCode"));
        assertEquals("用户取消识别", reply.getString("msg"));
        assertTrue(screen.getActivity().isFinishing());
    }

    @Test
    public void theOptionsReachTheScreen() throws Exception {
        // Each option maps to one view or colour checked below: "#FF0000" must become Color.RED,
        // and isHorizontal must give landscape. With flashEnable false, no albumEnable and no
        // modeType, the flash, album and shutter buttons are all hidden.
        OcrDetectFragment screen = scan("key", "\"navTitle\":\"扫描\",\"showTitleBar\":false,\"flashEnable\":false,"
                + "\"showTips\":false,\"themeColor\":\"#FF0000\",\"cardSuccessColor\":\"#00FF00\","
                + "\"hintTextSuccessColor\":\"#0000FF\",\"isHorizontal\":true");
        assertEquals("扫描", screen.titleText.getText().toString());
        assertEquals(View.GONE, screen.titleBar.getVisibility());
        assertEquals(View.GONE, screen.albumButton.getVisibility());
        assertEquals(View.GONE, screen.flashButton.getVisibility());
        assertEquals(View.GONE, screen.detectTipsView.getVisibility());
        assertEquals(View.GONE, screen.takePhotoButton.getVisibility());
        assertEquals(Color.RED, screen.cameraMaskView.frameColor);
        assertEquals(Color.GREEN, screen.cameraMaskView.successFrameColor);
        assertEquals(Color.BLUE, screen.successRemindTextColor);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getActivity().getRequestedOrientation());
        assertFalse(screen.getActivity().getActionBar().isShowing());
    }

    @Test
    public void theAutoPathSendsOneImageWithoutATap() throws Exception {
        OcrDetectFragment screen = scan("key", "\"ocrType\":\"bankCard\"");
        // Feeds at most 10 frames and stops as soon as the camera closes; the auto path must close
        // it after the third frame, with no tap at all.
        int frames = 0;
        while (frames < 10 && screen.cameraHolder.getCurrentCamera() != null) {
            UniHost.feedFrame(screen, card);
            frames++;
        }
        assertEquals(3, frames);
        JSONObject reply = host.awaitReply(1);
        assertEquals("BankCardOCR", reply.getJSONObject("result").getString("Action"));
    }

    @Test
    public void theTimeoutOffersTheSwitchToManual() throws Exception {
        OcrDetectFragment screen = scan("key", "\"autoTimeOut\":5,\"autoTimeOutHintText\":\"找不到卡片\"");
        // Idling the main looper 6 seconds must be enough for autoTimeOut 5 to fire and show the
        // dialog with the configured hint.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("找不到卡片", shadowOf(dialog).getMessage().toString());
        // Keep waiting: detection starts again, and times out again.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        UniHost.idle();
        // The timeout flag must be cleared once waiting resumes, before the second timeout.
        assertFalse(screen.isAutoDetectTimeout);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button switches to manual. The shutter then shows and detection no longer
        // sends on its own, so four frames leave the camera open and no reply.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UniHost.idle();
        assertEquals(View.VISIBLE, screen.takePhotoButton.getVisibility());
        for (int i = 0; i < 4; i++) {
            UniHost.feedFrame(screen, card);
        }
        assertNotNull(screen.cameraHolder.getCurrentCamera());
        assertTrue(host.replies.isEmpty());
    }

    /**
     * Writes the image to a temporary JPEG, answers the album's ACTION_PICK with its file URI, and
     * returns the ClipImageActivity that the screen starts next.
     */
    private ClipImageActivity pickFromAlbum(OcrDetectFragment screen, Bitmap image) throws Exception {
        File file = File.createTempFile("album", ".jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        screen.albumButton.performClick();
        Intent pick = shadowOf(screen.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen.getActivity()).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        UniHost.idle();
        return UniHost.startNext(screen.getActivity(), ClipImageActivity.class);
    }

    @Test
    public void anAlbumImageIsClippedAndSent() throws Exception {
        OcrDetectFragment screen = scan("key", "\"albumEnable\":true");
        // The 500x400 album image must come back as a 400x320 image, 0.8 of each side.
        pickFromAlbum(screen, Bitmap.createScaledBitmap(card, 500, 400, true)).findViewById(R.id.txy_clip_confirm).performClick();
        JSONObject reply = host.awaitReply(1);
        assertEquals(1, reply.getIntValue("code"));
        assertEquals(400, reply.getJSONObject("result").getIntValue("Width"));
        assertEquals(320, reply.getJSONObject("result").getIntValue("Height"));
    }

    @Test
    public void aCancelledClipSendsNothing() throws Exception {
        OcrDetectFragment screen = scan("key", "\"albumEnable\":true");
        ClipImageActivity clip = pickFromAlbum(screen, card);
        clip.findViewById(R.id.txy_clip_cancel).performClick();
        UniHost.idle();
        assertTrue(clip.isFinishing());
        // A cancelled clip must close the clip screen and show the cancel toast.
        assertEquals("已取消裁剪", ShadowToast.getTextOfLatestToast());
        // The sleep and idle give any stray request time to reply; none must arrive, and the
        // camera screen must stay open.
        Thread.sleep(200);
        UniHost.idle();
        assertTrue(host.replies.isEmpty());
        assertFalse(screen.getActivity().isFinishing());
    }
}
