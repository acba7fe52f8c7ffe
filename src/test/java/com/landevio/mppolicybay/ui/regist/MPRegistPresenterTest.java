/*
 * Each case goes through regist(), which builds a fresh presenter and view, calls userRegist with
 * the password as both entry and confirmation, and returns what the view recorded. The refusal
 * must therefore reach the view before userRegist returns, or the case sees null.
 */
package com.landevio.mppolicybay.ui.regist;

import static org.junit.Assert.assertEquals;

import com.landevio.mppolicybay.util.MPCommon;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Register refuses a malformed phone or password. */
@RunWith(RobolectricTestRunner.class)
public class MPRegistPresenterTest {

    private String mResult;

    @After
    public void restoreNet() {
        // A static flag shared across tests, put back after each one.
        MPCommon.DEBUG_NET = true;
    }

    private String regist(String phone, String psw) {
        mResult = null;
        MPRegistPresenter presenter = new MPRegistPresenter(RuntimeEnvironment.getApplication());
        presenter.init(new MPRegistContract.View() {
            public void registing() { }
            public void registSuccess() { mResult = "ok"; }
            public void registFailed(String errMsg) { mResult = errMsg; }
        });
        // The same password is passed twice, so a mismatch between password and confirmation
        // cannot be what causes a refusal.
        presenter.userRegist(phone, psw, psw);
        return mResult;
    }

    @Test
    public void phoneAndPasswordRules() {
        MPCommon.DEBUG_NET = false; // a slip past the rules then ends in the local register, not on the network
        assertEquals("手机号输入有误,请重新输入", regist("1380013800", "abc123"));
        // Eleven digits like the accepted number, but starting with 2 instead of 1.
        assertEquals("手机号输入有误,请重新输入", regist("23800138000", "abc123"));
        assertEquals("密码格式错误,请重新输入", regist("13800138000", "abc12"));
        // Longer than the five-character "abc12" above; this case turns on the embedded space.
        assertEquals("密码格式错误,请重新输入", regist("13800138000", "abc 123"));
    }
}
