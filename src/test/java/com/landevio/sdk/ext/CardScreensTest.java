/*
 * Plays both the device and the recognition service for the card screens. Before each test it
 * registers one back camera and mounted storage, and it starts an HTTP listener on a free local
 * port. The listener records every request body and answers one fixed success reply with a spaced
 * 19-digit card number and a bank name. openPreview fires the surface callbacks, frame feeds one
 * preview frame, and waitUntil pumps the main looper until the screen finishes; the shutter is
 * tapped only after the frame. photographBankCard chains these steps, and the verify-step test
 * reuses it to make the photo result it hands back.
 */
package com.landevio.sdk.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landevio.mppolicybay.R;
import com.landevio.mppolicybay.ui.collect.MPCardCaptureActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * The card screens: the SDK bank-card photo (camera frame posted to the recognition service on a
 * local listener), the bank-card real-name step built on it, and the app's card capture. The test
 * plays the device: a back camera, its surface, one NV21 preview frame and the shutter.
 */
@RunWith(RobolectricTestRunner.class)
public class CardScreensTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * Holds all request bodies, decoded as ISO-8859-1 so each byte of the multipart image maps to
     * one char and the text parts stay searchable.
     */
    private final StringBuilder request = new StringBuilder();
    private String url;

    @Before
    public void deviceAndService() throws Exception {
        addBackCamera();
        // Port 0 lets the system pick a free port; the chosen port is read back when url is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/imageRecognition/serviceAlgForFile", ex -> {
            request.append(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            byte[] reply = ("{\"mpRecognition\":{\"resCd\":\"00000\",\"resMsg\":\"识别成功\",\"ocrCnt\":\"1\","
                    + "\"ocrInfoList\":{\"ocrInfo\":{\"ocrResult\":[{\"ucCardNum\":\"6222 0200 1234 5678 901\"},"
                    + "{\"ucBankName\":\"工商银行\"},{\"result\":\"1\"}]}}}}").getBytes(StandardCharsets.UTF_8);
            // The reply length is sent up front, so the body is a fixed-length response that the
            // try block closes.
            ex.sendResponseHeaders(200, reply.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(reply);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/imageRecognition/serviceAlgForFile";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** The device's part: mounted storage and one back camera. */
    static void addBackCamera() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 facing back, so the screens have a back camera to open.
        ShadowCamera.addCameraInfo(0, back);
    }

    /** Opens the preview surface of the screen and returns the camera it started. */
    static Camera openPreview(Activity screen, int surfaceId, Object mpCamera) {
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) screen.findViewById(surfaceId)).getFakeSurfaceHolder();
        // Iterates over a copy, so a callback that registers or removes callbacks while handling
        // surfaceCreated does not disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // After creation, the surface reports its format and a 1080 by 1920 size, as a real
        // surface does after surfaceCreated.
        holder.emitSurfaceChanged(PixelFormat.RGBX_8888, 1080, 1920);
        // Reads the private field mCamera of the screen's camera wrapper, so this name must match
        // that class's field.
        return ReflectionHelpers.getField(mpCamera, "mCamera");
    }

    /** One blank NV21 preview frame of the camera's preview size. */
    static void frame(Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 is a full-size Y plane plus an interleaved VU plane of half that size; a 640 by 480
        // preview needs 640*480*3/2 = 460800 bytes. The frame is all zeros.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms, about ten seconds; each round idles the main looper so work
        // posted back from background threads runs. On time-out it returns quietly, and the
        // caller's next assertion fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the bank-card photo screen with the given intent to its result. */
    private Intent photographBankCard(Intent intent) throws Exception {
        MPBankCardDetectActivity screen = Robolectric.buildActivity(MPBankCardDetectActivity.class, intent).setup().get();
        // The bank-card screen keeps its camera wrapper in mMPCamera.
        frame(openPreview(screen, R.id.sv_bankcarddetect, ReflectionHelpers.getField(screen, "mMPCamera")));
        screen.findViewById(R.id.imgbtn_backcarddetect_takephoto).performClick();
        // Recognition runs off the main thread, so the screen finishes only after the reply has
        // been posted back and handled.
        waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent();
    }

    @Test
    public void bankCardPhotoIsRecognisedByTheServiceAndReturned() throws Exception {
        // Unlike the capture test, this path lies in the app's files dir.
        String savePath = ctx.getFilesDir().getAbsolutePath() + "/SampleVendor/APP/BankcardDetect/";
        // as MPBankCardCompleActivity starts it
        Intent result = photographBankCard(new Intent(ctx, MPBankCardDetectActivity.class)
                .putExtra("devCode", "YOUR_DEV_CODE").putExtra("savePath", savePath)
                .putExtra("apikey", "key-1").putExtra("requesturl", url));

        // A multipart field appears as the header line ending in the field name, a blank line,
        // then the value, hence the two CRLFs.
        assertTrue(request.toString().contains("name=\"apiKey\"\r\n\r\nkey-1"));
        assertTrue(request.toString().contains("name=\"serviceType\"\r\n\r\n2"));
        assertTrue(request.toString().contains("name=\"imgFile\""));
        // cardInfo is a JSON string whose cardnum and bankname come from the reply's ucCardNum and
        // ucBankName, with the spaces kept.
        JSONObject card = new JSONObject(result.getStringExtra("cardInfo"));
        assertEquals("6222 0200 1234 5678 901", card.getString("cardnum"));
        assertEquals("工商银行", card.getString("bankname"));
        assertEquals("00000", card.getString("resCd"));
        assertEquals(0, result.getIntExtra("result", -1));
        assertEquals("识别成功", result.getStringExtra("resMsg"));
        // The cut image is written under savePath and a small copy is written too, and both files
        // must exist.
        String cut = result.getStringExtra("pathBankCard");
        assertTrue(cut.startsWith(savePath) && new File(cut).exists());
        assertTrue(new File(result.getStringExtra("pathBankCardSmall")).exists());
    }

    /** A shutter tap before the first frame takes nothing; coming back to the screen opens the camera again. */
    @Test
    public void bankCardPhotoWaitsForAFrameAndReopensTheCameraOnResume() {
        ActivityController<MPBankCardDetectActivity> ctl = Robolectric.buildActivity(MPBankCardDetectActivity.class,
                new Intent(ctx, MPBankCardDetectActivity.class).putExtra("savePath", ctx.getFilesDir() + "/card/").putExtra("requesturl", url)).setup();
        MPBankCardDetectActivity screen = ctl.get();
        // The preview is opened but no frame is fed, so the shutter tap has no frame to take.
        openPreview(screen, R.id.sv_bankcarddetect, ReflectionHelpers.getField(screen, "mMPCamera"));
        screen.findViewById(R.id.imgbtn_backcarddetect_takephoto).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The looper is idled first, so anything the tap posted has already run.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(screen.isFinishing());
        // A full leave-and-return cycle; after resume the screen must again hold a camera wrapper.
        ctl.pause().stop().restart().start().resume();
        assertNotNull(ReflectionHelpers.getField(screen, "mMPCamera"));
    }

    @Test
    public void bankCardStepReturnsEditedCardAndPhoneOnceAgreed() throws Exception {
        // currentstep 3 selects the third entry, which the step header shows in textStep3.
        String[] steps = {"活体检测", "身份证识别", "银行卡识别"};
        // as MPAbsPersonVerifyActivity starts it
        MPBankCardVerifyAcitivity screen = Robolectric.buildActivity(MPBankCardVerifyAcitivity.class,
                new Intent(ctx, MPBankCardVerifyAcitivity.class).putExtra("savePath", "/unused/")
                        .putExtra("currentstep", 3).putExtra("stepsseq", steps)).setup().get();
        assertEquals("银行卡识别", ((TextView) screen.findViewById(R.id.textStep3)).getText().toString());
        screen.findViewById(R.id.imgTakePic).performClick();
        // The capture button starts the photo screen for a result; its intent is reused so the
        // photo screen gets exactly the extras the step passed.
        Intent detect = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MPBankCardDetectActivity.class.getName(), detect.getComponent().getClassName());
        // the step names no service address; the photo screen's placeholder is replaced by the listener
        Intent photo = photographBankCard(new Intent(detect).putExtra("requesturl", url));
        // The photo screen's result is handed back to the step as if that screen had returned.
        shadowOf(screen).receiveResult(detect, Activity.RESULT_OK, photo);

        LinearLayout boxes = screen.findViewById(R.id.ll_bankcarddetect_result);
        assertEquals(5, boxes.getChildCount()); // 19 digits: 4,4,4,4,3
        assertEquals("工商银行", ((TextView) screen.findViewById(R.id.tvBankName)).getText().toString());
        ((EditText) boxes.getChildAt(4)).setText("902");

        // The last box now reads 902 instead of 901, so the returned number below shows the edit.
        screen.findViewById(R.id.btnSubmit).performClick();
        // Submitting with an empty phone only shows a toast.
        assertEquals("手机号码为空", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.etPhone)).setText("13800138000");
        screen.findViewById(R.id.btnSubmit).performClick();
        assertFalse(screen.isFinishing()); // agreement not ticked
        screen.<android.widget.CheckBox>findViewById(R.id.cbProtocol).setChecked(true);
        screen.findViewById(R.id.btnSubmit).performClick();

        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // "6222020012345678902" is the five boxes joined without spaces, including the edited last
        // group.
        assertEquals("6222020012345678902", new JSONObject(result.getStringExtra("cardInfo")).getString("cardnum"));
        // The photo screen's pathBankCard is passed on under the key pathBankCardCut.
        assertEquals(photo.getStringExtra("pathBankCard"), result.getStringExtra("pathBankCardCut"));
        assertEquals("13800138000", result.getStringExtra("phone"));
    }

    @Test
    public void cardCaptureSavesTheFrameCropAndReturnsItsPath() throws Exception {
        // This path is on external storage, which addBackCamera marked as mounted.
        String savePath = Environment.getExternalStorageDirectory() + "/Landevio/APP/Card/";
        MPCardCaptureActivity screen = Robolectric.buildActivity(MPCardCaptureActivity.class,
                new Intent(ctx, MPCardCaptureActivity.class).putExtra("savePath", savePath)).setup().get();
        // This screen holds its camera directly in mCamera.
        frame(openPreview(screen, R.id.sv_detect, ReflectionHelpers.getField(screen, "mCamera")));
        screen.findViewById(R.id.imgbtn_takephoto).performClick();
        waitUntil(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        String path = shadowOf(screen).getResultIntent().getStringExtra("capturePath");
        // The capture is saved as sample.jpg under savePath, which already ends in a slash.
        assertEquals(savePath + "sample.jpg", path);
        assertTrue(new File(path).exists());
    }
}
