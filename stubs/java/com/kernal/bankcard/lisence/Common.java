/*
 * Stand-in for the vendor bank-card SDK's storage helper (com.kernal.bankcard.lisence.Common).
 * getSDPath gives the external storage directory, or null when none is mounted.
 */
package com.kernal.bankcard.lisence;

import android.os.Environment;

public class Common {
    public String getSDPath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }
}
