package com.landevio.mppolicybay.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.landevio.mppolicybay.db.MPProvider;
import com.landevio.mppolicybay.ui.user.MPIPPortSetting;
import com.landevio.mppolicybay.util.MPCommon;
import com.landevio.mppolicybay.util.MPPolicyUtil;
import com.landevio.sdk.mpbasecore.util.MPUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MPLoginPresenterTest {

    private volatile String mResult;

    @After
    public void restoreNet() {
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
        presenter().accountsLogin("1380013800", "abc123");
        assertEquals("手机号输入有误,请重新输入", mResult);
        presenter().accountsLogin("13800138000", "abc12");
        assertEquals("密码格式错误,请重新输入", mResult);
    }

    @Test
    public void sendsLoginToTheServerSetting() throws Exception {
        AtomicReference<String> body = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/login", exchange -> {
            body.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] out = ("{\"code\":\"0\",\"message\":\"ok\",\"result\":{\"reqUserId\":\"r-1\",\"phone\":\"13800138000\","
                    + "\"idVerifyFlag\":\"0\",\"liveVerifyFlag\":\"0\",\"faceVerifyFlag\":\"0\",\"bankcardVerifyFlag\":\"0\"}}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) { os.write(out); }
        });
        server.start();
        try {
            Context ctx = RuntimeEnvironment.getApplication();
            // as MPIPPortSetting saves it
            MPUtils.saveKey(ctx, MPIPPortSetting.PREF_KEY_IPPORT, "127.0.0.1:" + server.getAddress().getPort());
            presenter().accountsLogin("13800138000", "abc123");
            for (long end = System.currentTimeMillis() + 10000; mResult == null && System.currentTimeMillis() < end; ) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            assertEquals("ok", mResult);
            assertTrue(body.get().contains("name=\"account\"\r\n\r\n13800138000"));
            assertTrue(body.get().contains("name=\"loginWay\"\r\n\r\n1"));
            assertEquals("13800138000", MPPolicyUtil.readSPBState(ctx, "username"));
            assertEquals("r-1", MPProvider.queryUserDetailByUserName(ctx, "13800138000").reqUserId);
        } finally {
            server.stop(0);
        }
    }
}
