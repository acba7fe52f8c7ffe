package com.landevio.sdk.mpvideolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Picture;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/** The video library records the NV21 frames pushed between start and stop into an MP4 that a reader opens, in order and turned as set. */
@RunWith(RobolectricTestRunner.class)
public class MPVideoLibTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void recordsPushedNv21FramesIntoAnMp4() throws Exception {
        final MPVideoLibInitParam init = new MPVideoLibInitParam();
        init.videoStorePath = tmp.getRoot().getPath();
        init.videoName = "clip.mp4";
        init.videoWidth = 64;
        init.videoHeight = 48;
        init.rotation = 1; // a quarter turn: the recorded frames are 48 x 64
        MPVideoLib lib = new MPVideoLib();
        lib.initAlgorithm(new IMPVideoLibListener() {
            @Override
            public MPAlgorithmInitParam onAlgorithmInit() {
                return init;
            }

            @Override
            public int onAlgorithmFinished(MPAlgorithmResult result) {
                return 0;
            }
        });

        lib.executeAlgorithm(op(MPVideoLibParam.OPERATION_VIDEO_START));
        byte[] frame = new byte[64 * 48 * 3 / 2];
        for (int i = 0; i < 5; i++) {
            Arrays.fill(frame, 0, 64 * 48, (byte) (20 + 40 * i)); // grey level i
            Arrays.fill(frame, 64 * 48, frame.length, (byte) 128);
            MPVideoLibParam push = op(MPVideoLibParam.OPERATION_VIDEO_PUSH);
            push.srcData = frame;
            push.textTimeWater = "12:00:0" + i;
            lib.executeAlgorithm(push);
        }
        lib.executeAlgorithm(op(MPVideoLibParam.OPERATION_VIDEO_STOP));

        FrameGrab grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(new File(tmp.getRoot(), "clip.mp4")));
        int luma = Byte.MIN_VALUE - 1;
        for (int i = 0; i < 5; i++) {
            Picture pic = grab.getNativeFrame();
            assertEquals(48, pic.getCroppedWidth());
            assertEquals(64, pic.getCroppedHeight());
            assertTrue(pic.getPlaneData(0)[0] > luma); // each pushed frame is brighter than the one before
            luma = pic.getPlaneData(0)[0];
        }
        assertNull(grab.getNativeFrame());
    }

    private static MPVideoLibParam op(int operation) {
        MPVideoLibParam p = new MPVideoLibParam();
        p.operation = operation;
        return p;
    }
}
