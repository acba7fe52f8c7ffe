package com.landevio.sdk.mpfacesearch;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;
import com.landevio.sdk.mpbasecore.ui.MPAlgorithmAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MPFaceSearchTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private IMPFaceSearchListener listener(final MPFaceSearchInitParam p) {
        return new IMPFaceSearchListener() {
            public MPAlgorithmInitParam onAlgorithmInit() { return p; }
            public int onAlgorithmFinished(MPAlgorithmResult r) { return 0; }
        };
    }

    /** The app's face login re-initialises with the same param, whose modelPath is set by then. */
    @Test
    public void localMatchInitStopsAtLicenceRefusalEveryTime() {
        MPFaceSearchInitParam p = new MPFaceSearchInitParam();
        p.context = ctx;
        p.flag = 5;
        MPAlgorithmAgent agent = new MPAlgorithmAgent(ctx, 3);
        assertEquals(-4, agent.initAlgorithm(listener(p)));
        assertEquals(-4, agent.initAlgorithm(listener(p)));
    }

    /** The score path runs from the 1:1 screen (FaceScreensTest); here the service does not answer. */
    @Test
    public void remoteMatchOneWithoutReplyIsStatusMinus4() throws Exception {
        MPFaceSearchInitParam p = new MPFaceSearchInitParam();
        p.context = ctx;
        p.flag = 6;
        try (ServerSocket s = new ServerSocket(0)) { // an address where nobody listens
            p.SERVER_IP_PORT = "http://127.0.0.1:" + s.getLocalPort() + "/imageRecognition/serviceAlgForFile";
        }
        MPAlgorithmAgent agent = new MPAlgorithmAgent(ctx, 3);
        assertEquals(0, agent.initAlgorithm(listener(p)));
        MPFaceSearchParam param = new MPFaceSearchParam();
        param.textMap = new HashMap<String, String>();
        param.textMap.put("serviceType", "8");
        File face = File.createTempFile("face", ".jpg");
        face.deleteOnExit();
        Files.write(face.toPath(), new byte[] {1, 2, 3});
        param.imagePath = face.getPath();
        param.secImagePath = face.getPath();

        assertEquals(-4, ((MPFaceSearchResult) agent.executeAlgorithm(param)).status);
    }
}
