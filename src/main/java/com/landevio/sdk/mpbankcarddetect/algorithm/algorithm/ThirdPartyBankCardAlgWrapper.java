/*
 * Runs on-device bank card recognition by forwarding init, detect and release to a
 * ThirdPartyTuruiBankCardAlgorithm created in the constructor. Detection passes the frame bytes,
 * the frame size and the card rectangle from the param straight through. getBorders and getFatty
 * derive a capture rectangle from the frame size and the screen shape.
 */
package com.landevio.sdk.mpbankcarddetect.algorithm.algorithm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.landevio.sdk.mpbankcarddetect.MPBankCardDetectInitParam;
import com.landevio.sdk.mpbankcarddetect.MPBankCardDetectParam;
import com.landevio.sdk.mpbankcarddetect.MPBankCardInfo;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;
import com.landevio.sdk.mpbasecore.util.MPLog;

/**
 * 第三方银行卡检测 wrapper实现
 *
 */

public class ThirdPartyBankCardAlgWrapper implements IBankCardDetect {
    private ThirdPartyTuruiBankCardAlgorithm mAlgorithm;
    private MPBankCardDetectInitParam mInitParam;
    private int srcWidth;
    private int srcHeight;

    public ThirdPartyBankCardAlgWrapper(MPAlgorithmInitParam initParam) {
        // Any init param other than an MPBankCardDetectInitParam throws ClassCastException here.
        this.mInitParam = (MPBankCardDetectInitParam) initParam;
        mAlgorithm = new ThirdPartyTuruiBankCardAlgorithm();
    }

    @Override
    public int initBankCardAlgrithm() {
        // The engine's init ignores the empty string and the 0 and uses only the context.
        return mAlgorithm.initAlgorithm("",0,mInitParam.context);
    }

    @Override
    public MPBankCardInfo doBankCardDetect(MPBankCardDetectParam param) {
        MPBankCardInfo mCardInfo = new MPBankCardInfo();

        // A null param returns status -3 without touching the engine. Otherwise the engine's own
        // result object is returned.
        if (param == null){
            MPLog.e("Landevio", "MPFaceQualAlgWrapper executeAlgorithm code=-3 MPBankCardDetectParam is null");
            mCardInfo.status = -3;
            return mCardInfo;
        }
        MPBankCardInfo mTCardInfo = mAlgorithm.executeAlgorithm(param.data,param.width,param.height,param.bankLeft,param.bankTop,param.bankRight,param.bankBottom);
        return mTCardInfo;
    }

    @Override
    public int releaseBankCardAlgorithm() {
        return mAlgorithm.releaseAlgorithm();
    }

    /**
     * 计算银行卡取景区域的边界（左、上、右、下）；4:3 屏幕时按屏幕尺寸重新计算后换算到图像尺寸
     */
    private int[] getBorders(int width, int height) {
        // getFatty must run first, because it sets srcWidth, which the 4:3 branch uses.
        boolean isFatty = getFatty(mInitParam.context);
        int l = (int) (width * 0.16);
        // The cast applies before the division, so the truncated value is halved with integer
        // division. For a 1280x720 frame: l=204, t=(int)195.14/2=97, r=1088, b=(int)1244.86/2=622.
        int t = (int) (height - 0.41004673 * width) / 2;
        int r = (int) (width * 0.85);
        int b = (int) (height + 0.41004673 * width) / 2;
        // On a 4:3 screen the top and bottom sit a fifth of the height in from each edge. The
        // width is 1.585 times that height, centred on the screen width, and all four values are
        // then divided by screen width / frame width. Example: screen 1024x768 and frame 1280x960
        // give 55, 192, 969, 768, which become 68, 240, 1211, 960 after dividing by 0.8.
        if (isFatty) {
            t = height / 5;
            b = height - t;
            l = (int) (srcWidth - (b - t) * 1.585) / 2;
            r = srcWidth - l;

            double proportion = srcWidth / (width * 1.0);
            l = (int) (l / proportion);
            t = (int) (t / proportion);
            r = (int) (r / proportion);
            b = (int) (b / proportion);
        }
        int[] borders = new int[]{
                l,
                t,
                r,
                b
        };
        return borders;
    }

    @SuppressLint("NewApi")
    public boolean getFatty(Context mContext) {
        boolean isFatty = false;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int _2dWidth;
        int _2dHeight;
        // getRealSize (API 17+) reports the full display, while getSize and getWidth/getHeight
        // report the size available to the app. Whichever is used is also stored in srcWidth and
        // srcHeight.
        if (Build.VERSION.SDK_INT >= 13) {
            Point outPoint = new Point();
            if (Build.VERSION.SDK_INT >= 17) {
                display.getRealSize(outPoint);
                _2dWidth = outPoint.x;
                _2dHeight = outPoint.y;
            } else {
                display.getSize(outPoint);
                _2dWidth = outPoint.x;
                _2dHeight = outPoint.y;
            }
        } else {
            _2dWidth = display.getWidth();
            _2dHeight = display.getHeight();
        }
        srcWidth = _2dWidth;
        srcHeight = _2dHeight;
        // Cross-multiplying tests for an exact landscape 4:3 ratio: 1024x768 gives 3072 on both
        // sides, but 768x1024 does not match.
        if (srcWidth * 3 == srcHeight * 4) {
            isFatty = true;
        }
        return isFatty;
    }
}
