/*
 * Drives the bank-card screens under Robolectric against a PolicyServerRule server, and checks the
 * presenter that picks a claim's card. The first test puts a registered, verified user with one
 * card on the server and points the app's address settings at it. It then walks from the
 * personal-info list to the card list, into the SDK detect screen, on to the OCR form the card
 * list starts from that result, and back to the card list with the saved card. Each hand-off is
 * made by hand: the test takes the intent a screen started, builds that activity itself and feeds
 * its result back with receiveResult. The second test needs no server: it adds two cards through
 * the presenter under a saved flow id and selects them in turn.
 */
package com.landevio.mppolicybay.jobs;

import static com.landevio.mppolicybay.PolicyServerRule.waitFor;
import static com.landevio.mppolicybay.jobs.PersonVerifyJobTest.launcherClick;
import static com.landevio.mppolicybay.jobs.PersonVerifyJobTest.login;
import static com.landevio.mppolicybay.jobs.PersonVerifyJobTest.register;
import static com.landevio.mppolicybay.jobs.PersonVerifyJobTest.verify;
import static com.landevio.mppolicybay.jobs.PersonVerifyJobTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.landevio.mppolicybay.jobs.PersonVerifyJobTest.signedIn;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.landevio.mppolicybay.PolicyServerRule;
import com.landevio.mppolicybay.R;
import com.landevio.mppolicybay.db.MPUserDetail;
import com.landevio.mppolicybay.model.MPBankCardInfo;
import com.landevio.mppolicybay.ui.regist.MPBankCardCompleActivity;
import com.landevio.mppolicybay.ui.regist.MPBankCardOcrActivity;
import com.landevio.mppolicybay.ui.regist.MPBankcardPresenter;
import com.landevio.mppolicybay.ui.regist.MPMsgCompleActivity;
import com.landevio.mppolicybay.ui.user.MPIPPortSetting;
import com.landevio.mppolicybay.util.MPPolicyUtil;
import com.landevio.sdk.ext.MPBankCardDetectActivity;
import com.landevio.sdk.mpbasecore.util.MPUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Bank cards, from the personal-info screen, through the SDK bank-card screen. */
@RunWith(RobolectricTestRunner.class)
public class BankCardJobTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Rule public final PolicyServerRule server = new PolicyServerRule();

    @Test
    public void listsServerCardsAndSavesTypedCardThroughDetectScreen() throws Exception {
        // register returns the user id that later server calls pass as reqUserId.
        String phone = "13800138006", uid = register(server, phone, "abc123");
        verify(server, uid, "李四", "110101199001014321", "男");
        // One card is put on the server before login, so the card list below has exactly one row
        // to wait for.
        server.multipart("/api/saveBankOcrResult", "bankImg", "CARD".getBytes(), "reqUserId", uid, "bankCardNum", "6222020200001234567", "bankname", "工商银行");
        login(phone, "abc123");
        // The detect intent's request URL checked below is built from these two keys, so both are
        // saved before the card list opens.
        MPUtils.saveKey(ctx, MPIPPortSetting.PREF_KEY_IP, "127.0.0.1");
        MPUtils.saveKey(ctx, MPIPPortSetting.PREF_KEY_PORT, "" + server.port);

        Activity info = open(launcherClick(R.id.btnInfo), MPMsgCompleActivity.class);
        ListView rows = info.findViewById(R.id.lv_user_msg_list);
        // Row 0 of the personal-info list opens the card list; this click needs no row view.
        rows.performItemClick(null, 0, 0);
        Activity cards = open(info, MPBankCardCompleActivity.class);
        ListView list = cards.findViewById(R.id.lv_bank_card_list);
        // The card list fills from the server asynchronously, so the test polls until its single
        // row has arrived.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("6222020200001234567", ((MPBankCardInfo) list.getAdapter().getItem(0)).cardNum);

        // the SDK screen: the device's back camera gives one frame, the shutter sends it to the recognition stand-in
        cards.findViewById(R.id.btn_add1).performClick();
        // The add button starts the SDK screen for a result; the test takes that intent and
        // launches the screen from it.
        Intent detect = shadowOf(cards).getNextStartedActivityForResult().intent;
        assertEquals("http://127.0.0.1:" + server.port + "/imageRecognition/serviceAlgForFile", detect.getStringExtra("requesturl"));
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera 0 as back-facing, so the detect screen finds a back camera to open
        // under Robolectric.
        ShadowCamera.addCameraInfo(0, back);
        Activity photo = Robolectric.buildActivity(MPBankCardDetectActivity.class, detect).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) photo.findViewById(R.id.sv_bankcarddetect)).getFakeSurfaceHolder();
        // No real surface exists, so each registered callback is told of creation and then of a
        // 1080×1920 change; the loop walks a copy so a callback that adds or removes callbacks
        // cannot disturb it.
        for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) cb.surfaceCreated(holder);
        holder.emitSurfaceChanged(PixelFormat.RGBX_8888, 1080, 1920);
        // The open camera sits in the screen's mMPCamera field, in that object's mCamera field;
        // reflection reaches it so a frame can be pushed in.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(photo, "mMPCamera"), "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // One blank preview frame in NV21 size, width × height × 3 / 2 bytes; a 640×480 preview,
        // for example, takes 460800 bytes.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        photo.findViewById(R.id.imgbtn_backcarddetect_takephoto).performClick();
        // The shutter's recognition request is asynchronous, and the screen finishes only once it
        // has answered.
        waitFor(photo::isFinishing);
        assertEquals("未识别到银行卡", ShadowToast.getTextOfLatestToast());
        // Even when nothing is recognised the screen returns a result: a cardInfo JSON with resCd
        // 9999, and the path of the saved photo.
        assertEquals("9999", new JSONObject(shadowOf(photo).getResultIntent().getStringExtra("cardInfo")).getString("resCd"));
        // Handing the detect result to the card list makes it start the OCR form, whose intent is
        // taken next.
        shadowOf(cards).receiveResult(detect, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());

        Intent ocrIntent = shadowOf(cards).getNextStartedActivityForResult().intent;
        // The OCR form receives the photo path that the detect screen returned.
        assertEquals(shadowOf(photo).getResultIntent().getStringExtra("pathBankCard"), ocrIntent.getStringExtra("imgPath"));
        Activity ocr = Robolectric.buildActivity(MPBankCardOcrActivity.class, ocrIntent).setup().get();
        ((EditText) ocr.findViewById(R.id.tvCardNum)).setText("6225 8812 3456 7890");
        // Save checks the agreement box before any field, so the first press is refused for it
        // alone.
        ocr.findViewById(R.id.btn_save).performClick();
        assertEquals("请先勾选银行卡验证服务协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) ocr.findViewById(R.id.cbProtocol)).setChecked(true);
        ocr.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入银行名称", ShadowToast.getTextOfLatestToast()); // nothing recognised, so typed in
        ((EditText) ocr.findViewById(R.id.tvBankName)).setText("招商银行");
        ((EditText) ocr.findViewById(R.id.tvCardNum)).setText("622588123");
        // A nine-digit number is refused, and the form stays open for correction.
        ocr.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入银行卡号", ShadowToast.getTextOfLatestToast());
        assertFalse(ocr.isFinishing());
        ((EditText) ocr.findViewById(R.id.tvCardNum)).setText("6225 8812 3456 7890");
        ocr.findViewById(R.id.btn_save).performClick();
        waitFor(ocr::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(ocr).getResultCode());
        // The spaced 16-digit number reaches the server with its spaces removed; the listing
        // request is multipart, so an empty file part named x goes with it.
        assertTrue(server.multipart("/api/getBankcardInfos", "x", new byte[0], "reqUserId", uid).contains("\"bankCardNum\":\"6225881234567890\""));

        // Once the OCR result is returned, the list holds both cards, the new one first.
        shadowOf(cards).receiveResult(ocrIntent, Activity.RESULT_OK, shadowOf(ocr).getResultIntent());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("招商银行", ((MPBankCardInfo) list.getAdapter().getItem(0)).bankName);
    }

    /** A claim's card chosen again: the choice takes the new card's number, bank and photo together. */
    @Test
    public void choosingAnotherCardTakesAllItsFields() throws Exception {
        // signedIn creates a local user without the server; the flow id is saved before the
        // presenter is built and initialised.
        MPUserDetail me = signedIn("13800138030", "u1");
        MPPolicyUtil.saveSPBState(ctx, "flowid", "flow-1");
        MPBankcardPresenter p = new MPBankcardPresenter(ctx);
        p.init(null);
        String a = File.createTempFile("card", ".jpg").getPath(), bPath = File.createTempFile("card", ".jpg").getPath();
        // Two type 5 rows for the same flow, each with its own temp photo, so the image paths tell
        // the cards apart.
        p.addImage("5", a, "工商银行", "6222000011112222", me.phone);
        p.addImage("5", bPath, "招商银行", "6225000033334444", me.phone);
        MPBankCardInfo b = null;
        // The 6222 card is selected first and the other is kept; selecting that one afterwards
        // must replace number, bank and photo together in the first chosen entry.
        for (MPBankCardInfo c : p.getUnselectBank()) {
            if (c.cardNum.startsWith("6222")) p.selectBankcard(c); else b = c;
        }
        p.selectBankcard(b);
        MPBankCardInfo chosen = p.getSelectBankList().get(0);
        assertEquals(Arrays.asList("6225000033334444", "招商银行", bPath), Arrays.asList(chosen.cardNum, chosen.bankName, chosen.imagePath));
    }
}
