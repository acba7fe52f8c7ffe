package com.landevio.sdk.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The liveness screens, each started with the extras its caller passes: the engine behind each
 * refuses the licence, so the screen shows the init failure and closes without a result.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveScreensTest {

    private static Activity refused(Class<? extends Activity> cls, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), cls);
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Algorithm init fail!", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertNull(shadowOf(a).getResultIntent());
        return a;
    }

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

    @Test
    public void actionLivenessStopsAtLicenceRefusal() {
        refused(MPLiveDetectActivity.class, actionExtras());
    }
}
