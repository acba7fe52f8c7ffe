package com.landevio.sdk.net;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Base64 encoding helper (com.landevio.mppolicybay.util.Base64Util is the same class for the app).
 */
public class Base64Util {

    /**
     * @return the file's bytes as Base64 text on one line
     * @throws IOException when the file cannot be read
     */
    public static String encodeFile(String path) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (FileInputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
