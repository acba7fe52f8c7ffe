/*
 * Checks that the claim records screen, reached from the health-insurance launcher, lists only the
 * signed-in user's records of status 9. Four records are inserted straight into the database,
 * varying owner and status, so the list has to filter on both. A row view is built through the
 * list's adapter to check the holder name, policy number and creation time it shows. The test then
 * switches tabs: tv_finish shows no records and tv_process shows the submitted one again.
 */
package com.landevio.mppolicybay.jobs;

import static org.junit.Assert.assertEquals;
import static com.landevio.mppolicybay.jobs.PersonVerifyJobTest.signedIn;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.landevio.mpdetector.health.MPHealthInsurance;
import com.landevio.mppolicybay.R;
import com.landevio.mppolicybay.db.MPInsuranceRecord;
import com.landevio.mppolicybay.db.MPProvider;
import com.landevio.mppolicybay.db.MPUserDetail;
import com.landevio.mppolicybay.ui.record.MPCliamsRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The claim records screen, from the launcher, lists the user's submitted claims (status "9"). */
@RunWith(RobolectricTestRunner.class)
public class ClaimRecordsJobTest {

    @Test
    public void listsTheUsersSubmittedClaims() {
        Context ctx = RuntimeEnvironment.getApplication();
        MPUserDetail user = signedIn("13800138000", "u1");
        // records as the claim job leaves them: submitted, being edited, submission started; and another user's
        String submitted = record(ctx, user.phone, "9");
        record(ctx, user.phone, "0");
        record(ctx, user.phone, "1");
        record(ctx, "13900139000", "9");

        // The launcher is built directly; its record button's started intent is checked for the
        // records screen and then launched.
        Activity launcher = Robolectric.buildActivity(MPHealthInsurance.class).setup().get();
        launcher.findViewById(R.id.btnQueryRecord).performClick();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MPCliamsRecordActivity.class.getName(), next.getComponent().getClassName());
        Activity records = Robolectric.buildActivity(MPCliamsRecordActivity.class, next).setup().get();

        ListAdapter list = ((ListView) records.findViewById(R.id.lv_record_list)).getAdapter();
        // The list holds just one record, the user's submitted claim.
        assertEquals(1, list.getCount());
        assertEquals(submitted, ((MPInsuranceRecord) list.getItem(0)).Id);
        // The row view is built from the adapter, so the test reads the fields exactly as a row
        // displays them.
        View row = list.getView(0, null, (ListView) records.findViewById(R.id.lv_record_list));
        assertEquals("张三", ((TextView) row.findViewById(R.id.tv_holder_name)).getText().toString());
        assertEquals("PC0500A118282422", ((TextView) row.findViewById(R.id.tv_policy_num)).getText().toString());
        assertEquals("2026-12-01 10:00:00", ((TextView) row.findViewById(R.id.tv_claim_time)).getText().toString());
        // The tv_finish tab lists nothing, while tv_process brings the submitted record back.
        records.findViewById(R.id.tv_finish).performClick();
        assertEquals(0, ((ListView) records.findViewById(R.id.lv_record_list)).getAdapter().getCount());
        records.findViewById(R.id.tv_process).performClick();
        assertEquals(1, ((ListView) records.findViewById(R.id.lv_record_list)).getAdapter().getCount());
    }

    /**
     * Inserts a record with fixed holder name, policy number and creation time, varying only owner
     * and status, and returns its random id.
     */
    private static String record(Context ctx, String phone, String status) {
        MPInsuranceRecord r = new MPInsuranceRecord();
        r.Id = java.util.UUID.randomUUID().toString();
        r.insuredUserId = phone;
        r.status = status;
        r.insuredName = "张三";
        r.policyId = "PC0500A118282422";
        r.createDate = "2026-12-01 10:00:00";
        MPProvider.insertData(ctx, r);
        return r.Id;
    }
}
