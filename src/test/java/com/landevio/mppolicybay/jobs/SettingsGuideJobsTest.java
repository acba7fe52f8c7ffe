/*
 * Exercises the guide, the settings screens and the launcher's API button, opening screens through
 * PolicyServerRule's launcher and open helpers. One server rule is shared by every test in the
 * class, and its port is the address the settings test types in. API answers are checked by
 * polling Robolectric's log for the line the app writes after the request. The local-mode test
 * reaches the server setting through two hidden tap sequences, presses btnShutNet, and then
 * registers and logs in against the local database.
 */
package com.landevio.mppolicybay.jobs;

import static com.landevio.mppolicybay.PolicyServerRule.launcher;
import static com.landevio.mppolicybay.PolicyServerRule.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.landevio.mppolicybay.PolicyServerRule;
import com.landevio.mppolicybay.R;
import com.landevio.mppolicybay.db.MPProvider;
import com.landevio.mppolicybay.ui.guide.MPInsuranceGuideDocActivity;
import com.landevio.mppolicybay.ui.guide.MPInsuranceGuideProcessActivity;
import com.landevio.mppolicybay.ui.guide.MPInsuranceGuideVerifyActivity;
import com.landevio.mppolicybay.ui.guide.MPInsuranceScopeActivity;
import com.landevio.mppolicybay.ui.login.MPLoginActivity;
import com.landevio.mppolicybay.ui.regist.MPRegistActivity;
import com.landevio.mppolicybay.ui.user.MPUserCenterActivity;
import com.landevio.mppolicybay.util.MPCommon;
import com.landevio.mppolicybay.util.MPPolicyUtil;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Settings, the guide and the API test button, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SettingsGuideJobsTest {

    /**
     * A class rule starts once for all tests, so settingsJob and apiTestButtonJob talk to the same
     * server and port.
     */
    @ClassRule
    public static final PolicyServerRule server = new PolicyServerRule();

    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void restoreNet() {
        // Runs after each test, so a test that switches MPCommon.DEBUG_NET does not leave it off
        // for the next.
        MPCommon.DEBUG_NET = true;
    }

    @Test
    public void guideOpensItsFourPages() {
        Activity guide = open(launcher(), R.id.btnGuide);
        int[] rows = {R.id.layoutVerify, R.id.layoutGuideScope, R.id.layoutGuideDoc, R.id.layoutGuideProcess};
        Class<?>[] pages = {MPInsuranceGuideVerifyActivity.class, MPInsuranceScopeActivity.class,
                MPInsuranceGuideDocActivity.class, MPInsuranceGuideProcessActivity.class};
        // rows[i] and pages[i] are paired by index; each page must close on its back button before
        // the next row is opened.
        for (int i = 0; i < rows.length; i++) {
            Activity page = open(guide, rows[i]);
            assertEquals(pages[i], page.getClass());
            page.findViewById(R.id.btnBack).performClick();
            assertTrue(page.isFinishing());
        }
        guide.findViewById(R.id.btnBack).performClick();
        assertTrue(guide.isFinishing());
    }

    /**
     * Settings from the user center's gear: about, contact us (each city), and the server setting, which refuses
     * an empty field and saves the address the next request goes to.
     */
    @Test
    public void settingsJob() throws Exception {
        Activity settings = open(open(launcher(), R.id.btnUserCenter), R.id.btn_setting);
        open(settings, R.id.rl_setting_about_us).findViewById(R.id.rl_version_update).performClick();
        assertEquals("已更新到最新版本！", ShadowToast.getTextOfLatestToast());

        Activity contact = open(settings, R.id.rl_setting_contact_us);
        int[] cities = {R.id.btn_beijing, R.id.btn_dongguan, R.id.btn_wuhan, R.id.btn_nanjing, R.id.btn_guangzhou};
        // Each city button rewrites the same two views; for i = 0 (btn_beijing) the phone must end
        // in "1" and the name in '甲', and for i = 4 (btn_guangzhou) in "5" and '戊'.
        for (int i = 0; i < cities.length; i++) {
            contact.findViewById(cities[i]).performClick();
            assertEquals("000-0000000" + (i + 1), text(contact, R.id.tv_company_phone));
            assertEquals("示例公司" + "甲乙丙丁戊".charAt(i), text(contact, R.id.tv_company_name));
        }

        Activity ipport = serverSetting(settings);
        String address = "127.0.0.1:" + server.port;
        // Each pair is an R.id field name and the toast expected when that field alone holds a
        // blank.
        String[][] refusals = {{"et_server_ip", "ip或端口为空"}, {"et_ipport", "服务器地址为空"}, {"et_key", "APIKey为空"}};
        for (String[] refusal : refusals) {
            // The view id is looked up by reflection on the static R.id field of that name.
            int id = R.id.class.getField(refusal[0]).getInt(null);
            String kept = text(ipport, id);
            type(ipport, id, " ");
            ipport.findViewById(R.id.btnOK).performClick();
            assertEquals(refusal[1], ShadowToast.getTextOfLatestToast());
            // After each refusal the field is refilled: et_ipport gets this server's address and
            // the others their earlier text, so all three hold values when OK is pressed after the
            // loop.
            type(ipport, id, refusal[0].equals("et_ipport") ? address : kept);
        }
        ipport.findViewById(R.id.btnOK).performClick();
        assertTrue(ipport.isFinishing());
        // Saving must finish the screen and make the typed address the one MPCommon reports; the
        // API call that follows must get "code:0".
        assertEquals(address, MPCommon.getServerAddr(ctx));
        launcher().findViewById(R.id.btnAPI).performClick();
        waitForLog("code:0");
    }

    /** The launcher's API test button: the stand-in answers the runtime-process query and the answer is logged. */
    @Test
    public void apiTestButtonJob() throws Exception {
        // The server's point method is called before the API button is pressed.
        server.point();
        launcher().findViewById(R.id.btnAPI).performClick();
        waitForLog("code:0, message:查询成功, result:[]");
    }

    /** The server setting's btnShutNet: register and login then work on the local database. */
    @Test
    public void localModeRegistersAndLogsInLocally() {
        Activity login = open(launcher(), R.id.btnLogin);
        Activity regist = open(login, R.id.tv_regist);
        // The hidden gear must be reached on the register screen before any field is filled.
        Activity ipport = serverSetting(hiddenSettings(regist));
        ipport.findViewById(R.id.btnShutNet).performClick();
        assertEquals("关闭成功", ShadowToast.getTextOfLatestToast());

        type(regist, R.id.edt_phone_num, "13800138000");
        type(regist, R.id.edt_psw, "abc123");
        type(regist, R.id.edt_confirm_psw, "abc123");
        regist.findViewById(R.id.btn_regist).performClick();
        // Advances the main looper's clock by two seconds so work it has posted with a delay runs
        // before the checks.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, regist.findViewById(R.id.ll_regist_success).getVisibility());
        // Local registration must give the user detail a reqUserId equal to the uid of the user
        // record for the same phone.
        assertEquals(MPProvider.queryByUserName(ctx, "13800138000").uid,
                MPProvider.queryUserDetailByUserName(ctx, "13800138000").reqUserId);

        type(login, R.id.edt_phone_num, "13800138000");
        // A wrong password (abc124) must be refused with a toast before the correct one is tried.
        type(login, R.id.edt_psw, "abc124");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("密码错误,请重试", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edt_psw, "abc123");
        login.findViewById(R.id.btn_login).performClick();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(MPUserCenterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13800138000", MPPolicyUtil.readSPBState(ctx, "username"));
    }

    /** Register's hidden gear: visible after nine taps of the register button, opens the settings. */
    private static Activity hiddenSettings(Activity regist) {
        // The register button is clicked nine times with empty fields before btn_setting is
        // opened.
        for (int i = 0; i < 9; i++) {
            regist.findViewById(R.id.btn_regist).performClick();
        }
        return open(regist, R.id.btn_setting);
    }

    /** The server row shows after four taps of the title bar. */
    private static Activity serverSetting(Activity settings) {
        for (int i = 0; i < 4; i++) {
            settings.findViewById(R.id.rl_setting_toolbar).performClick();
        }
        // Fails here if four taps did not reveal the server row.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.rl_setting_ipport).getVisibility());
        return open(settings, R.id.rl_setting_ipport);
    }

    private static void waitForLog(String answer) throws InterruptedException {
        // Polls for up to ten seconds; the sleep sits in the update part of the for loop, so the
        // first check runs at once.
        for (long end = System.nanoTime() + 10_000_000_000L; ; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            // Only the first message with the testAPI response prefix is checked; if it lacks the
            // expected text, the assertion shows the whole message.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LandeVio")) {
                if (item.msg.startsWith("test->testAPI() -> Post -> response -> ")) {
                    assertTrue(item.msg, item.msg.contains(answer));
                    return;
                }
            }
            // Fails once the deadline passes with no response line logged.
            assertTrue("no answer logged", System.nanoTime() < end);
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }
}
