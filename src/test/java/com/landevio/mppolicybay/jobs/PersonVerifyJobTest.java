/*
 * Walks person verification against the PolicyServerRule server. It registers an account over
 * HTTP, logs in through MPLoginPresenter, opens the personal-info screen from the launcher and
 * follows each started intent. The first pass ends when the ID-card guide screen shows "Algorithm
 * init fail!" and its result is handed back, leaving idVerifyFlag at "0". Identity and liveness
 * are then posted to the server directly, and a second login brings the verified state to the
 * device for the resumed info screen and the result screen. UserCenterJobTest reuses these static
 * helpers.
 */
package com.landevio.mppolicybay.jobs;

import static com.landevio.mppolicybay.PolicyServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.landevio.mpdetector.health.MPHealthInsurance;
import com.landevio.mppolicybay.PolicyServerRule;
import com.landevio.mppolicybay.R;
import com.landevio.mppolicybay.db.MPProvider;
import com.landevio.mppolicybay.db.MPUserDetail;
import com.landevio.mppolicybay.personverify.MPPolicyPersonVerifyResultActivity;
import com.landevio.mppolicybay.personverify.MPPolicyVerifyDetailActivity;
import com.landevio.mppolicybay.personverify.PersonVerifyActivity;
import com.landevio.mppolicybay.ui.login.MPLoginContract;
import com.landevio.mppolicybay.ui.login.MPLoginPresenter;
import com.landevio.mppolicybay.ui.regist.MPMsgCompleActivity;
import com.landevio.mppolicybay.util.MPPolicyUtil;
import com.landevio.sdk.ext.MPIdCardGuidOcrActivity;

import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Person verification, from the personal-info screen. */
@RunWith(RobolectricTestRunner.class)
public class PersonVerifyJobTest {
    static final String PHONE = "13800138005", PWD = "abc123";
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * A new server rule is made for each test, so the account registered here exists only for this
     * test.
     */
    @Rule public final PolicyServerRule server = new PolicyServerRule();

    @Test
    public void verifyStopsAtLicenceRefusalAndStoredIdentityShowsBehindIt() throws Exception {
        String uid = register(server, PHONE, PWD);
        login(PHONE, PWD);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<MPMsgCompleActivity> infoCtl =
                Robolectric.buildActivity(MPMsgCompleActivity.class, started(launcherClick(R.id.btnInfo), MPMsgCompleActivity.class)).setup();
        Activity info = infoCtl.get();
        assertEquals("未认证", text(info, R.id.tv_person_verify_status));

        info.findViewById(R.id.rl_person_verify).performClick();
        Activity verify = open(info, PersonVerifyActivity.class);
        // The verify screen starts its first step for a result, which is why the for-result record
        // is read.
        Intent idStep = shadowOf(verify).getNextStartedActivityForResult().intent;
        assertEquals(MPIdCardGuidOcrActivity.class.getName(), idStep.getComponent().getClassName());
        Activity guide = Robolectric.buildActivity(MPIdCardGuidOcrActivity.class, idStep).setup().get();
        assertEquals("Algorithm init fail!", ShadowToast.getTextOfLatestToast());
        // Hands the guide's own result code and intent back to the verify screen, as if the guide
        // had returned; the verify screen must then finish without setting the identity flag.
        shadowOf(verify).receiveResult(idStep, shadowOf(guide).getResultCode(), shadowOf(guide).getResultIntent());
        assertTrue(verify.isFinishing());
        assertEquals("0", MPProvider.queryUserDetailByUserName(ctx, PHONE).idVerifyFlag);

        // behind the refusal: identity and liveness stored on the server, then login
        verify(server, uid, "张三", "110101199001011234", "男");
        // Logging in again is what copies the server's verified state into the local user row that
        // the resumed screen reads.
        login(PHONE, PWD);
        infoCtl.pause().resume();
        assertEquals("已认证", text(info, R.id.tv_person_verify_status));
        info.findViewById(R.id.rl_person_verify).performClick();
        Activity result = open(info, MPPolicyPersonVerifyResultActivity.class);
        assertEquals("张三", text(result, R.id.tvUserName));
        assertEquals("110101199001011234", text(result, R.id.tvUserId));
        assertEquals("男", text(result, R.id.tvUserSex));
        // tvQueryVerify must start MPPolicyVerifyDetailActivity; open fails the test if the next
        // started screen is anything else.
        result.findViewById(R.id.tvQueryVerify).performClick();
        open(result, MPPolicyVerifyDetailActivity.class);
    }

    /** A user stored on this device only, logged in. */
    static MPUserDetail signedIn(String phone, String reqUserId) {
        // Only the local provider and the preference are written; no request goes to the server.
        MPUserDetail user = new MPUserDetail();
        user.phone = phone;
        user.reqUserId = reqUserId;
        MPProvider.insertData(RuntimeEnvironment.getApplication(), user);
        MPPolicyUtil.saveSPBState(RuntimeEnvironment.getApplication(), "username", phone);
        return user;
    }

    static void login(String phone, String pwd) throws InterruptedException {
        // A one-element array lets the callbacks store the outcome; "ok" marks success, and any
        // other value is the failure message.
        String[] done = {null};
        MPLoginPresenter p = new MPLoginPresenter(RuntimeEnvironment.getApplication());
        p.init(new MPLoginContract.View() {
            public void logining() { }
            public void loginSuccess() { done[0] = "ok"; }
            public void loginFailed(String msg) { done[0] = msg; }
        });
        p.accountsLogin(phone, pwd);
        // waitFor polls until a callback fires, and the assertion then shows the failure message
        // if login was refused.
        waitFor(() -> done[0] != null);
        assertEquals("ok", done[0]);
    }

    static Activity launcherClick(int button) {
        Activity launcher = Robolectric.buildActivity(MPHealthInsurance.class).setup().get();
        launcher.findViewById(button).performClick();
        return launcher;
    }

    static Intent started(Activity from, Class<?> type) {
        // Takes the next started intent and fails if its component is not the given class.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    static <T extends Activity> T open(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String register(PolicyServerRule server, String phone, String pwd) throws IOException {
        // Keeps only the reqUserId value from the JSON answer; if the pattern does not match,
        // replaceAll returns the whole answer unchanged.
        return server.form("/api/register", "phone=" + phone + "&pwd=" + pwd).replaceAll(".*\"reqUserId\":\"([^\"]+)\".*", "$1");
    }

    /** Identity and liveness as a device past the licence would have stored them on the server. */
    static void verify(PolicyServerRule server, String uid, String name, String number, String sex) throws IOException {
        // Both uploads are multipart posts carrying fixed bytes; the user center test later
        // expects the "LIVE" bytes back as the stored face image.
        server.multipart("/api/saveIdcardOcrResult", "idcardImg", "JPEG".getBytes(), "reqUserId", uid, "name", name, "number", number, "sex", sex);
        server.multipart("/api/liveness", "livenessImg", "LIVE".getBytes(), "reqUserId", uid);
    }
}
