package com.landevio.mppolicybay.ui.regist;

import static com.landevio.mppolicybay.PolicyServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.landevio.mppolicybay.PolicyServerRule;
import com.landevio.mppolicybay.db.MPProvider;
import com.landevio.mppolicybay.util.MPPolicyUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A phone the stand-in already holds (registered on another device): refused with its message, nothing stored. */
@RunWith(RobolectricTestRunner.class)
public class RegistRepeatServerTest {

    @Rule public final PolicyServerRule server = new PolicyServerRule();

    @Test
    public void repeatedRegisterIsRefused() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        server.form("/api/register", "phone=13800138030&pwd=abc123");
        String[] done = {null};
        MPRegistPresenter p = new MPRegistPresenter(ctx);
        p.init(new MPRegistContract.View() {
            public void registing() { }
            public void registSuccess() { done[0] = "ok"; }
            public void registFailed(String errMsg) { done[0] = errMsg; }
        });
        p.userRegist("13800138030", "abc124", "abc124");
        waitFor(() -> done[0] != null);
        assertEquals("该手机号已注册", done[0]);
        assertNull(MPProvider.queryByUserName(ctx, "13800138030"));
        assertEquals("", MPPolicyUtil.readSPBState(ctx, "username"));
    }
}
