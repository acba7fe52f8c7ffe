/*
 * Starts the face screens through Screens.start with the extras their callers pass, against one
 * PolicyServerRule listener shared by the whole class. Two tests end at Screens.assertRefused. The
 * comparison test waits for its screen to finish, then reads the listener's log file for the
 * fields the screen posted and the reply it received.
 */
package com.landevio.sdk.ext;

import static com.landevio.mppolicybay.PolicyServerRule.waitFor;
import static com.landevio.sdk.ext.Screens.assertRefused;
import static com.landevio.sdk.ext.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import com.landevio.mppolicybay.PolicyServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FaceScreensTest {

    /**
     * A class rule is started once for all tests; the comparison test reads its port and log file.
     */
    @ClassRule public static final PolicyServerRule server = new PolicyServerRule();

    /** As the person-verify flow starts it; the face-quality engine refuses the licence. */
    @Test
    public void faceQualityStopsAtLicenceRefusal() {
        // savePath here is a file name ending in .jpg, not a directory.
        assertRefused(start(MPFaceQualityDetectActivity.class, new Intent()
                .putExtra("savePath", Environment.getExternalStorageDirectory() + "/Landevio/PersonVerify/FaceQual.jpg")));
    }

    /** Capture mode with a head image path; the multi-face engine refuses the licence. */
    @Test
    public void multiFaceStopsAtLicenceRefusal() {
        assertRefused(start(MPMultiFaceDetectActivity.class, new Intent()
                .putExtra("savePath", Environment.getExternalStorageDirectory() + "/Landevio/APP/MultiFaceDetect/_head.jpg")
                .putExtra("mode_flag", 1)));
    }

    /**
     * The screen posts both photos with its key to the service it is handed; the stand-in has no face engine and
     * answers no score, so the screen reports its own failure and returns similarity 0.
     */
    @Test
    public void faceIdCardComparisonReachesTheServiceItIsHanded() throws Exception {
        Activity a = start(MPFaceIdCardVerifyActivity.class, new Intent()
                .putExtra("facePath", jpeg("face"))
                .putExtra("IdcardPath", jpeg("idcard_front"))
                .putExtra("apikey", "key-8")
                .putExtra("requesturl", "http://127.0.0.1:" + server.port + "/imageRecognition/serviceAlgForFile"));
        // The comparison runs in the background, so the result is only set once the screen is
        // finishing.
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // A delta of 0 makes this an exact match on 0, while the default of -1 would show that the
        // extra was missing.
        assertEquals(0f, shadowOf(a).getResultIntent().getFloatExtra("similarity", -1), 0);
        assertEquals("网络异常，请检测网络是否正常！", ShadowToast.getTextOfLatestToast());
        String log = Files.readString(server.log.toPath());
        // The log is the failure message, so a failing run shows what the listener saw; fields
        // appear in it as name=value.
        assertTrue(log, log.contains("apiKey=key-8") && log.contains("imgFile_1=") && log.contains("serviceType=8"));
        // The logged reply must carry this message text.
        assertTrue(log, log.contains("\"resMsg\":\"未比对人脸\""));
    }

    private static String jpeg(String name) throws IOException {
        // Writes a blank 16 by 16 ARGB bitmap as a JPEG at quality 90 into the cache dir,
        // overwriting any file of the same name, and returns its path.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getPath();
    }
}
