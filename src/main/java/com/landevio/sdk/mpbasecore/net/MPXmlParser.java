package com.landevio.sdk.mpbasecore.net;

import java.io.IOException;

/**
 * Keeps the XML reply as text; callers parse getContentText themselves.
 */
public class MPXmlParser implements IMPNetResponseParser {
    private final String mCharset;

    public MPXmlParser(String charset) {
        mCharset = charset;
    }

    @Override
    public MPNetParseResult parseResponse(MPNetResponse response) throws IOException {
        return new MPNetParseResult(new String(response.readAll(), mCharset));
    }
}
