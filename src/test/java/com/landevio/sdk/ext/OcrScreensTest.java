package com.landevio.sdk.ext;

import static com.landevio.sdk.ext.CardScreensTest.addBackCamera;
import static com.landevio.sdk.ext.CardScreensTest.frame;
import static com.landevio.sdk.ext.CardScreensTest.openPreview;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;

import com.landevio.mppolicybay.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The scanning screens: plate, VIN and driving-licence OCR run vendor engines behind bound services
 * (manifest entries, bound for real here), document quality a native engine. Every licence is
 * refused, so the service-backed screens keep scanning with no result and the native one closes.
 */
@RunWith(RobolectricTestRunner.class)
public class OcrScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void device() {
        addBackCamera();
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @After
    public void unbindReal() {
        System.clearProperty("robolectric.bindRealServices");
    }

    /** Starts the screen, opens its preview and hands it two frames, the services bound between them. */
    private <T extends Activity> T scan(Class<T> type, Intent extras, int surfaceId) {
        T screen = Robolectric.buildActivity(type, extras.setClass(app, type)).setup().get();
        Camera camera = openPreview(screen, surfaceId, ReflectionHelpers.getField(screen, "mMPCamera"));
        shadowOf(Looper.getMainLooper()).idle();
        frame(camera);
        shadowOf(Looper.getMainLooper()).idle();
        frame(camera);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static void assertStillScanning(Activity screen) {
        assertFalse(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void plateOcrKeepsScanningBehindRefusedEngine() {
        String savePath = Environment.getExternalStorageDirectory() + "/Landevio/APP/CarNum/";
        MPCarNumOcrActivity screen = scan(MPCarNumOcrActivity.class, new Intent().putExtra("modeflag", false)
                .putExtra("devcode", "YOUR_DEV_CODE").putExtra("savepath", savePath), R.id.surfaceViwe_video);
        assertStillScanning(screen);
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void vinOcrKeepsScanningBehindRefusedEngine() {
        MPVinDetectActivity screen = scan(MPVinDetectActivity.class, new Intent().putExtra("devCode", "YOUR_DEV_CODE")
                .putExtra("savePath", Environment.getExternalStorageDirectory() + "/Landevio/APP/VinDetect/"),
                R.id.svVinDetect);
        assertStillScanning(screen);
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void drivingLicenceOcrKeepsScanningAfterRefusedAuthorisation() {
        MPDrivingLicenceOcrActivity screen = scan(MPDrivingLicenceOcrActivity.class, new Intent()
                .putExtra("devCode", "YOUR_DEV_CODE")
                .putExtra("savepath", Environment.getExternalStorageDirectory() + "/Landevio/APP/DrivingLicence/card.jpg"),
                R.id.recog_surface_view);
        assertStillScanning(screen);
        // authorisation service bound, asked, refused and let go; recognition service still bound
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void documentQualityStopsAtLicenceRefusal() {
        Screens.assertRefused(Robolectric.buildActivity(MPDocQualActivity.class,
                new Intent(app, MPDocQualActivity.class).putExtra("savePath",
                        Environment.getExternalStorageDirectory() + "/Landevio/APP/DocQual/doc.jpg")).setup().get());
    }
}
