package com.landevio.sdk.mpbasecore.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.landevio.sdk.mpbasecore.util.MPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A refused licence fails init with the authority code; no engine is made and the algorithm stays unusable. */
@RunWith(RobolectricTestRunner.class)
public class MPAbsAlgorithmTest {

    static class RefusingAlgorithm extends MPAbsAlgorithm {
        String licensePath;
        int engines;

        @Override
        protected int authorityAlgorithm(String licensePath, Context context) {
            this.licensePath = licensePath;
            return 7; // refused
        }

        @Override
        protected long initAlgorithmEngine(String modelPath) {
            engines++;
            return 1;
        }

        @Override
        protected void releaseAlgorithmEngine(long handle) {
        }
    }

    @Test
    public void refusedLicenceFailsInitAndLeavesAlgorithmUnusable() {
        Context ctx = RuntimeEnvironment.getApplication();
        MPUtils.setSDKRootDir(ctx);
        RefusingAlgorithm alg = new RefusingAlgorithm();

        assertEquals(IMPAlgorithm.INIT_ALGORITHM_ERROR_AUTHORITY, alg.initAlgorithm("/models", null, ctx));
        assertEquals(MPUtils.getSDKRootDir() + "license.lic", alg.licensePath);
        assertEquals(0, alg.engines);
        assertFalse(alg.canAlgorithmWorked());
    }
}
