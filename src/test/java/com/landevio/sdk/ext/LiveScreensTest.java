package com.landevio.sdk.ext;

import static com.landevio.sdk.ext.Screens.assertRefused;
import static com.landevio.sdk.ext.Screens.start;

import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The liveness screens, each started with the extras its caller passes, end at the licence refusal. */
@RunWith(RobolectricTestRunner.class)
public class LiveScreensTest {

    /** As the person-verify flow starts the action-liveness screens. */
    private static Intent actionExtras() {
        return new Intent()
                .putExtra("actiontimeout", 10)
                .putExtra("actioncount", 2)
                .putExtra("saveflag", 1)
                .putExtra("savepath", Environment.getExternalStorageDirectory() + "/Landevio/PersonVerify/livedetect/")
                .putExtra("maxframes", 5)
                .putExtra("actionsequeue", new int[] {1, 0, 3, 0})
                .putExtra("currentstep", 1)
                .putExtra("stepsseq", new String[] {"活体检测", "身份证识别"});
    }

    /** As face login and the person-verify flow start the silent screens. */
    private static Intent silentExtras() {
        return new Intent()
                .putExtra("saveflag", 1)
                .putExtra("remotesilent", false)
                .putExtra("savepath", Environment.getExternalStorageDirectory() + "/Landevio/APP/livefaceDetect/")
                .putExtra("voiceflag", false);
    }

    @Test
    public void actionLivenessStopsAtLicenceRefusal() {
        assertRefused(start(MPLiveDetectActivity.class, actionExtras()));
    }

    @Test
    public void circleLivenessStopsAtLicenceRefusal() {
        assertRefused(start(MPLiveDetectCircleActivity.class, actionExtras()));
    }

    @Test
    public void silentLivenessStopsAtLicenceRefusal() {
        assertRefused(start(MPLiveSilentDetectActivity.class, silentExtras()));
    }

    @Test
    public void silentSampleStopsAtLicenceRefusal() {
        assertRefused(start(MPLiveSilentSampleActivity.class, silentExtras()));
    }
}
