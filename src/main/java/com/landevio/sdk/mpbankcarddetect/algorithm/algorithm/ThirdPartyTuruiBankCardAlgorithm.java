/*
 * Recognizes a bank card from one NV21 camera frame with the TRECAPIImpl engine. initAlgorithm
 * starts the engine once, limited to the bank card engine. executeAlgorithm turns the frame into a
 * bitmap, loads it, checks for card edges inside the given rectangle, runs OCR and reads the name
 * and number fields. releaseAlgorithm clears the engine and nulls it so init can start again;
 * detection needs a successful init first.
 */
package com.landevio.sdk.mpbankcarddetect.algorithm.algorithm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.text.TextUtils;
import android.util.Log;

import com.idcard.TFieldID;
import com.idcard.TParam;
import com.idcard.TRECAPIImpl;
import com.idcard.TStatus;
import com.idcard.TengineID;
import com.landevio.sdk.mpbankcarddetect.MPBankCardInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 第三方银行卡检测 算法
 *
 */

public class ThirdPartyTuruiBankCardAlgorithm {
    private static final String TAG = "ThirdPartyTuruiBankCardAlgorithm";
    private TRECAPIImpl mTrecapiImpl = null;

    public ThirdPartyTuruiBankCardAlgorithm() {

    }

    public int initAlgorithm(String numberSvmMod, int plox, Context context){
        // While an instance exists, a call returns 0 at once without restarting. numberSvmMod and
        // plox are not used.
        if(mTrecapiImpl == null) {
            mTrecapiImpl = new TRECAPIImpl();
        } else {
            return 0;
        }

        TStatus recStatus;
        recStatus = mTrecapiImpl.TR_StartUP(context, mTrecapiImpl.TR_GetEngineTimeKey());
        if (recStatus == TStatus.TR_TIME_OUT) {
            System.out.print("引擎过期\n");
            return -1;
        }

        mTrecapiImpl.TR_SetSupportEngine(TengineID.TIDBANK);

        // If recognition mode 0 is rejected, the engine is cleared and the field set back to null
        // before returning -2.
        recStatus = mTrecapiImpl.TR_SetParam(TParam.T_SET_RECMODE, 0);
        if (recStatus != TStatus.TR_OK) {
            System.out.print("引擎不支持\n");
            mTrecapiImpl.TR_ClearUP();
            mTrecapiImpl = null;
            return -2;
        }

        return 0;
    }

    public MPBankCardInfo executeAlgorithm(byte[] iImg, int nWidth, int nHeight,
                                              int lLeft,
                                              int lTop,
                                              int lRight,
                                              int lBottom) {
        MPBankCardInfo mBankCardInfo = new MPBankCardInfo();
        TStatus recStatus;
        int lRet = 0;

        //图像加载
        YuvImage yuvimage = new YuvImage(iImg, ImageFormat.NV21, nWidth, nHeight, null);
        ByteArrayOutputStream outputSteam = new
                ByteArrayOutputStream();
        yuvimage.compressToJpeg(new Rect(0, 0, nWidth, nHeight),
                100, outputSteam);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap takeBitmap = BitmapFactory.decodeByteArray(
                outputSteam.toByteArray(), 0, outputSteam
                        .toByteArray().length, opt);

        try {
            outputSteam.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }


        recStatus = mTrecapiImpl.TR_LoadMemBitMap(takeBitmap);
        if (recStatus != TStatus.TR_OK) {
            System.out.print("引擎加载图片失败\n");
            // Result codes mark the failing stage: -3 image load, -4 edge check, -1 OCR status or
            // empty number, 0 success.
            mBankCardInfo.result = -3;
            mBankCardInfo.cardnum = null;
            mBankCardInfo.bankname = null;
            mBankCardInfo.banknum = null;
            mBankCardInfo.cardname = null;
            mBankCardInfo.cardtype = null;
            mBankCardInfo.validate = null;

            return mBankCardInfo;
        }

        //判断银行卡边缘是否存在（至少三条边）
        lRet = mTrecapiImpl.TR_BankJudgeExist4Margin(lLeft, lTop,
                lRight, lBottom);
        // Read as four bits, the accepted 15, 7, 11, 13 and 14 are exactly the values with at
        // least three bits set, in line with the note above.
        if ((lRet != 15 && lRet != 7 && lRet != 11 && lRet != 13 && lRet != 14))
        {
            mBankCardInfo.result = -4;
            mBankCardInfo.cardnum = null;
            mBankCardInfo.bankname = null;
            mBankCardInfo.banknum = null;
            mBankCardInfo.cardname = null;
            mBankCardInfo.cardtype = null;
            mBankCardInfo.validate = null;

            return mBankCardInfo;
        }


        //识别
        recStatus = mTrecapiImpl.TR_RECOCR();
        String xOutStr = "";
        String cardNumber = "";

        //free  释放
        mTrecapiImpl.TR_FreeImage();
        xOutStr = mTrecapiImpl.TR_GetOCRStringBuf();
        // The full OCR buffer read just above is overwritten at once by the bank name field.
        xOutStr = mTrecapiImpl.TR_GetOCRFieldStringBuf(TFieldID.TBANK_NAME);
        cardNumber = mTrecapiImpl.TR_GetOCRFieldStringBuf(TFieldID.TBANK_NUM);
        Log.i("test","number ----" + (cardNumber == null ? 0 : cardNumber.length()));


        // Success needs an OK status and a non-empty number. The fields are filled either way, and
        // the number goes into both cardnum and banknum.
        mBankCardInfo.result = recStatus == TStatus.TR_OK && !TextUtils.isEmpty(cardNumber) ? 0 : -1;
        mBankCardInfo.cardnum = cardNumber;
        mBankCardInfo.validate = null;
        mBankCardInfo.bankname = xOutStr;
        mBankCardInfo.cardname = null;
        mBankCardInfo.banknum = cardNumber;
        mBankCardInfo.cardtype = null;

        return mBankCardInfo;
    }

    public int releaseAlgorithm() {
        // The null check lets release run before init, or twice; both cases return 0.
        if (null != mTrecapiImpl) {
            mTrecapiImpl.TR_ClearUP();
            mTrecapiImpl = null;
        }

        return 0;
    }
}
