package com.landevio.mppolicybay.api;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.landevio.mppolicybay.db.MPUserDetail;
import com.landevio.mppolicybay.util.MPCommon;
import com.landevio.sdk.mpbasecore.auth.MPBaseResponse;
import com.landevio.sdk.mpbasecore.net.MPFile;
import com.landevio.sdk.mpbasecore.util.MPUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A liveness upload goes to the configured server as MPHttpClient's multipart body; the JSON reply comes back. */
@RunWith(RobolectricTestRunner.class)
public class MPPolicybayOperateTest {
    private static final String B = "-----------------------------8d47295fec4ee0a";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private final AtomicReference<String> body = new AtomicReference<>();
    private final AtomicReference<String> contentType = new AtomicReference<>();
    private int status = 200;
    private String reply;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/liveness", exchange -> {
            contentType.set(exchange.getRequestHeaders().getFirst("Content-Type"));
            body.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) { os.write(out); }
        });
        server.start();
        Context ctx = RuntimeEnvironment.getApplication();
        MPUtils.saveKey(ctx, "serverIpPort", "127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private MPBaseResponse postLiveness() throws Exception {
        File face = tmp.newFile("face.jpg");
        Files.write(face.toPath(), new byte[] {1, 2, 3});
        String[] ipPort = MPCommon.getServerAddr(RuntimeEnvironment.getApplication()).split(":");
        MPPolicyRequestParm parm = new MPPolicyRequestParm();
        parm.type = MPPolicybayOperate.FLAG_API_FACE_SILENT_LIVENESS;
        parm.ip = ipPort[0];
        parm.port = ipPort[1];
        parm.userDetail = new MPUserDetail();
        parm.userDetail.reqUserId = "u-1";
        parm.filelist = new ArrayList<>();
        parm.filelist.add(new MPFile(face.getPath(), "livenessImg"));
        return MPPolicybayOperate.doPostRequest(parm);
    }

    @Test
    public void sendsMultipartAndReadsJsonReply() throws Exception {
        reply = "{\"code\":\"0\",\"message\":\"ok\",\"result\":{\"id\":7}}";
        MPBaseResponse response = postLiveness();

        assertEquals("multipart/form-data; boundary=" + B, contentType.get());
        assertEquals("\r\n--" + B + "\r\nContent-Disposition: form-data; name=\"reqUserId\"\r\n\r\nu-1"
                + "\r\n--" + B + "\r\nContent-Disposition: form-data; name=\"livenessImg\"; filename=\"face.jpg\"\r\n"
                + "Content-Type:image/jpeg\r\n\r\n\u0001\u0002\u0003"
                + "\r\n--" + B + "--\r\n", body.get());
        assertEquals("0", response.code);
        assertEquals("ok", response.msg);
        assertEquals("{\"id\":7}", response.data);
    }

    @Test
    public void nonOkStatusIsReportedAsConnectionFailure() throws Exception {
        status = 500;
        reply = "{\"code\":\"0\"}";
        MPBaseResponse response = postLiveness();

        assertEquals("-00001", response.code);
        assertEquals("连接服务器异常", response.msg);
    }
}
