package com.landevio.sdk.mpbasecore.net;

import java.io.File;

/**
 * A file to upload together with the form field name it is sent under.
 */
public class MPFile extends File {
    private final String mAliaName;

    public MPFile(String path, String aliaName) {
        super(path);
        mAliaName = aliaName;
    }

    public String getAliaName() {
        return mAliaName;
    }
}
