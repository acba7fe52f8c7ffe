package com.landevio.sdk.mpfacequalitydetect;

import static org.junit.Assert.assertEquals;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;
import com.landevio.sdk.mpbasecore.ui.MPAlgorithmAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MPFaceQualDetectTest {

    @Test
    public void faceQualityInitStopsAtLicenceRefusal() {
        final MPFaceQualInitParam p = new MPFaceQualInitParam();
        p.context = RuntimeEnvironment.getApplication();
        MPAlgorithmAgent agent = new MPAlgorithmAgent(p.context, 2);
        assertEquals(-4, agent.initAlgorithm(new IMPFaceQualDetectListener() {
            public MPAlgorithmInitParam onAlgorithmInit() { return p; }
            public int onAlgorithmFinished(MPAlgorithmResult r) { return 0; }
        }));
        agent.releaseAlgorithm();
    }
}
