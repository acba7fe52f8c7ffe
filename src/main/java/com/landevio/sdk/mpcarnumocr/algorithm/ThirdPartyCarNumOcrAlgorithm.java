/*
 * Reads plates through a bound RecogService. initAlgorithm starts an asynchronous bind.
 * onServiceConnected then stores the binder, records the SDK init code, pushes the recognition
 * settings and wakes any thread waiting on mBinderLock. doCarNumOcr waits, off the main thread
 * only, for that binder, fills the shared recognition parameter and turns the returned fields into
 * a result. releaseAlgorithm unbinds, clears the binder and wakes waiters so they return empty
 * results.
 */
package com.landevio.sdk.mpcarnumocr.algorithm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.landevio.sdk.mpbasecore.util.MPLog;
import com.landevio.sdk.mpcarnumocr.MPCarNumOcrInitParam;
import com.landevio.sdk.mpcarnumocr.MPCarNumOcrParam;
import com.landevio.sdk.mpcarnumocr.MPCarNumOcrResult;
import com.wintone.plateid.PlateCfgParameter;
import com.wintone.plateid.PlateRecognitionParameter;
import com.wintone.plateid.RecogService;

public class ThirdPartyCarNumOcrAlgorithm {
    private static final String TAG = "ThirdPartyCarNumOcrAlgorithm";
    private Context mContext;
    /**
     * Set by the connection callbacks on the main thread and read by worker threads, hence
     * volatile.
     */
    private volatile RecogService.MyBinder recogBinder;
    private volatile boolean mBound = false;
    private final Object mBinderLock = new Object();
    /**
     * Service init code; recognition runs only while it is 0, otherwise doCarNumOcr returns with
     * result -1.
     */
    private int iInitPlateIDSDK = 0;

    /**
     * Format, flip and alignment values are passed to the service once, in onServiceConnected.
     */
    private int imageformat = 6;// 图像的格式
    private int bVertFlip = 0;
    private int bDwordAligned = 1;
    /**
     * Reused for every call; each call overwrites its frame and region fields before recognizing.
     */
    private PlateRecognitionParameter prp = new PlateRecognitionParameter();

    public int initAlgorithm(MPCarNumOcrInitParam initParam) {
        // 算法初始化
        if (initParam == null) {
            MPLog.d(TAG, "initAlgorithm()  code=-3  initParam  is null");
            return -3;
        }
        mContext = initParam.context;
        // mBound prevents a second bind; if bindService returns false, mBound stays false and
        // doCarNumOcr returns at once.
        if (!mBound) {
            Intent authIntent = new Intent(mContext, RecogService.class);
            mBound = mContext.bindService(authIntent, recogConn, Context.BIND_AUTO_CREATE);
        }
        // Binding completes later, so this is normally still 0 rather than the service's code.
        return iInitPlateIDSDK;
    }

    public MPCarNumOcrResult doCarNumOcr(MPCarNumOcrParam param) {
        MPCarNumOcrResult res = new MPCarNumOcrResult();
        // 等待识别服务绑定完成
        synchronized (mBinderLock) {
            // Blocks the calling thread until onServiceConnected assigns the binder; returns the
            // default result if the service is not bound or the caller is the main thread.
            while (recogBinder == null) {
                // Connection callbacks arrive on the main thread, so waiting there could never see
                // the binder set; the main thread gets an empty result instead.
                if (!mBound || Looper.myLooper() == Looper.getMainLooper()) {
                    return res;
                }
                try {
                    // wait releases the lock; the loop rechecks recogBinder because release also
                    // wakes waiters and wakeups can be spurious.
                    mBinderLock.wait();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag for the caller and gives up with the default
                    // result.
                    Thread.currentThread().interrupt();
                    return res;
                }
            }
        }
        if (iInitPlateIDSDK == 0) {
            int nRet = -1;
            // Copies frame size, pixels, device code, rotation and the left/right/top/bottom
            // region into the shared parameter.
            prp.height = param.height;
            prp.width = param.width;
            prp.picByte = param.data;
            prp.devCode = param.devcode;
            prp.plateIDCfg.bRotate = param.rotate;
            prp.plateIDCfg.left = param.left;
            prp.plateIDCfg.right = param.right;
            prp.plateIDCfg.top = param.top;
            prp.plateIDCfg.bottom = param.bottom;
            // doRecogDetail returns the fields as strings, and getnRet then gives that call's
            // status.
            String[] fieldvalue = recogBinder.doRecogDetail(prp);
            nRet =recogBinder.getnRet();
            // A non-zero status is passed back in result with no number.
            if (nRet != 0) {
                res.result = nRet;
                return res;
            } else{
                res.result = nRet;
                res.number = fieldvalue[0];
                // Status 0 with an empty plate number counts as no read and is reported as -1.
                if(TextUtils.isEmpty(res.number)){
                    res.result = -1;
                    return res;
                }
                res.color = fieldvalue[1];//车牌颜色
                // Field 4 holds ';'-separated values; the first, e.g. 85 from "85;12", becomes
                // distinct, and a non-numeric value throws NumberFormatException; raw data is
                // fetched only here.
                if (!TextUtils.isEmpty(fieldvalue[4])) {
                    String[] strarray = fieldvalue[4].split(";");
                    res.distinct = Integer.valueOf(strarray[0]);
                    res.outData = recogBinder.getRecogData();
                }
            }
        }
        return res;
    }

    public int releaseAlgorithm() {
        // 解绑识别服务
        if (mBound) {
            // unbindService does not trigger onServiceDisconnected, so the binder is cleared by
            // hand.
            mContext.unbindService(recogConn);
            recogBinder = null;
            // Clearing mBound under the lock and notifying lets a waiting doCarNumOcr wake, see
            // mBound false and return.
            synchronized (mBinderLock) {
                mBound = false;
                mBinderLock.notifyAll();
            }
        }
        return 0;
    }

    public ServiceConnection recogConn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // mBound stays true, so later calls wait for the next onServiceConnected.
            recogBinder = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            recogBinder = (RecogService.MyBinder) service;
            // A non-zero init code here turns recognition off in doCarNumOcr.
            iInitPlateIDSDK = recogBinder.getInitPlateIDSDK();

            // Fixed settings, pushed on every connection together with the format, flip and
            // alignment fields.
            PlateCfgParameter cfgparameter = new PlateCfgParameter();
            cfgparameter.armpolice = 4;
            cfgparameter.armpolice2 = 16;
            cfgparameter.embassy = 12;
            cfgparameter.individual = 0;
            cfgparameter.nOCR_Th = 0;
            cfgparameter.nPlateLocate_Th = 5;
            cfgparameter.onlylocation = 15;
            cfgparameter.tworowyellow = 2;
            cfgparameter.tworowarmy = 6;
            cfgparameter.szProvince = "";
            cfgparameter.onlytworowyellow = 11;
            cfgparameter.tractor = 8;
            cfgparameter.bIsNight = 1;

            recogBinder.setRecogArgu(cfgparameter, imageformat, bVertFlip,
                    bDwordAligned);
            // notifyAll must hold the lock; it wakes threads blocked in doCarNumOcr now that
            // recogBinder is set.
            synchronized (mBinderLock) {
                mBinderLock.notifyAll();
            }
        }
    };
}
