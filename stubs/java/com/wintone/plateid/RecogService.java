/*
 * Stand-in for the vendor licence-plate recognition SDK's service (com.wintone.plateid.RecogService),
 * which can't be had here. Only the members that ThirdPartyCarNumOcrAlgorithm calls are present.
 * The SDK's licence check stays in force: its init code always refuses, and recognition on a refused
 * engine returns that code with no plate.
 */
package com.wintone.plateid;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class RecogService extends Service {
    /** Init code of a refused licence; the stand-in never grants one. */
    public static final int LICENCE_REFUSED = -1;

    private final MyBinder binder = new MyBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class MyBinder extends Binder {
        private int nRet = LICENCE_REFUSED;

        /** Init code of the plate engine: whatever the device, licence file or dev code, it refuses. */
        public int getInitPlateIDSDK() {
            return LICENCE_REFUSED;
        }

        public void setRecogArgu(PlateCfgParameter cfg, int imageformat, int bVertFlip, int bDwordAligned) {
        }

        /** A refused engine recognises nothing: every field is empty and getnRet() gives the refusal. */
        public String[] doRecogDetail(PlateRecognitionParameter prp) {
            nRet = LICENCE_REFUSED;
            return new String[] {"", "", "", "", ""};
        }

        public int getnRet() {
            return nRet;
        }

        public byte[] getRecogData() {
            return null;
        }
    }
}
