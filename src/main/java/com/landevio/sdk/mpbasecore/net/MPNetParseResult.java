/*
 * Holds the decoded reply text that parsers create and callers read back through getContentText.
 */
package com.landevio.sdk.mpbasecore.net;

/**
 * The reply body as text.
 */
public class MPNetParseResult {
    private final String mContentText;

    public MPNetParseResult(String contentText) {
        mContentText = contentText;
    }

    public String getContentText() {
        return mContentText;
    }
}
