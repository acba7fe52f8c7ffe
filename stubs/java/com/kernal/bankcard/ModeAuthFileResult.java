/*
 * Stand-in for the vendor bank-card SDK's authorisation-mode result (com.kernal.bankcard.ModeAuthFileResult).
 * Only what com.kernal.bankcard.AuthService calls. Licence checks stay in force: no mode is granted
 * (no TF-card or project mode), and every check refuses whatever product, dev code or name it is given.
 * None of the refusals is the expiry code (-10090), which AuthService would turn into a grant.
 */
package com.kernal.bankcard;

public class ModeAuthFileResult {
    /** Code of a refused check; the stand-in never grants one. */
    public static final int LICENCE_REFUSED = -1;

    public String ExpiratioTime = "";

    public boolean isTF(String prodId) {
        return false;
    }

    public boolean isSIM(String prodId) {
        return false;
    }

    public boolean isCheckDevType(String prodId) {
        return false;
    }

    public int isAllowDevTypeAndDevCode(String prodId, String devcode) {
        return LICENCE_REFUSED;
    }

    /** Only decides whether the expiry toast shows; a refused licence never reaches it. */
    public int mathRandom() {
        return 0;
    }

    public boolean isCheckPRJMode(String prodId) {
        return false;
    }

    public int isCheckPRJOK(String prodId, String devcode, String packageName, String appName, String companyName) {
        return LICENCE_REFUSED;
    }
}
