/*
 * Stand-in for the vendor card-OCR engine (com.idcard.TRECAPIImpl), which can't be had here. Only
 * what ThirdPartyTuruiBankCardAlgorithm calls. The engine's start-up carries its time-key licence
 * check, which stays in force: it refuses whatever key it is given (TR_TIME_OUT), no key is ever
 * handed out, and an engine that did not start does nothing.
 */
package com.idcard;

import android.content.Context;
import android.graphics.Bitmap;

public class TRECAPIImpl {
    /** The stand-in holds no time key. */
    public String TR_GetEngineTimeKey() {
        return "";
    }

    public TStatus TR_StartUP(Context context, String timeKey) {
        return TStatus.TR_TIME_OUT;
    }

    public void TR_SetSupportEngine(TengineID engineId) {
    }

    public TStatus TR_SetParam(TParam param, int value) {
        return TStatus.TR_TIME_OUT;
    }

    public TStatus TR_LoadMemBitMap(Bitmap bitmap) {
        return TStatus.TR_TIME_OUT;
    }

    /** No edge is found by an engine that did not start. */
    public int TR_BankJudgeExist4Margin(int left, int top, int right, int bottom) {
        return 0;
    }

    public TStatus TR_RECOCR() {
        return TStatus.TR_TIME_OUT;
    }

    public void TR_FreeImage() {
    }

    public String TR_GetOCRStringBuf() {
        return "";
    }

    public String TR_GetOCRFieldStringBuf(TFieldID fieldId) {
        return "";
    }

    public void TR_ClearUP() {
    }
}
