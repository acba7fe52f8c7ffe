/*
 * Stand-in for the vendor bank-card SDK's recognition helper (com.kernal.bankcard.BankCardRecogUtils),
 * which can't be had here. Only what ThirdPartyBankCardAlgorithm calls. The engine is never licensed
 * (kernal.bankcard.android.BankCardAPI refuses its init), so recognition reports the refusal code in
 * the first field and nothing else.
 */
package com.kernal.bankcard;

import android.content.Context;

public class BankCardRecogUtils {
    public BankCardRecogUtils(Context context) {
    }

    /** The dev code is handed on as it is; nothing is derived from it. */
    public String intiDevCode(String devCode) {
        return devCode;
    }

    public String[] getRecogResult(byte[] img, int width, int height, int[] detectBorder, int[] bRotate,
                                   int[] cOutPutPatternArr, String devCode) {
        return new String[] {String.valueOf(ModeAuthFileResult.LICENCE_REFUSED), "", "", ""};
    }

    public String[] getBankInfo(String devCode, String cardNum) {
        return new String[] {"", "", "", ""};
    }
}
