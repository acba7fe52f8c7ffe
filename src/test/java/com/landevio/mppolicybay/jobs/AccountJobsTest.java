/*
 * Drives registration, password login and face login from the launcher against a local policy
 * server that runs once for the whole class. Each test opens screens by tapping and fills in the
 * fields. It then checks toasts, local records and saved preferences. server.form stands in for
 * another device by writing straight to the server. Replies arrive on the main looper, so waitFor
 * idles it until a condition holds. The server keeps its accounts for the whole class, so each
 * test uses its own phone number.
 */
package com.landevio.mppolicybay.jobs;

import static com.landevio.mppolicybay.PolicyServerRule.launcher;
import static com.landevio.mppolicybay.PolicyServerRule.open;
import static com.landevio.mppolicybay.PolicyServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.landevio.mppolicybay.PolicyServerRule;
import com.landevio.mppolicybay.R;
import com.landevio.mppolicybay.db.MPProvider;
import com.landevio.mppolicybay.ui.user.MPUserCenterActivity;
import com.landevio.mppolicybay.util.MPPolicyUtil;
import com.landevio.sdk.ext.MPLiveSilentDetectActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Register, password login and face login, from the launcher, against the policy server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * As a class rule the server starts before the first test and stops after the last, and it
     * does not point the app at itself.
     */
    @ClassRule
    public static final PolicyServerRule server = new PolicyServerRule();

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void point() {
        // the device has granted the camera and storage
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The class rule leaves the setting alone, so the server address is saved here before
        // every test.
        server.point();
    }

    @Test
    public void registerJob() throws Exception {
        // Goes launcher, then login screen, then registration screen, each started from the intent
        // that the tap produced.
        Activity regist = open(open(launcher(), R.id.btnLogin), R.id.tv_regist);
        // Empty and mismatched input is checked at once, so the toast is read without waiting.
        fill(regist, "", "", "");
        assertEquals("手机号或密码不能为空", ShadowToast.getTextOfLatestToast());
        fill(regist, "13800138010", "abc123", "abc124");
        assertEquals("两次密码输入不一致,请确认", ShadowToast.getTextOfLatestToast());

        fill(regist, "13800138010", "abc123", "abc123");
        // Success shows up only after the server answers, so the looper is idled until the success
        // panel becomes visible.
        waitFor(() -> regist.findViewById(R.id.ll_regist_success).getVisibility() == View.VISIBLE);
        // The id stored locally for the new user is compared below with the one the server returns
        // for this account.
        String id = MPProvider.queryUserDetailByUserName(ctx, "13800138010").reqUserId;
        assertEquals("abc123", MPProvider.queryByUserName(ctx, "13800138010").psw);
        assertEquals("13800138010", MPPolicyUtil.readSPBState(ctx, "username"));
        // the server holds the account under the id stored locally
        assertTrue(server.form("/api/login", "loginWay=1&account=13800138010&pwd=abc123").contains("\"reqUserId\":\"" + id + "\""));

        // Registering the same phone again is refused straight away, without waiting for the
        // server.
        fill(regist, "13800138010", "abc123", "abc123");
        assertEquals("该用户已存在", ShadowToast.getTextOfLatestToast());

        // a phone the server already holds, registered on another device, is refused and not stored
        server.form("/api/register", "phone=13800138011&pwd=abc123");
        fill(regist, "13800138011", "abc123", "abc123");
        waitFor(() -> "注册失败".equals(ShadowToast.getTextOfLatestToast()));
        // The earlier username stays saved, so the refused registration did not overwrite it.
        assertNull(MPProvider.queryByUserName(ctx, "13800138011"));
        assertEquals("13800138010", MPPolicyUtil.readSPBState(ctx, "username"));
    }

    @Test
    public void passwordLoginJob() throws Exception {
        // This account exists only on the server, not in the local database, when the login
        // starts.
        server.form("/api/register", "phone=13800138012&pwd=abc123");
        Activity login = open(launcher(), R.id.btnLogin);
        login.findViewById(R.id.btn_login).performClick();
        // An empty form is refused at once.
        assertEquals("用户名或密码不能为空,请重新输入", ShadowToast.getTextOfLatestToast());
        login(login, "13800138012", "abc124");
        // The wrong-password toast comes after the server answers, so it is awaited rather than
        // read at once.
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));

        login(login, "13800138012", "abc123");
        // A successful login finishes the login screen and starts the user center.
        waitFor(() -> login.isFinishing());
        assertEquals(MPUserCenterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13800138012", MPPolicyUtil.readSPBState(ctx, "username"));
        // After login the user's details are stored locally with idVerifyFlag "0".
        assertEquals("0", MPProvider.queryUserDetailByUserName(ctx, "13800138012").idVerifyFlag);
    }

    /**
     * Face login starts the silent liveness screen, which stops at the licence refusal (cancelled: nothing
     * happens). Behind it the device answers: a failed liveness sends no face and is refused, and a password
     * login from the same screen afterwards still works.
     */
    @Test
    public void faceLoginJob() throws Exception {
        server.form("/api/register", "phone=13800138013&pwd=abc123");
        Activity login = open(launcher(), R.id.btnLogin);
        login.findViewById(R.id.btn_face_login).performClick();
        // An empty phone is refused at once, before any screen is started.
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.edt_phone_num)).setText("13800138013");
        login.findViewById(R.id.btn_face_login).performClick();
        Intent live = shadowOf(login).getNextStartedActivity();
        // The extra is read with a default of true, so this passes only if the intent carries
        // remotesilent set to false.
        assertFalse(live.getBooleanExtra("remotesilent", true));
        Activity liveness = Robolectric.buildActivity(MPLiveSilentDetectActivity.class, live).setup().get();
        // Idling for zero time runs only the tasks already due, which lets the liveness screen
        // reach its licence refusal and finish.
        idle(0);
        assertTrue(liveness.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(liveness).getResultCode());
        // Robolectric does not pass the result back on its own, so it is handed to the login
        // screen by hand, and a cancel starts nothing.
        shadowOf(login).receiveResult(live, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(login).getNextStartedActivity());

        // no live image to send: the request is never sent
        shadowOf(login).receiveResult(live, Activity.RESULT_OK, new Intent().putExtra("result",
                "{\"result\":-1,\"imagepath\":\"\",\"imagelive01\":\"\",\"imagelive02\":\"\",\"imagelive03\":\"\"}"));
        // The refusal shows as the connection failure toast, and the login screen stays open.
        waitFor(() -> "连接服务器异常".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        // The same screen still logs in by password after the failed face attempt.
        login(login, "13800138013", "abc123");
        waitFor(() -> login.isFinishing());
        assertEquals(MPUserCenterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Replaces any earlier text in the phone and password fields, then taps login.
     */
    private static void login(Activity login, String phone, String psw) {
        ((EditText) login.findViewById(R.id.edt_phone_num)).setText(phone);
        ((EditText) login.findViewById(R.id.edt_psw)).setText(psw);
        login.findViewById(R.id.btn_login).performClick();
    }

    /**
     * Empty strings are typed as they are, which is how the empty-field case is produced.
     */
    private static void fill(Activity regist, String phone, String psw, String confirm) {
        ((EditText) regist.findViewById(R.id.edt_phone_num)).setText(phone);
        ((EditText) regist.findViewById(R.id.edt_psw)).setText(psw);
        ((EditText) regist.findViewById(R.id.edt_confirm_psw)).setText(confirm);
        regist.findViewById(R.id.btn_regist).performClick();
    }

    /**
     * Advances the main looper by ms and runs whatever falls due, without waiting on the server.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
