/*
 * Stand-in for the vendor bank-card SDK's version-file authorisation (com.kernal.bankcard.VersionAuthFileOperate).
 * The licence check stays in force: it refuses whatever file, dev code or device it is given.
 */
package com.kernal.bankcard;

public class VersionAuthFileOperate {
    public int getVersionAuthFile(String file, String devcode, String prodId, String idtype, String deviceId) {
        return ModeAuthFileResult.LICENCE_REFUSED;
    }
}
