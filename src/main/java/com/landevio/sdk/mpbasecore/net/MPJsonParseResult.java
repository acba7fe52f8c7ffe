package com.landevio.sdk.mpbasecore.net;

/**
 * A reply read as JSON text.
 */
public class MPJsonParseResult extends MPNetParseResult {
    public MPJsonParseResult(String contentText) {
        super(contentText);
    }
}
