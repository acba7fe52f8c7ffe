/*
 * Reads the whole reply body and turns it into a JSON text result, decoded with the charset given
 * at construction.
 */
package com.landevio.sdk.mpbasecore.net;

import java.io.IOException;

public class MPJsonParser implements IMPNetResponseParser {
    private final String mCharset;

    public MPJsonParser(String charset) {
        mCharset = charset;
    }

    @Override
    public MPNetParseResult parseResponse(MPNetResponse response) throws IOException {
        // An unknown charset name throws UnsupportedEncodingException, which is an IOException.
        return new MPJsonParseResult(new String(response.readAll(), mCharset));
    }
}
