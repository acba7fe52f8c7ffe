package com.landevio.sdk.ext;

import static com.landevio.sdk.ext.Screens.assertRefused;
import static com.landevio.sdk.ext.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.landevio.mppolicybay.R;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Picture;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {
    private final File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "video");

    /**
     * Started as the person-verify flow starts it, with a front camera whose preview surface comes
     * up: the frames delivered between start and stop are recorded, turned upright, into the MP4
     * whose path comes back as "videopath".
     */
    @Test
    public void recordsThePreviewFramesIntoAnMp4() throws Exception {
        Activity a = start(MPVideoLibActivity.class, new Intent()
                .putExtra("videopath", dir.getPath())
                .putExtra("currentstep", 1)
                .putExtra("stepsseq", new String[] {"视频录制"}));
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
        ShadowSurfaceView.FakeSurfaceHolder holder =
                ((ShadowSurfaceView) Shadow.extract(a.findViewById(R.id.sv_live))).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            cb.surfaceCreated(holder);
            cb.surfaceChanged(holder, 0, 720, 1280);
        }
        a.findViewById(R.id.button_start).performClick();
        int w = 320, h = 240; // the shadow camera's preview size nearest the 352x288 asked for
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int i = 0; i < 4; i++) {
            ((Camera.PreviewCallback) a).onPreviewFrame(frame, null);
        }
        a.findViewById(R.id.button_stop).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(0, result.getIntExtra("result", -1));
        String path = result.getStringExtra("videopath");
        assertTrue(path, path.startsWith(dir.getPath() + File.separator) && path.endsWith(".mp4"));
        FrameGrab grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(new File(path)));
        for (int i = 0; i < 4; i++) {
            Picture pic = grab.getNativeFrame();
            assertEquals(h, pic.getCroppedWidth());
            assertEquals(w, pic.getCroppedHeight());
        }
        assertNull(grab.getNativeFrame());
    }

    /** The face-quality engine refuses its licence: the screen closes and records nothing. */
    @Test
    public void faceQualityRecordingStopsAtLicenceRefusal() {
        Activity a = start(MPVideoLibFaceQualActivity.class, new Intent()
                .putExtra("savePath", new File(dir, "face.jpg").getPath())
                .putExtra("videopath", dir.getPath()));
        assertRefused(a);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNoVideo();
    }

    /** As the action-liveness extras plus a video path; the liveness engine refuses its licence. */
    @Test
    public void livenessRecordingStopsAtLicenceRefusal() {
        Activity a = start(MPVideoLibLiveDetectActivity.class, new Intent()
                .putExtra("actiontimeout", 10)
                .putExtra("actioncount", 2)
                .putExtra("saveflag", 1)
                .putExtra("savepath", new File(dir, "live").getPath())
                .putExtra("videopath", dir.getPath()));
        assertRefused(a);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNoVideo();
    }

    private void assertNoVideo() {
        File[] videos = dir.listFiles((d, name) -> name.endsWith(".mp4"));
        assertTrue(videos == null || videos.length == 0);
    }
}
