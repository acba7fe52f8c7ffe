/*
 * Wraps a reply body stream. readAll drains the stream into one byte array through a fixed-size
 * buffer, and release closes it and ignores any error on close.
 */
package com.landevio.sdk.mpbasecore.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The body stream of a reply; release closes it.
 */
public class MPNetResponse {
    private static final int DEFAULT_CACHE_SIZE = 1024;
    private final InputStream mInput;
    private final int mCacheSize;

    public MPNetResponse(InputStream input, int cacheSize) {
        mInput = input;
        // A zero size would make read return 0 forever and a negative size would fail the array
        // allocation, so both fall back to 1024 bytes.
        mCacheSize = cacheSize > 0 ? cacheSize : DEFAULT_CACHE_SIZE;
    }

    public byte[] readAll() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[mCacheSize];
        int len;
        // Reads to end of stream but does not close it, so release is still needed afterwards.
        while ((len = mInput.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    public void release() {
        try {
            mInput.close();
        } catch (IOException e) {
            // nothing left to release
        }
    }
}
