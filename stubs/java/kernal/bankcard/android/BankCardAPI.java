/*
 * Stand-in for the vendor bank-card recognition engine (kernal.bankcard.android.BankCardAPI), which
 * can't be had here. Only what ThirdPartyBankCardAlgorithm calls. The engine's init carries its
 * licence check, which stays in force: it always refuses.
 */
package kernal.bankcard.android;

public class BankCardAPI {
    /** Code of a refused engine init; the stand-in never grants one. */
    public static final int LICENCE_REFUSED = -1;

    public int WTInitCardKernal(String numberSvmMod, int plox) {
        return LICENCE_REFUSED;
    }

    public void SetFilterInvalidCard(int flag) {
    }

    public void SetExpiryDateFlag(int flag) {
    }

    public void WTSetROI(int[] borders, int width, int height) {
    }

    public void WTUnInitCardKernal() {
    }
}
