/*
 * Checks that login turns away a malformed phone number or password with a message to the view's
 * loginFailed. Each call goes through presenter(), which clears mResult and builds a fresh
 * presenter whose view records "ok" or the failure text; the test reads the result right after the
 * call.
 */
package com.landevio.mppolicybay.ui.login;

import static org.junit.Assert.assertEquals;

import com.landevio.mppolicybay.util.MPCommon;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MPLoginPresenterTest {

    /**
     * volatile, so a value written from whichever thread calls back into the view is seen by the
     * test thread.
     */
    private volatile String mResult;

    @After
    public void restoreNet() {
        // DEBUG_NET is a static flag shared across the test JVM, so it is set back after each
        // test.
        MPCommon.DEBUG_NET = true;
    }

    private MPLoginPresenter presenter() {
        mResult = null;
        MPLoginPresenter presenter = new MPLoginPresenter(RuntimeEnvironment.getApplication());
        presenter.init(new MPLoginContract.View() {
            public void logining() { }
            public void loginSuccess() { mResult = "ok"; }
            public void loginFailed(String msg) { mResult = msg; }
        });
        return presenter;
    }

    @Test
    public void refusesMalformedPhoneAndPassword() {
        MPCommon.DEBUG_NET = false; // a slip past the rules then ends in the local lookup, not on the network
        // "1380013800" has ten digits, one short of the eleven in "13800138000".
        presenter().accountsLogin("1380013800", "abc123");
        assertEquals("手机号输入有误,请重新输入", mResult);
        presenter().accountsLogin("13800138000", "abc12");
        assertEquals("密码格式错误,请重新输入", mResult);
    }
}
