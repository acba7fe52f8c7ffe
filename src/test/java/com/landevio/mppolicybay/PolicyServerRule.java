package com.landevio.mppolicybay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.landevio.mpdetector.health.MPHealthInsurance;
import com.landevio.mppolicybay.ui.user.MPIPPortSetting;
import com.landevio.sdk.mpbasecore.util.MPUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs stubs/server/PolicyServer.java (a JVM subprocess) on 127.0.0.1 and a free port. As a @ClassRule it serves
 * the whole class, with point() in @Before; as a @Rule it serves one test and points the setting itself.
 * Not named *Test: the normal run does not run it on its own.
 */
public class PolicyServerRule extends ExternalResource {

    public int port;
    public File log;
    private Process proc;
    private boolean perTest;

    @Override
    public Statement apply(Statement base, Description description) {
        perTest = description.isTest();
        return super.apply(base, description);
    }

    @Override
    protected void before() throws Throwable {
        if (proc == null) {
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
            log = File.createTempFile("policyserver", ".log");
            proc = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/PolicyServer.java", "" + port)
                    .redirectErrorStream(true).redirectOutput(log).start();
            for (long end = System.nanoTime() + 60_000_000_000L; !up(); Thread.sleep(100)) {
                assertTrue("stand-in server did not start: " + Files.readString(log.toPath()), proc.isAlive() && System.nanoTime() < end);
            }
        }
        if (perTest) {
            point();
        }
    }

    @Override
    protected void after() {
        proc.destroy();
    }

    private boolean up() {
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Points the app's server setting at the stand-in, as MPIPPortSetting saves it (prefs landevio_sdk_preference). */
    public void point() {
        MPUtils.saveKey(RuntimeEnvironment.getApplication(), MPIPPortSetting.PREF_KEY_IPPORT, "127.0.0.1:" + port);
    }

    /** Posts a form body straight to the server (to set up what another device would have sent). */
    public String form(String path, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Posts text fields (name, value, ...) and one file part named file with the given bytes, as multipart. */
    public String multipart(String path, String file, byte[] bytes, String... fields) throws IOException {
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < fields.length; i += 2)
            b.writeBytes(("--B\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        b.writeBytes(("--B\r\nContent-Disposition: form-data; name=\"" + file + "\"; filename=\"" + file + ".jpg\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        b.writeBytes(bytes);
        b.writeBytes("\r\n--B--\r\n".getBytes(StandardCharsets.UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=B");
        c.getOutputStream().write(b.toByteArray());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The launcher screen, started as the program starts it. */
    public static Activity launcher() {
        return Robolectric.buildActivity(MPHealthInsurance.class).setup().get();
    }

    /** Taps the view and starts the screen it started. */
    @SuppressWarnings("unchecked")
    public static Activity open(Activity from, int id) {
        from.findViewById(id).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()),
                    intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the server answer and the main looper run, up to 10 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.nanoTime() + 10_000_000_000L; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
