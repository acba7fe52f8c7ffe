/*
 * Before each test, external storage is marked mounted and CameraApp.shareTempRoot is called;
 * start sets the screen class on the caller's intent and runs it through setup. Most tests end at
 * Screens.assertRefused. The remote test takes each card side through the second entry of the
 * source dialog, writes a 640 by 400 JPEG through CameraApp.photo for the camera intent, and waits
 * for each read to finish. Its listener answers front or back fields depending on whether the body
 * names id_card_reverse.jpg.
 */
package com.landevio.sdk.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.landevio.mppolicybay.CameraApp;
import com.landevio.mppolicybay.R;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * The ID-card screens, each started with the extras its callers pass. Each drives a native engine
 * (ID-card quality, type 5, or ID-card OCR, type 6) whose licence the stand-in refuses, so each ends
 * at the refusal: the toast and RESULT_CANCELED with no data. Only the multi-source screen's remote
 * mode gets past it, reading the photos through the recognition service on a local listener.
 */
@RunWith(RobolectricTestRunner.class)
public class IdCardScreensTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final String savePath = Environment.getExternalStorageDirectory() + "/PersonVerify/idcard1/";
    /**
     * Step names passed together with currentstep 2, which points at the second entry.
     */
    private final String[] steps = {"活体检测", "身份证识别", "银行卡识别"};

    @Before
    public void storage() throws ReflectiveOperationException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CameraApp.shareTempRoot();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass changes the passed intent in place, and setup runs create, start and resume.
        return Robolectric.buildActivity(type, intent.setClass(ctx, type)).setup().get();
    }

    @Test
    public void idCardOcrStopsAtLicenceRefusal() {
        // as MPAbsPersonVerifyActivity starts it
        Screens.assertRefused(start(MPIDCardOCRActivity.class, new Intent().putExtra("saveflag", 1)
                .putExtra("savepath", savePath).putExtra("currentstep", 2).putExtra("stepsseq", steps)));
    }

    @Test
    public void guidedIdCardOcrStopsAtLicenceRefusal() {
        // as PersonVerifyActivity starts it
        Screens.assertRefused(start(MPIdCardGuidOcrActivity.class, new Intent().putExtra("saveflag", 1)
                .putExtra("savepath", savePath).putExtra("currentstep", 2).putExtra("stepsseq", steps)));
    }

    @Test
    public void multiSourceIdCardOcrStopsAtLicenceRefusal() {
        // Without remoteflag the screen relies on its local engine, so it stops at the refusal
        // like the other screens.
        Screens.assertRefused(start(MPIDCardMulOCRActivity.class, new Intent().putExtra("savepath", savePath)
                .putExtra("albumflag", true).putExtra("ocrflag", 2)));
    }

    @Test
    public void multiSourceIdCardOcrReadsSystemCameraPhotosThroughRemoteService() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        StringBuilder requests = new StringBuilder();
        server.createContext("/ocr", ex -> {
            // ISO-8859-1 keeps one char per byte, so the multipart file name stays searchable
            // beside the binary image.
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            requests.append(body);
            // The uploaded file name tells the sides apart: the reverse gets issuing authority and
            // validity, and any other upload gets name, number and sex.
            String fields = body.contains("id_card_reverse.jpg")
                    ? "{\"ucIssueUint\":\"某市公安局\"},{\"ucValidDate\":\"2020.01.01-2040.01.01\"}"
                    : "{\"ucName\":\"张三\"},{\"ucNumber\":\"110101199001011234\"},{\"ucSex\":\"男\"}";
            byte[] reply = ("{\"mpRecognition\":{\"resCd\":\"00000\",\"ocrInfoList\":{\"ocrInfo\":{\"ocrResult\":["
                    + fields + "]}}}}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, reply.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(reply);
            }
        });
        server.start();
        MPIDCardMulOCRActivity screen = start(MPIDCardMulOCRActivity.class, new Intent().putExtra("savepath", savePath)
                .putExtra("albumflag", true).putExtra("remoteflag", true).putExtra("apikey", "key-2")
                .putExtra("requesturl", "http://127.0.0.1:" + server.getAddress().getPort() + "/ocr"));
        // The listener is stopped in finally, so a failed step does not leave it bound.
        try {
            for (int side : new int[] {R.id.img_btn_card_front, R.id.img_btn_card_reverse}) {
                screen.findViewById(side).performClick();
                // Picks position 1 of the source dialog's list, with no view passed.
                ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1); // 系统相机
                Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
                assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
                // the device's camera app writes its photo where it was asked to
                try (OutputStream out = CameraApp.photo(camera)) {
                    ImageIO.write(new BufferedImage(640, 400, BufferedImage.TYPE_INT_RGB), "jpg", out);
                }
                // No data intent comes back, so the screen must read the photo from the location
                // it put in the camera intent.
                shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
                // the quality engine refuses its licence, so the photo goes to the service unchecked
                CardScreensTest.waitUntil(() -> !(Boolean) ReflectionHelpers.getField(screen, "mOcrRunning"));
            }
        } finally {
            server.stop(0);
        }

        // Each posted side carries serviceType 3 and the key from the extras.
        assertTrue(requests.toString().contains("name=\"serviceType\"\r\n\r\n3"));
        assertTrue(requests.toString().contains("name=\"apiKey\"\r\n\r\nkey-2"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // cardmsg holds idcard_info with front_info and back_info, whose name, id_number and
        // valid_until come from the listener's ucName, ucNumber and ucValidDate.
        JSONObject card = new JSONObject(shadowOf(screen).getResultIntent().getStringExtra("cardmsg"))
                .getJSONObject("idcard_info");
        assertEquals("张三", card.getJSONObject("front_info").getString("name"));
        assertEquals("110101199001011234", card.getJSONObject("front_info").getString("id_number"));
        assertEquals("2020.01.01-2040.01.01", card.getJSONObject("back_info").getString("valid_until"));
    }

    @Test
    public void qualityAndOcrScreenStopsAtLicenceRefusal() {
        Screens.assertRefused(start(MPIDCardQualAndOCRDetectActivity.class, new Intent().putExtra("cardflag", -1)
                .putExtra("savepath", savePath).putExtra("saveflag", 1)));
    }

    @Test
    public void bothSidesCaptureHandsOnToCaptureScreenWhichStopsAtRefusal() {
        MPIDCardQualActivity screen = start(MPIDCardQualActivity.class, new Intent().putExtra("savepath", savePath)
                .putExtra("modeflag", 1).putExtra("saveflag", 0));
        int front = R.id.img_btn_card_front;
        screen.findViewById(front).performClick();

        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MPIDCardQualDetectActivity.class.getName(), capture.getComponent().getClassName());
        // Each default differs from the expected value, so a missing extra fails the check rather
        // than passing by chance.
        assertEquals(1, capture.getIntExtra("cardflag", 0));
        assertEquals(1, capture.getIntExtra("modeflag", 0));
        assertEquals(0, capture.getIntExtra("saveflag", 1));
        assertEquals(savePath, capture.getStringExtra("savepath"));

        // The capture screen runs with exactly the intent the two-side screen built.
        MPIDCardQualDetectActivity capturing = start(MPIDCardQualDetectActivity.class, capture);
        Screens.assertRefused(capturing);
        // The result code the refused capture screen set is relayed back to the two-side screen
        // with no data.
        shadowOf(screen).receiveResult(capture, shadowOf(capturing).getResultCode(), null);
        // After a refused capture, the front button stays visible and the two-side screen stays
        // open.
        assertEquals(View.VISIBLE, screen.findViewById(front).getVisibility());
        assertFalse(screen.isFinishing());
    }
}
