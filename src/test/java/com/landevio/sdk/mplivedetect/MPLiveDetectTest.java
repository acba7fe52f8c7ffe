package com.landevio.sdk.mplivedetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;
import com.landevio.sdk.mpbasecore.ui.MPAlgorithmAgent;
import com.landevio.sdk.mpbasecore.util.MPUtils;
import com.landevio.mppolicybay.PolicyServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MPLiveDetectTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private MPLiveDetectResult mResult;

    @Rule public final PolicyServerRule server = new PolicyServerRule();

    private IMPLiveDetectListener listener(final MPLiveDetectInitParam p) {
        return new IMPLiveDetectListener() {
            public MPAlgorithmInitParam onAlgorithmInit() { return p; }
            public int onAlgorithmFinished(MPAlgorithmResult r) { return 0; }
            public void onLiveDetected(MPLiveDetectResult r) { mResult = r; }
        };
    }

    @Test
    public void remoteSilentLivenessMapsServerVerdictAndMissingReply() throws Exception {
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
        assertEquals(1, mResult.remoteResult); // the stand-in judges nothing: "not live"
        assertTrue(Files.readString(server.log.toPath()).contains("/LivenessDetection/LivenessDetectByImages.do {ImageFile1="));

        try (ServerSocket closed = new ServerSocket(0)) {
            MPUtils.saveKey(ctx, "serverIpPort", "127.0.0.1:" + closed.getLocalPort());
        }
        agent.executeAlgorithm(param);
        assertEquals(-4, mResult.status);
    }
}
