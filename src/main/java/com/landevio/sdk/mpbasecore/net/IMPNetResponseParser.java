/*
 * Turns a reply body stream into a text result; reading the stream may throw IOException.
 */
package com.landevio.sdk.mpbasecore.net;

import java.io.IOException;

public interface IMPNetResponseParser {
    MPNetParseResult parseResponse(MPNetResponse response) throws IOException;
}
