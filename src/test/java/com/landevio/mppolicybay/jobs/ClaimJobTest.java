/*
 * Walks a claim under Robolectric from the launcher's claim button through each sub-screen to
 * submission, and checks each refusal on the way. One PolicyServerRule serves all tests as a class
 * rule: some tests register on it and log in, others only sign in locally, and one points the app
 * at a port with no listener. Screens are chained by hand: a started intent is taken, the next
 * activity is opened or built from it, and results go back with receiveResult. The photo helper
 * answers camera or album requests with a small JPEG written to disk, while the image helper
 * inserts chosen rows straight into the database to skip screens. The flow id the claim screen
 * saves keys every image and record query.
 */
package com.landevio.mppolicybay.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.landevio.mppolicybay.PolicyServerRule.waitFor;
import static com.landevio.mppolicybay.jobs.PersonVerifyJobTest.launcherClick;
import static com.landevio.mppolicybay.jobs.PersonVerifyJobTest.login;
import static com.landevio.mppolicybay.jobs.PersonVerifyJobTest.open;
import static com.landevio.mppolicybay.jobs.PersonVerifyJobTest.register;
import static com.landevio.mppolicybay.jobs.PersonVerifyJobTest.started;
import static com.landevio.mppolicybay.jobs.PersonVerifyJobTest.text;
import static com.landevio.mppolicybay.jobs.PersonVerifyJobTest.signedIn;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landevio.mppolicybay.CameraApp;
import com.landevio.mppolicybay.PolicyServerRule;
import com.landevio.mppolicybay.R;
import com.landevio.mppolicybay.db.MPImageInfo;
import com.landevio.mppolicybay.db.MPInsuranceRecord;
import com.landevio.mppolicybay.db.MPProvider;
import com.landevio.mppolicybay.db.MPUserDetail;
import com.landevio.mppolicybay.ui.claims.MPInsuranceClaimActivity;
import com.landevio.mppolicybay.ui.claims.MPInsuranceClaimDetailActivity;
import com.landevio.mppolicybay.ui.claims.MPInsurancePolicyNumSelActivity;
import com.landevio.mppolicybay.ui.claims.MPInsurancePolicySelActivity;
import com.landevio.mppolicybay.ui.claims.MPInsuranceSignActivity;
import com.landevio.mppolicybay.ui.claims.MPInsuredSelActivity;
import com.landevio.mppolicybay.ui.collect.MPInsuranceBillUploadActivity;
import com.landevio.mppolicybay.ui.collect.MPInsuranceHospitalBillsActivity;
import com.landevio.mppolicybay.ui.collect.MPInsuranceHospitalMediActivity;
import com.landevio.mppolicybay.ui.collect.MPInsuranceHospitalProveActivity;
import com.landevio.mppolicybay.ui.regist.MPBankCardCompleActivity;
import com.landevio.mppolicybay.ui.regist.MPProtocolActivity;
import com.landevio.mppolicybay.ui.user.MPIPPortSetting;
import com.landevio.mppolicybay.util.MPPolicyUtil;
import com.landevio.sdk.ext.MPSignatureActivity;
import com.landevio.sdk.mpbasecore.util.MPUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The claim, from the launcher's claim button. */
@RunWith(RobolectricTestRunner.class)
public class ClaimJobTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, ahead of any screen asking the camera app for a photo; those
     * requests are answered through CameraApp.photo.
     */
    @Before
    public void shareCameraRoot() throws ReflectiveOperationException {
        CameraApp.shareTempRoot();
    }

    /**
     * A class rule: one server for every test here, so the two tests that register use different
     * phone numbers.
     */
    @ClassRule
    public static final PolicyServerRule server = new PolicyServerRule();
    /**
     * The card the first test binds on the server; it is checked again on the card list, the
     * preview and the started process.
     */
    private static final String CARD = "6222020200001234567";

    /**
     * The whole claim as the screens join it, against the stand-in server: a verified user with a bound card logs in;
     * insured choice; policy photo from the camera and from the gallery, each recognised by the server, one of them
     * chosen; hospital certificate, medical and bill photos; the bank card the server holds; the signature with the
     * agreement; the preview; submit uploads every chosen image, starts the process and marks the record submitted.
     */
    @Test
    public void claimsFromPhotosToSubmittedProcess() throws Exception {
        String phone = "13800138000";
        server.point();
        String uid = register(server, phone, "abc123");
        // An ID-card result and a bound card are stored on the server before login; both numbers
        // are checked later on the preview and in the started process.
        server.multipart("/api/saveIdcardOcrResult", "idcardImg", "ID".getBytes(), "reqUserId", uid, "name", "张三", "number", "110101199001011234");
        server.multipart("/api/saveBankOcrResult", "bankImg", "CARD".getBytes(), "reqUserId", uid, "bankCardNum", CARD, "bankname", "工商银行");
        // The photo flows use the camera, so the permission is granted before any screen asks for
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        login(phone, "abc123");

        // The controller is kept so the claim screen can be paused and resumed before its tip
        // labels are read.
        ActivityController<MPInsuranceClaimActivity> claimCtl = Robolectric.buildActivity(MPInsuranceClaimActivity.class,
                started(launcherClick(R.id.btnClaim), MPInsuranceClaimActivity.class)).setup();
        Activity claim = claimCtl.get();
        // The claim screen saves a flow id as it opens; read after setup, it keys every image and
        // record query below.
        String flow = MPPolicyUtil.readSPBState(ctx, "flowid");
        // Without any choice, the insured field shows the name from the server's ID-card result.
        assertEquals("张三", text(claim, R.id.tvInsuredSel));

        claim.findViewById(R.id.layoutInsured).performClick();
        Activity insured = open(claim, MPInsuredSelActivity.class);
        // Row 1 of the insured list is chosen, and the choice closes the screen.
        clickRow(insured, R.id.listViewInsuredSel, 1);
        assertTrue(insured.isFinishing());

        // policy: a camera photo on the company list, recognised, opens the number choice; a gallery photo there
        claim.findViewById(R.id.layoutPolicySel).performClick();
        Activity policySel = open(claim, MPInsurancePolicySelActivity.class);
        photo(policySel, R.id.popwindow_tv_system_camera);
        // Recognition answers asynchronously, so the number list is awaited instead of taken at
        // once; the company list has already finished.
        Activity policyNum = waitStarted(policySel, MPInsurancePolicyNumSelActivity.class);
        assertTrue(policySel.isFinishing());
        photo(policyNum, R.id.popwindow_tv_system_album);
        // Both photos' policies must be listed before one is chosen.
        waitFor(() -> ((ListView) policyNum.findViewById(R.id.listViewPolicySel)).getAdapter().getCount() == 2);
        clickRow(policyNum, R.id.listViewPolicySel, 0);
        // Type 1 rows with status 2 are the chosen policy images: of the two recognised, only the
        // tapped one is chosen, and its ext2 holds the policy number.
        List<MPImageInfo> chosen = MPProvider.queryImage(ctx, flow, "1", "2");
        assertEquals(1, chosen.size());
        String policyNo = chosen.get(0).ext2;
        assertTrue(policyNo, policyNo.startsWith("PC"));

        // hospital certificate (camera), medical (gallery), bills (camera)
        claim.findViewById(R.id.layoutUpload).performClick();
        Activity bills = open(claim, MPInsuranceBillUploadActivity.class);
        bills.findViewById(R.id.layoutProveHospital).performClick();
        photo(open(bills, MPInsuranceHospitalProveActivity.class), R.id.popwindow_tv_system_camera);
        bills.findViewById(R.id.layoutMediHospital).performClick();
        photo(open(bills, MPInsuranceHospitalMediActivity.class), R.id.popwindow_tv_system_album);
        bills.findViewById(R.id.layoutBillsHospital).performClick();
        photo(open(bills, MPInsuranceHospitalBillsActivity.class), R.id.popwindow_tv_system_camera);
        // Each hospital screen leaves exactly one chosen row, one for each of the types 2, 3 and
        // 4.
        for (String type : new String[]{"2", "3", "4"}) assertEquals(1, MPProvider.queryImage(ctx, flow, type, "2").size());

        // the card the server holds is listed and chosen
        claim.findViewById(R.id.layoutInsuranceBanknum).performClick();
        Activity cards = open(claim, MPBankCardCompleActivity.class);
        waitFor(() -> ((ListView) cards.findViewById(R.id.lv_bank_card_list)).getAdapter().getCount() == 1);
        clickRow(cards, R.id.lv_bank_card_list, 0);
        // Choosing the listed card writes a type 5 row whose ext1 is the card number.
        assertEquals(CARD, MPProvider.queryImage(ctx, flow, "5", "2").get(0).ext1);

        // signature pad, then the agreement and save
        claim.findViewById(R.id.layoutInsuranceSign).performClick();
        Activity sign = open(claim, MPInsuranceSignActivity.class);
        sign.findViewById(R.id.tvSignProtocol).performClick();
        // The agreement link opens the protocol screen with flag policy.
        assertEquals("policy", started(sign, MPProtocolActivity.class).getStringExtra("flag"));
        sign.findViewById(R.id.tvSignResult).performClick();
        // The pad intent is kept so the pad's result can be fed back to the sign screen.
        Intent padIntent = shadowOf(sign).getNextStartedActivity();
        Activity pad = Robolectric.buildActivity(MPSignatureActivity.class, padIntent).setup().get();
        View canvas = pad.findViewById(R.id.iv_canvas);
        // x = 10 + action × 20 and y = 10 + action × 5, so DOWN (0), MOVE (2) and UP (1) draw
        // through (10,10), (50,20) and (30,15).
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10 + action * 20, 10 + action * 5, 0));
        pad.findViewById(R.id.btn_signature_save).performClick();
        shadowOf(sign).receiveResult(padIntent, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        // The agreement box is ticked after the signature arrives; save then closes the screen and
        // leaves a non-empty type 6 file.
        sign.findViewById(R.id.cb_check).performClick();
        sign.findViewById(R.id.btn_save).performClick();
        assertTrue(sign.isFinishing());
        assertTrue(new File(MPProvider.queryImage(ctx, flow, "6", "2").get(0).fullpath).length() > 0);
        // reopened, the pad cancelled: the saved signature stays
        claim.findViewById(R.id.layoutInsuranceSign).performClick();
        Activity resign = open(claim, MPInsuranceSignActivity.class);
        resign.findViewById(R.id.tvSignResult).performClick();
        // Reopened, the pad answers RESULT_CANCELED with no data; after save the type 6 file must
        // still hold the earlier signature.
        shadowOf(resign).receiveResult(shadowOf(resign).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        resign.findViewById(R.id.btn_save).performClick();
        assertTrue(new File(MPProvider.queryImage(ctx, flow, "6", "2").get(0).fullpath).length() > 0);

        // The tips are read after a pause and resume, as when the user comes back from the
        // sub-screens.
        claimCtl.pause().resume();
        assertEquals("已选择", text(claim, R.id.tvPolicySelTip));
        assertEquals("已选择", text(claim, R.id.tvBankcardSelTip));
        assertEquals("已签名", text(claim, R.id.tvSignSelTip));
        // The preview shows the chosen policy number, the card and the ID number from the server.
        claim.findViewById(R.id.btnPreview).performClick();
        Activity detail = open(claim, MPInsuranceClaimDetailActivity.class);
        assertTrue(text(detail, R.id.tvInfo).contains("保单号:" + policyNo));
        assertEquals(CARD, text(detail, R.id.tvCardNum));
        assertEquals("110101199001011234", text(detail, R.id.tvBeiIdNum));

        claim.findViewById(R.id.btnInsuSubmit).performClick();
        // Submit uploads and starts the process asynchronously; the success toast is awaited
        // before checking the finished screen.
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(claim.isFinishing());
        // Status 9 marks a submitted record: its Id is the flow id, and its ext1 is the process
        // instance id used in the lookup below.
        MPInsuranceRecord done = MPProvider.queryInsuRecordByState(ctx, phone, "9").get(0);
        assertEquals(flow, done.Id);
        assertEquals(policyNo, done.policyId);
        // After a successful upload no status 2 image of this flow is left for submission.
        assertEquals(0, MPProvider.queryImageForSubmit(ctx, flow, "2").size());
        JsonObject process = JsonParser.parseString(server.form("/api/workflow/listRuntimeProcess", "processInstanceId=" + done.ext1))
                .getAsJsonObject().getAsJsonArray("result").get(0).getAsJsonObject();
        assertEquals(Arrays.asList(flow, policyNo, CARD, uid), Arrays.asList(process.get("seqNo").getAsString(),
                process.get("insuranceNum").getAsString(), process.get("bankcardNum").getAsString(), process.get("businessKey").getAsString()));
        List<String> uploaded = new ArrayList<>();
        // Categories are sorted because upload order is not checked; the card is not among them,
        // arriving as the process field bankcardNum.
        for (JsonElement r : process.getAsJsonArray("resources")) uploaded.add(r.getAsJsonObject().get("imageCategory").getAsString());
        Collections.sort(uploaded);
        assertEquals(Arrays.asList("1", "2", "3", "4", "6"), uploaded); // the chosen policy, 3 hospital photos, signature
    }

    /**
     * With a server that does not answer: a policy photo gets no recognition and is refused; submit refuses each
     * missing piece in the code's order (policy, bank card, signature, verified identity); the signature screen
     * refuses a save without the agreement or without a signature; a complete claim's submit is refused and leaves
     * the claim in submit mode (sub-screens read-only).
     */
    @Test
    public void refusesEachMissingPiece() throws Exception {
        // A local user the server does not know, who is not verified yet.
        MPUserDetail user = signedIn("13800138000", "u1");
        // The socket takes a free port and closes at the end of the block, so the saved address
        // has no listener.
        try (ServerSocket s = new ServerSocket(0)) { // an address where nobody listens
            MPUtils.saveKey(ctx, MPIPPortSetting.PREF_KEY_IPPORT, "127.0.0.1:" + s.getLocalPort());
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity claim = openClaim();
        String flow = MPPolicyUtil.readSPBState(ctx, "flowid");
        View submit = claim.findViewById(R.id.btnInsuSubmit);

        // An empty claim is refused for its policy first.
        submit.performClick();
        assertEquals("请选择保险单", ShadowToast.getTextOfLatestToast());
        claim.findViewById(R.id.layoutPolicySel).performClick();
        Activity policySel = open(claim, MPInsurancePolicySelActivity.class);
        photo(policySel, R.id.popwindow_tv_system_camera);
        // Recognition cannot reach the server, so the photo is refused and the company list stays
        // open for another try.
        waitFor(() -> "保单识别失败，请重新拍摄".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(policySel.isFinishing());
        // Rows are inserted directly to pass each check in turn; image() writes no file, and these
        // checks pass on the rows alone.
        image(flow, "1", null, "PC00000000000001");
        submit.performClick();
        assertEquals("请选择到账银行卡", ShadowToast.getTextOfLatestToast());
        image(flow, "5", "6222020200000000000", null);
        submit.performClick();
        assertEquals("请签名后再提交", ShadowToast.getTextOfLatestToast());

        claim.findViewById(R.id.layoutInsuranceSign).performClick();
        Activity sign = open(claim, MPInsuranceSignActivity.class);
        // The sign screen refuses the agreement first, then a missing signature, and stays open.
        sign.findViewById(R.id.btn_save).performClick();
        assertEquals("请先勾选服务协议", ShadowToast.getTextOfLatestToast());
        sign.findViewById(R.id.cb_check).performClick();
        sign.findViewById(R.id.btn_save).performClick();
        assertEquals("请签名", ShadowToast.getTextOfLatestToast());
        assertFalse(sign.isFinishing());

        // With policy, card and signature rows present, only the unverified identity remains; the
        // record is still at status 0.
        image(flow, "6", null, null);
        submit.performClick();
        assertEquals("请实名认证后再提交", ShadowToast.getTextOfLatestToast());
        assertEquals(flow, MPProvider.queryInsuRecordByState(ctx, user.phone, "0").get(0).Id);

        // verified now, but the server does not answer
        verified(user.phone);
        // A fresh claim screen continues the same flow; its submit fails against the dead port and
        // leaves the record at status 1.
        openClaim().findViewById(R.id.btnInsuSubmit).performClick();
        waitFor(() -> "上传失败，请重新上传".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(flow, MPProvider.queryInsuRecordByState(ctx, user.phone, "1").get(0).Id);

        // After a started submission the claim opens in submit mode: the policy entry goes
        // straight to the number list, whose capture button is hidden.
        Activity again = openClaim();
        again.findViewById(R.id.layoutPolicySel).performClick();
        Activity policies = open(again, MPInsurancePolicyNumSelActivity.class);
        assertEquals(View.GONE, policies.findViewById(R.id.btn_cam_capture).getVisibility());
    }

    /** The server refuses to start the process (no card bound there): the claim reports a failed upload. */
    @Test
    public void processRefusedByServerIsReportedAsFailedUpload() throws Exception {
        String phone = "13800138001";
        server.point();
        String uid = register(server, phone, "abc123");
        server.multipart("/api/saveIdcardOcrResult", "idcardImg", "ID".getBytes(), "reqUserId", uid, "name", "张三", "number", "110101199001011234");
        login(phone, "abc123");
        Activity claim = openClaim();
        String flow = MPPolicyUtil.readSPBState(ctx, "flowid");
        // Rows skip the screens; the server holds this user's ID-card result but no bound card,
        // and it refuses the process.
        image(flow, "1", null, "PC00000000000001");
        image(flow, "5", "6222020200000000000", null);
        image(flow, "6", null, null);
        claim.findViewById(R.id.btnInsuSubmit).performClick();
        waitFor(() -> "上传失败，请重新上传".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The server refuses an image (it holds no such user): the claim reports a failed upload and the image stays pending. */
    @Test
    public void imageRefusedByServerStaysPending() throws Exception {
        // Verified locally but never registered on the server, which refuses this user's images.
        verified(signedIn("13800138003", "u3").phone);
        server.point();
        Activity claim = openClaim();
        String flow = MPPolicyUtil.readSPBState(ctx, "flowid");
        // Only the policy row gets a real JPEG file behind it.
        jpeg(image(flow, "1", null, "PC00000000000001").fullpath);
        image(flow, "5", "6222020200000000000", null);
        image(flow, "6", null, null);
        claim.findViewById(R.id.btnInsuSubmit).performClick();
        waitFor(() -> "上传失败，请重新上传".equals(ShadowToast.getTextOfLatestToast()));
        // The refused policy image keeps status 2, pending for a later submit.
        assertEquals(1, MPProvider.queryImage(ctx, flow, "1", "2").size());
    }

    /** The system may recreate a photo screen while the camera app is open; its photo is still stored. */
    @Test
    public void cameraPhotoSurvivesRecreation() throws Exception {
        signedIn("13800138002", "u2");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity claim = openClaim();
        String flow = MPPolicyUtil.readSPBState(ctx, "flowid");
        claim.findViewById(R.id.layoutUpload).performClick();
        Activity bills = open(claim, MPInsuranceBillUploadActivity.class);
        bills.findViewById(R.id.layoutMediHospital).performClick();
        // The controller is kept so the medical screen can be recreated while the camera request
        // is open.
        ActivityController<MPInsuranceHospitalMediActivity> medi = Robolectric.buildActivity(MPInsuranceHospitalMediActivity.class,
                started(bills, MPInsuranceHospitalMediActivity.class)).setup();
        medi.get().findViewById(R.id.btn_cam_capture).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popwindow_tv_system_camera).performClick();
        // The photo is written to the file that the camera intent asked for, before the screen is
        // recreated.
        jpeg(CameraApp.photo(shadowOf(medi.get()).getNextStartedActivity()));
        medi.recreate();
        // The result goes to the new instance, not the one that started the camera, with request
        // code 256 and no data intent; the photo is found only through the file written earlier.
        shadowOf(medi.get()).callOnActivityResult(256, Activity.RESULT_OK, null);
        assertTrue(new File(MPProvider.queryImage(ctx, flow, "3", "2").get(0).fullpath).length() > 0);
    }

    /**
     * Each call opens a new claim screen from a new launcher click.
     */
    private Activity openClaim() {
        return open(launcherClick(R.id.btnClaim), MPInsuranceClaimActivity.class);
    }

    /**
     * Polls with peekNextStartedActivity, which leaves the intent in place, until the screen has
     * started something; open then takes it.
     */
    private static <T extends Activity> T waitStarted(Activity from, Class<T> type) throws InterruptedException {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return open(from, type);
    }

    private static void clickRow(Activity a, int listId, int position) {
        ListView list = a.findViewById(listId);
        // The row view comes from the adapter, so the click carries a real row; the position
        // serves as the id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Taps the screen's camera button and the popup's camera or album entry, and answers as the device would. */
    private static void photo(Activity screen, int option) throws IOException {
        screen.findViewById(R.id.btn_cam_capture).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(option).performClick();
        // The popup entry starts the camera or the gallery; that intent is answered below with a
        // written JPEG.
        Intent asked = shadowOf(screen).getNextStartedActivity();
        Intent answer = null;
        if (option == R.id.popwindow_tv_system_camera) {
            // A camera answer has no data: the photo is written to the file the request named.
            jpeg(CameraApp.photo(asked));
        } else {
            // A gallery answer names a JPEG under external storage by its file Uri; the random
            // name keeps repeated picks apart.
            File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/" + UUID.randomUUID() + ".jpg");
            jpeg(picked.getPath());
            answer = new Intent().setData(Uri.fromFile(picked));
        }
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, answer);
    }

    private static void jpeg(String path) throws IOException {
        File f = new File(path);
        // Parent folders are created first, because camera targets and DCIM paths may not exist
        // yet.
        f.getParentFile().mkdirs();
        jpeg(new FileOutputStream(f));
    }

    private static void jpeg(OutputStream stream) throws IOException {
        // A 16×16 bitmap compressed to JPEG at quality 90; try-with-resources closes the stream
        // even if compress throws.
        try (OutputStream out = stream) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private void verified(String phone) {
        // The flag is set directly in the database, bypassing identity verification through the
        // server.
        ContentValues verified = new ContentValues();
        verified.put("IDVERIFYFLAG", "1");
        MPProvider.updateUserDetail(ctx, verified, "phone = ?", new String[]{phone});
    }

    /** A chosen image row whose file is not there yet. */
    private MPImageInfo image(String flow, String type, String ext1, String ext2) {
        // A random id names both the row and its file under the files directory; status 2 makes it
        // a chosen row, and ext1 and ext2 carry the card or the policy number.
        MPImageInfo info = new MPImageInfo();
        info.Id = UUID.randomUUID().toString();
        info.fullpath = new File(ctx.getFilesDir(), info.Id + ".jpg").getPath();
        info.dataType = type;
        info.flowId = flow;
        info.status = "2";
        info.ext1 = ext1;
        info.ext2 = ext2;
        MPProvider.insertData(ctx, info);
        return info;
    }
}
