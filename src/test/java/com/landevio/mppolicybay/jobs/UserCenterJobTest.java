/*
 * Follows one registered account through the user center: its header before and after a
 * server-side verification, the face image stored at pathIdFace, the info-complete state and every
 * entry the center opens. It then builds two of the started screens. On bill capture, the test
 * answers the camera intent by writing a JPEG through CameraApp.photo and saves the one image.
 * Bills search is closed with its back button. Registration, login, verification upload and intent
 * checks come from PersonVerifyJobTest's static helpers, and each started call takes the next
 * intent the center started.
 */
package com.landevio.mppolicybay.jobs;

import static com.landevio.mppolicybay.PolicyServerRule.waitFor;
import static com.landevio.mppolicybay.jobs.PersonVerifyJobTest.launcherClick;
import static com.landevio.mppolicybay.jobs.PersonVerifyJobTest.login;
import static com.landevio.mppolicybay.jobs.PersonVerifyJobTest.register;
import static com.landevio.mppolicybay.jobs.PersonVerifyJobTest.verify;
import static com.landevio.mppolicybay.jobs.PersonVerifyJobTest.started;
import static com.landevio.mppolicybay.jobs.PersonVerifyJobTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.GridView;

import com.landevio.mppolicybay.CameraApp;
import com.landevio.mppolicybay.PolicyServerRule;
import com.landevio.mppolicybay.R;
import com.landevio.mppolicybay.db.MPImageInfo;
import com.landevio.mppolicybay.db.MPProvider;
import com.landevio.mppolicybay.ui.claims.MPInsuranceClaimActivity;
import com.landevio.mppolicybay.ui.collect.MPBillCaptureActivity;
import com.landevio.mppolicybay.ui.guide.MPInsuranceGuidActivity;
import com.landevio.mppolicybay.ui.record.MPBillsSearchActivity;
import com.landevio.mppolicybay.ui.record.MPCliamsRecordActivity;
import com.landevio.mppolicybay.ui.regist.MPMsgCompleActivity;
import com.landevio.mppolicybay.ui.user.MPSettingActivity;
import com.landevio.mppolicybay.ui.user.MPUserCenterActivity;
import com.landevio.mppolicybay.util.MPPolicyUtil;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The user center, from the launcher, with bill capture and bills search. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterJobTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Rule public final PolicyServerRule server = new PolicyServerRule();

    @Before
    public void shareCameraRoot() throws ReflectiveOperationException {
        // Runs before each test; the capture step below writes the camera's picture through
        // CameraApp.photo.
        CameraApp.shareTempRoot();
    }

    @Test
    public void showsStatesAndServerAvatarAndOpensEachEntry() throws Exception {
        String phone = "13800138009", uid = register(server, phone, "abc123");
        login(phone, "abc123");
        ActivityController<MPUserCenterActivity> ctl = Robolectric.buildActivity(MPUserCenterActivity.class,
                started(launcherClick(R.id.btnUserCenter), MPUserCenterActivity.class)).setup();
        Activity center = ctl.get();
        // Before a real name is known, the phone is masked: "13800138009" becomes "138" + "****" +
        // "8009".
        assertEquals("138****8009", text(center, R.id.tvUserName));
        assertEquals("待实名认证", text(center, R.id.tvStatusVeri));
        assertEquals("请完善资料", text(center, R.id.tvFullInfo));
        waitFor(() -> !MPProvider.queryUserDetailByUserName(ctx, phone).pathIdFace.isEmpty()); // the server has no avatar yet

        verify(server, uid, "王五", "110101199001019876", "女");
        login(phone, "abc123");
        // The second login copies the server's verification to the device; resuming makes the
        // center read it again.
        ctl.pause().resume();
        assertEquals("王五", text(center, R.id.tvUserName));
        assertEquals("已实名认证", text(center, R.id.tvStatusVeri));
        waitFor(() -> !MPProvider.queryUserDetailByUserName(ctx, phone).pathIdFace.isEmpty());
        // The stored face file must hold exactly the bytes sent by the liveness upload.
        assertArrayEquals("LIVE".getBytes(), Files.readAllBytes(new File(MPProvider.queryUserDetailByUserName(ctx, phone).pathIdFace).toPath()));
        // a bound card and the chosen company complete the info
        MPImageInfo card = new MPImageInfo();
        // With the company saved next, this card record is what the assertion below needs to see
        // tvFullInfo turn to complete.
        card.Id = "c1"; card.dataType = "5"; card.status = "1"; card.ext1 = "6222020200001234567"; card.ext4 = phone;
        MPProvider.insertData(ctx, card);
        MPPolicyUtil.saveSPBState(ctx, "insurance_company", "平安保险");
        ctl.pause().resume();
        assertEquals("已完善资料", text(center, R.id.tvFullInfo));

        // entries[i] must start screens[i]; the two capture entries both start
        // MPBillCaptureActivity, and only the second carries the "type" extra checked below.
        int[] entries = {R.id.btn_setting, R.id.layoutInfoComplete, R.id.layoutGuide, R.id.layoutClaim, R.id.rl_claims_record,
                R.id.tv_policy_bill_capture, R.id.tv_bingli_capture, R.id.tv_bills_search};
        Class<?>[] screens = {MPSettingActivity.class, MPMsgCompleActivity.class, MPInsuranceGuidActivity.class, MPInsuranceClaimActivity.class,
                MPCliamsRecordActivity.class, MPBillCaptureActivity.class, MPBillCaptureActivity.class, MPBillsSearchActivity.class};
        Intent[] opened = new Intent[entries.length];
        for (int i = 0; i < entries.length; i++) {
            center.findViewById(entries[i]).performClick();
            opened[i] = started(center, screens[i]);
        }
        assertEquals("录入病厉", opened[6].getStringExtra("type"));

        // bill capture: the system camera's answer is the device's part
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Built from the first capture entry's intent, which is why its title is the
        // policy-capture one.
        Activity bills = Robolectric.buildActivity(MPBillCaptureActivity.class, opened[5]).setup().get();
        assertEquals("录入保单", text(bills, R.id.tv_title1));
        bills.findViewById(R.id.btn_cam_capture).performClick();
        Intent cam = shadowOf(bills).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
        // The stream is closed by try-with-resources before the result is delivered, so the JPEG
        // is fully written when the screen reads it.
        try (OutputStream out = CameraApp.photo(cam)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // RESULT_OK with no data intent, as the system camera answers when given an output
        // location; the grid must then hold the one picture.
        shadowOf(bills).receiveResult(cam, Activity.RESULT_OK, null);
        GridView grid = bills.findViewById(R.id.gvImgs);
        assertEquals(1, grid.getAdapter().getCount());
        // A null view is passed, so the item handler gets only position 0.
        grid.performItemClick(null, 0, 0);
        bills.findViewById(R.id.btn_save_bill).performClick();
        assertEquals("保存数量1", ShadowToast.getTextOfLatestToast());

        Activity search = Robolectric.buildActivity(MPBillsSearchActivity.class, opened[7]).setup().get();
        // The title comes from the string resource, so the check holds whatever its text is.
        assertEquals(ctx.getString(R.string.bills_search_text), text(search, R.id.tv_header_title));
        search.findViewById(R.id.btn_header_back).performClick();
        assertTrue(search.isFinishing());
    }
}
