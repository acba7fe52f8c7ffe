/*
 * Drives the personal-info, insurance-company, city and bill-type screens in Robolectric. Each
 * screen is reached by clicking a button on the MPHealthInsurance launcher and building whatever
 * activity that click started. Every test starts from one local user row and the saved "username"
 * preference, both written by loggedIn. The info test changes the stored user between steps and
 * pauses and resumes the same controller to see the new state. The city and bill-type test opens a
 * fresh screen after each pick to check the stored choice.
 */
package com.landevio.mppolicybay.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.landevio.mpdetector.health.MPHealthInsurance;
import com.landevio.mppolicybay.R;
import com.landevio.mppolicybay.db.MPProvider;
import com.landevio.mppolicybay.db.MPUserDetail;
import com.landevio.mppolicybay.personverify.MPPolicyPersonVerifyResultActivity;
import com.landevio.mppolicybay.personverify.PersonVerifyActivity;
import com.landevio.mppolicybay.ui.guide.MPInsuranceCompanyActivity;
import com.landevio.mppolicybay.ui.regist.MPBankCardCompleActivity;
import com.landevio.mppolicybay.util.MPPolicyUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Personal info and the company, city and bill-type screens, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class InfoJobsTest {

    /**
     * The same user object is inserted before each test and later updated in place, so its phone
     * stays the key for every lookup.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final MPUserDetail user = new MPUserDetail();

    /**
     * Runs before each test; the row and the "username" preference both carry the same phone,
     * which the later queries and the update use as their key.
     */
    @Before
    public void loggedIn() {
        // as register or login leave it
        user.phone = "13800138000";
        user.reqUserId = "u1";
        MPProvider.insertData(ctx, user);
        MPPolicyUtil.saveSPBState(ctx, "username", user.phone);
    }

    @Test
    public void personalInfoRowsAndCompanyChoice() {
        // Before any company is stored, row 0 is the bank-card row and row 1 shows an empty
        // status.
        ActivityController<?> info = launch(R.id.btnInfo);
        Activity screen = (Activity) info.get();
        ListView rows = (ListView) screen.findViewById(R.id.lv_user_msg_list);
        assertEquals("未认证", text(screen, R.id.tv_person_verify_status));
        assertEquals("银行卡", row(rows, 0, R.id.tv_msg_type));
        assertEquals("", row(rows, 1, R.id.tv_msg_status));

        // Without identity verification, the bank-card row only shows a toast, and the verify row
        // starts PersonVerifyActivity.
        click(rows, 0);
        assertEquals("请先进行实名认证", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.rl_person_verify).performClick();
        assertEquals(PersonVerifyActivity.class.getName(), next(screen).getComponent().getClassName());

        // Row 1 starts the company screen; clicking the second child of ll_company must finish it
        // and store the company in both the preference and the user row.
        click(rows, 1);
        Activity company = Robolectric.buildActivity(MPInsuranceCompanyActivity.class, next(screen)).setup().get();
        ((android.view.ViewGroup) company.findViewById(R.id.ll_company)).getChildAt(1).performClick();
        assertTrue(company.isFinishing());
        assertEquals("中国平安保险", MPPolicyUtil.readSPBState(ctx, "insurance_company"));
        assertEquals("中国平安保险", MPProvider.queryUserDetailByUserName(ctx, user.phone).companyPolicy);
        // Resuming runs onResume again; the list is looked up anew before row 1 is read.
        info.pause().resume();
        rows = (ListView) screen.findViewById(R.id.lv_user_msg_list);
        assertEquals("已完成", row(rows, 1, R.id.tv_msg_status));

        // once verified: the result screen with the stored identity, and the bank cards (not selectable)
        user.idVerifyFlag = "1";
        user.liveVerifyFlag = "1";
        user.ext1 = "{\"name\":\"张三\"}";
        user.pathIdFace = "/sdcard/face.jpg";
        // The where clause matches on phone, so the row written by loggedIn is the one changed.
        MPProvider.updateUserDetail(ctx, user, "phone = ?", new String[]{user.phone});
        info.pause().resume();
        assertEquals("已认证", text(screen, R.id.tv_person_verify_status));
        screen.findViewById(R.id.rl_person_verify).performClick();
        Intent result = next(screen);
        // The extras must carry ext1 and pathIdFace exactly as stored.
        assertEquals(MPPolicyPersonVerifyResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(user.ext1, result.getStringExtra("idinfo"));
        assertEquals(user.pathIdFace, result.getStringExtra("liveinfo"));
        click((ListView) screen.findViewById(R.id.lv_user_msg_list), 0);
        Intent cards = next(screen);
        assertEquals(MPBankCardCompleActivity.class.getName(), cards.getComponent().getClassName());
        assertFalse(cards.getBooleanExtra("canselect", true));
    }

    @Test
    public void cityAndBillTypeScreensStoreTheChoice() {
        // Row 7 must be stored in cityPolicy, and a newly opened city screen must show position 7
        // checked again.
        pick(R.id.btnCitySel, R.id.listViewCitys, 7);
        assertEquals("武汉", MPProvider.queryUserDetailByUserName(ctx, user.phone).cityPolicy);
        assertEquals(7, checked(R.id.btnCitySel, R.id.listViewCitys));

        pick(R.id.btnBillType, R.id.listViewInsuType, 2);
        // The expected text is read from mp_policy_types at the same index 2, so the check holds
        // whatever that entry says.
        assertEquals(ctx.getResources().getStringArray(R.array.mp_policy_types)[2],
                MPProvider.queryUserDetailByUserName(ctx, user.phone).typePolicy);
        assertEquals(2, checked(R.id.btnBillType, R.id.listViewInsuType));
    }

    /**
     * The screen must finish right after the row is clicked.
     */
    private void pick(int button, int list, int position) {
        Activity screen = (Activity) launch(button).get();
        click((ListView) screen.findViewById(list), position);
        assertTrue(screen.isFinishing());
    }

    /**
     * A new screen instance is built, so its checked position can only come from the stored
     * choice.
     */
    private int checked(int button, int list) {
        return ((ListView) ((Activity) launch(button).get()).findViewById(list)).getCheckedItemPosition();
    }

    @SuppressWarnings("unchecked")
    private ActivityController<?> launch(int button) {
        Activity launcher = Robolectric.buildActivity(MPHealthInsurance.class).setup().get();
        launcher.findViewById(button).performClick();
        Intent intent = next(launcher);
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Robolectric removes each started intent as it is read, so successive calls return successive
     * starts.
     */
    private static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    private static void click(ListView list, int position) {
        // The row view is freshly created, and the position doubles as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String row(ListView list, int position, int id) {
        // Reads from a new row view built by the adapter, not from a row on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
