package com.landevio.mppolicybay;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The device's camera app, which writes its photo to the content URI it was handed. */
public final class CameraApp {
    private CameraApp() {
    }

    /**
     * FileProvider reads its roots once and keeps them in a static cache, and the photo screens keep their
     * directory in static fields, while Robolectric gives each test a new external storage directory under the
     * temp directory. So the provider's external root is read once more with the temp directory as external
     * storage, which holds every test's directory.
     */
    public static void shareTempRoot() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        Context ctx = RuntimeEnvironment.getApplication();
        File own = Environment.getExternalStorageDirectory();
        File tmp = new File(System.getProperty("java.io.tmpdir"));
        ShadowEnvironment.setExternalStorageDirectory(tmp.toPath());
        FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", new File(tmp, "photo.jpg"));
        ShadowEnvironment.setExternalStorageDirectory(own.toPath());
    }

    /**
     * Where the camera app writes the photo that the capture intent asks for: a content URI, as a file URI in
     * the intent stops the app on Android 7 and later.
     */
    public static OutputStream photo(Intent capture) throws FileNotFoundException {
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(ContentResolver.SCHEME_CONTENT, out.getScheme());
        return RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(out);
    }
}
