/*
 * Checks the generated R class against the packaged resources in three ways. Each layout id in R
 * must inflate. The SDK screens' layouts and a few other entries must be found by name through
 * MPUtils.getIdByName and Resources.getIdentifier. Each id in every nested R class must resolve
 * back to the same type and entry name it is declared under.
 */
package com.landevio.mppolicybay.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.landevio.mppolicybay.R;
import com.landevio.sdk.mpbasecore.util.MPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The packaged resources against the R class the code switches on and looks names up in. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * Names that the SDK screens look up by name at run time instead of through R fields, so a
     * missing or renamed layout would otherwise only show when that screen opens.
     */
    private static final String[] SDK_LAYOUTS = {
        "mp_bankcarddetect_activity", "mp_bankcardpersonverify_activity", "mp_carnum_activity_ocr",
        "mp_doc_qual_activity", "mp_driving_licence_ocr_activity", "mp_faceidverify_activity",
        "mp_facequalitydetect_activity", "mp_idcard_activity_idcardorc", "mp_idcard_activity_idcardquality",
        "mp_idcard_activity_qual_detect", "mp_idcard_guide_activity", "mp_live_activity_live_detect",
        "mp_live_activity_live_detect_circle", "mp_multi_face_detect_activity",
        "mp_multi_face_detect_popwindow_sign_in_failed", "mp_multi_face_detect_popwindow_sign_in_result",
        "mp_protocol", "mp_signature_activity", "mp_silent_livedetect_activity",
        "mp_silent_livedetect_sample_activity", "mp_videolib_activity_video", "mp_vin_detect_activity"};

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyLayoutOfRInflates() throws Exception {
        // Failures are gathered as "field: exception" text and compared with an empty list at the
        // end, so one run prints every broken layout instead of stopping at the first.
        List<String> failed = new ArrayList<>();
        for (Field f : R.layout.class.getFields()) {
            try {
                LayoutInflater.from(context).inflate(f.getInt(null), null);
            } catch (Exception | LinkageError e) {
                // LinkageError is caught too, so a view class that fails to load, such as one
                // throwing NoClassDefFoundError, is recorded against its layout rather than ending
                // the loop.
                failed.add(f.getName() + ": " + e);
            }
        }
        assertEquals(new ArrayList<String>(), failed);
    }

    @Test
    public void sdkScreenLayoutsOpenByName() {
        String pkg = context.getApplicationContext().getPackageName();
        for (String name : SDK_LAYOUTS) {
            int id = MPUtils.getIdByName(pkg, "layout", name);
            // The layout name is the failure message, and an id of 0 is taken as not found.
            assertNotEquals(name, 0, id);
            View root = LayoutInflater.from(context).inflate(id, null);
            // Only the car-number layout is also checked for a view named take_pic_btn; instanceof
            // is false for null as well, so a missing id fails here just as a wrong view type
            // does.
            if (name.equals("mp_carnum_activity_ocr")) {
                assertTrue(root.findViewById(MPUtils.getIdByName(pkg, "id", "take_pic_btn")) instanceof ImageButton);
            }
        }
        assertNotEquals(0, context.getResources().getIdentifier("no_flash", "string", pkg));
    }

    @Test
    public void everyEntryOfRIsPinnedUnderItsName() throws Exception {
        Resources res = context.getResources();
        for (Class<?> type : R.class.getClasses()) {
            for (Field f : type.getFields()) {
                int id = f.getInt(null);
                // Each field, for example layout/mp_protocol, must map back to the same type and
                // entry in the resource table; a mismatch means the R value points at some other
                // resource.
                assertEquals(type.getSimpleName() + "/" + f.getName(),
                        res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id));
            }
        }
    }
}
