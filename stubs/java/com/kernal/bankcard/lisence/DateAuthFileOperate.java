/*
 * Stand-in for the vendor bank-card SDK's date-file authorisation (com.kernal.bankcard.lisence.DateAuthFileOperate).
 * The licence check stays in force: both checks refuse whatever file, dev code or device they are
 * given, never with the expiry code (-10090) that AuthService would turn into a grant.
 */
package com.kernal.bankcard.lisence;

import com.kernal.bankcard.ModeAuthFileResult;

public class DateAuthFileOperate {
    /** Whether the file is in the newer date-file format; the stand-in reads no file. */
    public static boolean judgeDateAuthFileBoolean(String file) {
        return false;
    }

    public int getDateAuth(String file, String devcode, String type, String deviceId) {
        return ModeAuthFileResult.LICENCE_REFUSED;
    }

    public int getOldDateAuth(String file, String devcode, String deviceId) {
        return ModeAuthFileResult.LICENCE_REFUSED;
    }
}
