package com.landevio.sdk.mpfacesearch;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;
import com.landevio.sdk.mpbasecore.ui.MPAlgorithmAgent;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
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

    @Test
    public void remoteMatchOneMapsScoreAndMissingReply() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/imageRecognition/serviceAlgForFile", ex -> {
            ex.getRequestBody().readAllBytes();
            byte[] reply = ("{\"mpRecognition\":{\"resCd\":\"00000\",\"ocrInfoList\":{\"ocrInfo\":"
                    + "{\"ocrResult\":[{\"ucScore\":\"0.87\",\"ucMsg\":\"1\"}]}}}}").getBytes();
            ex.sendResponseHeaders(200, reply.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(reply); }
        });
        server.start();
        MPFaceSearchInitParam p = new MPFaceSearchInitParam();
        p.context = ctx;
        p.flag = 6;
        p.SERVER_IP_PORT = "http://127.0.0.1:" + server.getAddress().getPort() + "/imageRecognition/serviceAlgForFile";
        MPAlgorithmAgent agent = new MPAlgorithmAgent(ctx, 3);
        assertEquals(0, agent.initAlgorithm(listener(p)));
        MPFaceSearchParam param = new MPFaceSearchParam();
        param.textMap = new HashMap<String, String>();
        param.textMap.put("serviceType", "8");
        param.textMap.put("verifyType", "1");
        File face = File.createTempFile("face", ".jpg");
        face.deleteOnExit();
        Files.write(face.toPath(), new byte[] {1, 2, 3});
        param.imagePath = face.getPath();
        param.secImagePath = face.getPath();

        MPFaceSearchResult r = (MPFaceSearchResult) agent.executeAlgorithm(param);
        assertEquals(0, r.status);
        assertEquals(0.87f, r.similarity, 1e-6);

        server.stop(0);
        r = (MPFaceSearchResult) agent.executeAlgorithm(param);
        assertEquals(-4, r.status);
    }
}
