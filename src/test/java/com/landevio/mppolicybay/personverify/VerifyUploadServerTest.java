/*
 * Tests what PersonVerifyActivity does with a finished verification result without running any SDK
 * screen. The upload test calls the activity's listener directly with a PersonVerifyResult built
 * from temporary files. It waits for the activity to finish, then checks the toasts, the stored
 * user row and face login through MPLoginPresenter against the PolicyServerRule server. The two
 * SDK-step tests use SdkStep, a subclass whose queue holds only the step class passed in its
 * intent. Its listener keeps the result it receives, so what each step hands on can be checked.
 */
package com.landevio.mppolicybay.personverify;

import static com.landevio.mppolicybay.PolicyServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.landevio.mppolicybay.PolicyServerRule;
import com.landevio.mppolicybay.db.MPProvider;
import com.landevio.mppolicybay.db.MPUserDetail;
import com.landevio.mppolicybay.ui.login.MPLoginContract;
import com.landevio.mppolicybay.ui.login.MPLoginPresenter;
import com.landevio.mppolicybay.util.MPPolicyUtil;
import com.landevio.sdk.ext.MPBankCardDetectActivity;
import com.landevio.sdk.ext.MPBankCardVerifyAcitivity;
import com.landevio.sdk.ext.MPFaceIdCardVerifyActivity;
import com.landevio.sdk.ext.MPLiveDetectActivity;
import com.landevio.sdk.ext.MPSignatureActivity;
import com.landevio.sdk.ext.personverify.IPersonVerifyListener;
import com.landevio.sdk.ext.personverify.MPAbsPersonVerifyActivity;
import com.landevio.sdk.ext.personverify.PersonVerifyResult;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Behind the SDK's licence refusal: what the verification steps hand to PersonVerifyActivity goes to the stand-in
 * (saveIdcardOcrResult, liveness), and face login (loginWay 0) is then accepted for that account only.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyUploadServerTest {

    @Rule public final PolicyServerRule server = new PolicyServerRule();

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void uploadsIdentityAndLivenessThenFaceLoginIsAccepted() throws Exception {
        // The account exists on the server and locally, so the uploads below have a reqUserId to
        // use.
        user("13800138020");
        PersonVerifyResult r = new PersonVerifyResult();
        r.pathIdCardFront = file("FRONT");
        r.pathIdCardBack = file("BACK");
        r.pathLiveOne = file("LIVE");
        r.idCardResult = "{}"; // no card data at all: refused before anything is sent
        verify(r);
        assertEquals("实名认证失败", ShadowToast.getTextOfLatestToast());
        r.idCardResult = "{\"idcard_info\":{\"front_info\":{\"name\":\"张三\",\"gender\":\"男\",\"id_number\":\"\"},\"back_info\":{}}}";
        // Front data with an empty id_number must be refused with its own toast, and the stored
        // flag must stay "0".
        verify(r);
        assertEquals("身份证信息不完整", ShadowToast.getTextOfLatestToast());
        assertEquals("0", MPProvider.queryUserDetailByUserName(ctx, "13800138020").idVerifyFlag);

        // Only id_number is filled in; the rest of the JSON stays the same as in the refused call.
        r.idCardResult = r.idCardResult.replace("\"id_number\":\"\"", "\"id_number\":\"110101199001011234\"");
        for (int i = 0; i < 2; i++) { // the second time the server answers "already verified" (20026) and liveness follows
            PersonVerifyActivity a = verify(r);
            assertEquals(MPPolicyPersonVerifyResultActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        MPUserDetail me = MPProvider.queryUserDetailByUserName(ctx, "13800138020");
        // Joined into one string so a single assertion checks both flags, the name and the number.
        assertEquals("1" + "1" + "张三" + "110101199001011234", me.idVerifyFlag + me.liveVerifyFlag + me.realName + me.idcardNum);

        // The liveness file is used as the face; the second account never uploaded liveness, so
        // face login must refuse it with a message.
        assertEquals("ok", faceLogin("13800138020", r.pathLiveOne));
        user("13800138021");
        assertEquals("该用户未完成活体认证,请使用帐号密码登录", faceLogin("13800138021", r.pathLiveOne));
    }

    /** The SDK's queue hands the signature step its file as "savepath" and takes the bank-card photo screen's picture. */
    @Test
    public void sdkStepsHandOnTheSignaturePathAndTheBankCardPicture() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SdkStep a = Robolectric.buildActivity(SdkStep.class, new Intent().putExtra("step", MPSignatureActivity.class)).setup().get();
        // The expected path is the app's files directory, then PATH_DIR, then "signature.jpg".
        assertEquals(a.getFilesDir() + MPAbsPersonVerifyActivity.PATH_DIR + "signature.jpg",
                shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("savepath"));

        a = Robolectric.buildActivity(SdkStep.class, new Intent().putExtra("step", MPBankCardDetectActivity.class)).setup().get();
        Intent photo = shadowOf(a).getNextStartedActivityForResult().intent;
        // Answers the photo step with only a "pathBankCard" extra, which must end up in the
        // reported result unchanged.
        shadowOf(a).receiveResult(photo, Activity.RESULT_OK, new Intent().putExtra("pathBankCard", "/cards/cut.jpg"));
        assertEquals("/cards/cut.jpg", a.finished.pathBankCard);
    }

    /** A failed liveness, and a face match that ends the queue, still report the result. */
    @Test
    public void sdkStepsReportTheEndOfTheQueue() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SdkStep a = Robolectric.buildActivity(SdkStep.class, new Intent().putExtra("step", MPLiveDetectActivity.class)).setup().get();
        // A liveness answer with result -1 and empty image paths must still end the queue with a
        // reported result.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("result",
                "{\"result\":-1,\"imagepath\":\"\",\"imagelive01\":\"\",\"imagelive02\":\"\",\"imagelive03\":\"\"}"));
        assertNotNull(a.finished);

        a = Robolectric.buildActivity(SdkStep.class, new Intent().putExtra("step", MPFaceIdCardVerifyActivity.class)).setup().get();
        // Only a "similarity" extra is returned; the face match is the last queued step, so the
        // result must be reported.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("similarity", 0.9f));
        assertNotNull(a.finished);
    }

    /** PersonVerifyActivity with one SDK step queued (the intent's "step"), reporting the result after it. */
    public static class SdkStep extends PersonVerifyActivity {
        /**
         * Set by the listener when the queue ends; null until then.
         */
        PersonVerifyResult finished;

        @Override
        protected LinkedBlockingQueue<Class<?>> initActivityQueue() {
            // Sets mLastActivity to the bank-card verify step; the queue holds only the class from
            // the intent's "step" extra, and List.of throws a NullPointerException if that extra
            // is absent.
            mLastActivity = MPBankCardVerifyAcitivity.class;
            return new LinkedBlockingQueue<>(List.of((Class<?>) getIntent().getSerializableExtra("step")));
        }

        @Override
        protected IPersonVerifyListener constructVerifyListener() {
            // Keeps the result instead of acting on it, so the tests can read what the steps
            // handed on.
            return r -> finished = r;
        }
    }

    /** An account registered on the server, logged in on this device. */
    private String user(String phone) throws Exception {
        MPUserDetail me = new MPUserDetail();
        me.phone = phone;
        // Keeps only the reqUserId value from the JSON answer; if the pattern does not match, the
        // whole answer is stored.
        me.reqUserId = server.form("/api/register", "phone=" + phone + "&pwd=abc123").replaceAll(".*\"reqUserId\":\"([^\"]+)\".*", "$1");
        MPProvider.insertData(ctx, me);
        MPPolicyUtil.saveSPBState(ctx, "username", phone);
        return me.reqUserId;
    }

    private PersonVerifyActivity verify(PersonVerifyResult r) throws Exception {
        // Built without an intent, and the listener is called straight away, so no SDK step runs
        // before the result is handled.
        PersonVerifyActivity a = Robolectric.buildActivity(PersonVerifyActivity.class).setup().get();
        a.constructVerifyListener().onVerifyFinished(r);
        // Waits for the activity to finish, whether it refused the result or went on to the result
        // screen.
        waitFor(a::isFinishing);
        return a;
    }

    /**
     * Returns the outcome instead of asserting it, so callers can check both acceptance ("ok") and
     * a refusal message.
     */
    private String faceLogin(String phone, String face) throws Exception {
        String[] done = {null};
        MPLoginPresenter p = new MPLoginPresenter(ctx);
        p.init(new MPLoginContract.View() {
            public void logining() { }
            public void loginSuccess() { done[0] = "ok"; }
            public void loginFailed(String msg) { done[0] = msg; }
        });
        p.faceLogin(phone, face);
        waitFor(() -> done[0] != null);
        return done[0];
    }

    private static String file(String bytes) throws Exception {
        // The temporary file holds just the given text's bytes; its path is what
        // PersonVerifyResult carries.
        File f = File.createTempFile("verify", ".jpg");
        Files.write(f.toPath(), bytes.getBytes());
        return f.getPath();
    }
}
