/*
 * Stand-in for the vendor bank-card SDK's online/program authorisation (com.kernal.bankcard.lisence.ProcedureAuthOperate).
 * It contacts no server. The licence check stays in force: it refuses whatever it is given.
 */
package com.kernal.bankcard.lisence;

import android.content.Context;

import com.kernal.bankcard.ModeAuthFileResult;

public class ProcedureAuthOperate {
    public ProcedureAuthOperate(Context context) {
    }

    public int getWintoneAuth(String prodId, String sn, String authfile, String mcode, String deviceId,
                              String androidId, String simId, String server) {
        return ModeAuthFileResult.LICENCE_REFUSED;
    }
}
