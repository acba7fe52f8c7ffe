/*
 * Stand-in for the vendor bank-card SDK's reader of the encrypted authorisation-mode file
 * (com.kernal.bankcard.ModeAuthFileOperate). It decodes nothing: whatever text it is given, the
 * result grants no mode (see ModeAuthFileResult).
 */
package com.kernal.bankcard;

public class ModeAuthFileOperate {
    public ModeAuthFileResult ReadAuthFile(String encryptedText) {
        return new ModeAuthFileResult();
    }
}
