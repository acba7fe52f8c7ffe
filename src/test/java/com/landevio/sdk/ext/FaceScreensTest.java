package com.landevio.sdk.ext;

import static com.landevio.sdk.ext.Screens.assertRefused;
import static com.landevio.sdk.ext.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FaceScreensTest {

    /** As the person-verify flow starts it; the face-quality engine refuses the licence. */
    @Test
    public void faceQualityStopsAtLicenceRefusal() {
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
     * The screen posts both photos to its recognition service; a local listener, reached as the
     * HTTP proxy, answers a score, which comes back as "similarity".
     */
    @Test
    public void faceIdCardComparisonReturnsTheServiceScore() throws Exception {
        final StringBuilder body = new StringBuilder();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/imageRecognition/serviceAlgForFile", ex -> {
            body.append(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            byte[] reply = ("{\"mpRecognition\":{\"resCd\":\"00000\",\"ocrInfoList\":{\"ocrInfo\":"
                    + "{\"ocrResult\":[{\"ucScore\":\"0.91\"}]}}}}").getBytes();
            ex.sendResponseHeaders(200, reply.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(reply); }
        });
        server.start();
        final Proxy proxy = new Proxy(Proxy.Type.HTTP, server.getAddress());
        ProxySelector old = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) { return Collections.singletonList(proxy); }
            public void connectFailed(URI uri, SocketAddress sa, IOException e) { }
        });
        try {
            Activity a = start(MPFaceIdCardVerifyActivity.class, new Intent()
                    .putExtra("facePath", jpeg("face"))
                    .putExtra("IdcardPath", jpeg("idcard_front")));
            for (int i = 0; i < 500 && !a.isFinishing(); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
            assertEquals(0.91f, shadowOf(a).getResultIntent().getFloatExtra("similarity", -1), 1e-6);
            assertTrue(body.toString().contains("name=\"serviceType\"\r\n\r\n8"));
            assertTrue(body.toString().contains("name=\"imgFile_1\""));
        } finally {
            ProxySelector.setDefault(old);
            server.stop(0);
        }
    }

    private static String jpeg(String name) throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getPath();
    }
}
