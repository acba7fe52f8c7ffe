package com.landevio.sdk.mplivedetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;
import com.landevio.sdk.mpbasecore.ui.MPAlgorithmAgent;
import com.landevio.sdk.mpbasecore.util.MPUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MPLiveDetectTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private MPLiveDetectResult mResult;

    private IMPLiveDetectListener listener(final MPLiveDetectInitParam p) {
        return new IMPLiveDetectListener() {
            public MPAlgorithmInitParam onAlgorithmInit() { return p; }
            public int onAlgorithmFinished(MPAlgorithmResult r) { return 0; }
            public void onLiveDetected(MPLiveDetectResult r) { mResult = r; }
        };
    }

    @Test
    public void remoteSilentLivenessMapsServerVerdictAndMissingReply() throws Exception {
        final StringBuilder body = new StringBuilder();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/LivenessDetection/LivenessDetectByImages.do", ex -> {
            body.append(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            byte[] reply = "<?xml version=\"1.0\"?><response><result>2</result></response>".getBytes();
            ex.sendResponseHeaders(200, reply.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(reply); }
        });
        server.start();
        MPUtils.saveKey(ctx, "serverIpPort", "127.0.0.1:" + server.getAddress().getPort());
        MPLiveDetectInitParam p = new MPLiveDetectInitParam();
        p.context = ctx;
        p.flag = 0x40 | 0x100;
        MPAlgorithmAgent agent = new MPAlgorithmAgent(ctx, 1);
        assertEquals(0, agent.initAlgorithm(listener(p)));
        MPLiveDetectParam param = new MPLiveDetectParam();
        param.imageList = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            File f = File.createTempFile("face_" + i, ".jpg");
            f.deleteOnExit();
            Files.write(f.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) i});
            param.imageList.add(f.getPath());
        }

        agent.executeAlgorithm(param);
        assertEquals(8, mResult.liveResult);
        assertEquals(2, mResult.remoteResult);
        assertTrue(body.toString().contains("name=\"ImageFile3\""));

        server.stop(0);
        agent.executeAlgorithm(param);
        assertEquals(-4, mResult.status);
    }
}
