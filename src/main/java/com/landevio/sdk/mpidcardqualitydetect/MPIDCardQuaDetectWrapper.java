/*
 * Runs one ID-card quality detection through MPIDCardQualDetectAlgorithm and copies the native
 * output into an MPIDCardQualDetectResult. initAlgorithm stores the init parameters and pushes the
 * check switches and certificate type before loading the model, and executeAlgorithm relies on
 * that stored state. When the init flag asks for it, the returned BGR bytes are rebuilt into a
 * bitmap and saved as a JPEG.
 */
package com.landevio.sdk.mpidcardqualitydetect;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;
import com.landevio.sdk.mpbasecore.util.MPLog;
import com.landevio.sdk.mpbasecore.util.MPUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class  MPIDCardQuaDetectWrapper {
    private static final String TAG = "MPIDCardQuaDetectWrapper";

    /**
     * Reused by every detection: the native call writes the output width to index 0 and the height
     * to index 1.
     */
    private int dataoutinfo[] = new int[4];
    /**
     * Check codes; indices 0 to 8 are copied into the result after each detection.
     */
    private int retResult[] = new int[128];

    private MPIDCardQualInitParam mInitParam;

    private MPIDCardQualDetectAlgorithm mAlgorithm;

    public MPIDCardQuaDetectWrapper(){
        mAlgorithm = new MPIDCardQualDetectAlgorithm();

        // Filled with -1 here and again before each detect call. A slot the native call does not
        // write reads -1, not 0 (which most checks use for "correct").
        for(int i=0 ;i<128;i++) {
            retResult[i]=-1;
        }
    }

    /**
     * Returns -1 for null, and any other parameter must be an MPIDCardQualInitParam or the cast
     * throws. An empty modelPath is filled in on the caller's own object with the default folder
     * under the SDK root. The native init code is returned unchanged.
     */
    public int initAlgorithm(MPAlgorithmInitParam param) {
        if(param == null){
            MPLog.e(TAG," initAlgorithm mInitParam is null");
            return -1;
        }
        mInitParam = (MPIDCardQualInitParam) param;
        if(TextUtils.isEmpty(param.modelPath)){
            param.modelPath = MPUtils.getSDKRootDir()+"IDCardQualDetect/model";
        }

        mAlgorithm.setCheck(mInitParam.edgeCheck,mInitParam.angleCheck,mInitParam.edgeOverlap, mInitParam.textOverlap, mInitParam.faceOverlap, mInitParam.copyCheck);

        mAlgorithm.setCertType(mInitParam.certType);

        return mAlgorithm.initAlgorithm(param.modelPath, param.lisensePath, param.context);
    }

    /**
     * Needs initAlgorithm first, since mInitParam.flag is read after detection. The box goes to
     * native code as corners, so a box at (100, 50) sized 400x250 becomes 100, 50, 500, 300.
     */
    public MPIDCardQualDetectResult executeAlgorithm(MPIDCardQualDetectParam dParam) {
        MPIDCardQualDetectResult res = null;
        if(dParam == null) {
            MPLog.d("Landevio","IDCardQualDetect "+" executeAlgorithm code=-3"+", param error "+" ");
            return res;
        }

        res = new MPIDCardQualDetectResult();

        for(int i=0 ;i<128;i++) {
            retResult[i]=-1;
        }

        byte[] ret = mAlgorithm.doDetect(dParam.savePath + "/" + getNowTimeyyMMddHHmmss() + ".jpg", dParam.data, dParam.data.length, dParam.type, dParam.faceFlag,
                dParam.width, dParam.height, dParam.idLeft, dParam.idTop, dParam.idLeft + dParam.idWidth, dParam.idTop + dParam.idHeight, dataoutinfo, retResult);

        res.dataOut = ret;
        res.width = dataoutinfo[0];
        res.height = dataoutinfo[1];

        res.integrityCheck = retResult[0];
        res.illuminationCheck = retResult[1];
        res.distinctCheck = retResult[2];
        res.resolutionCheck = retResult[3];
        res.gemetricCheck = retResult[4];
        res.copyCheck = retResult[5];
        res.copyCheckScore = retResult[6];
        res.scoreDistinct = retResult[7];
        res.scoreDistinct2 = retResult[8];

        // Bit 0x10 of the init flag turns saving on, so 0x11 saves and 0x01 does not.
        if(ret != null && (mInitParam.flag& 0x10) > 0){//保存图片
            savePic(ret, dParam.faceFlag, dParam.savePath, dataoutinfo[0], dataoutinfo[1]);
        }

        // Status depends only on a non-empty output image, not on the check codes.
        if(res!=null && res.dataOut!= null && res.dataOut.length>0) {
            res.status =0;
        }else {
            res.status = -1;
        }

        MPLog.d("Landevio","IDCardQualDetect "+" executeAlgorithm code="+res.status
                +"res.imgout length=" +(ret == null ? 0 : ret.length)
                +", integrity="+res.integrityCheck
                +",illumination="+res.illuminationCheck
                +",distinct="+res.distinctCheck
                +",resolution="+res.resolutionCheck
                +",gemetric="+res.gemetricCheck
                +",copyCheck="+res.copyCheck
                +",scoreDistinct="+res.scoreDistinct
                +",scoreDistinct2="+res.scoreDistinct2
        );

        return res;
    }

    /**
     * Second-level timestamp used as the file name, so two detections in the same second share a
     * name.
     */
    public String getNowTimeyyMMddHHmmss() {
        String str = "";

        SimpleDateFormat dateFormat = new SimpleDateFormat ("yyMMddHHmmss");
        Date date = new Date();
        str = dateFormat.format(date);
        return str;
    }
    /**
     * A faceFlag of 1 writes the front name and any other value writes the reverse name. Each save
     * replaces the last file of that name.
     */
    private void savePic(byte[] ret, int flag, String path, int width, int height) {
        if(width <= 0 || height <= 0) {
            return;
        }

        String picName = flag == 1 ? "id_card_front.jpg" : "id_card_reverse.jpg";
        savePicFile(ret, ret.length, path+File.separator+picName, width, height);
    }

    /**
     * Expects packed blue, green, red bytes, row by row, with at least width*height*3 of them. For
     * example, bytes 10, 20, 30 become the opaque pixel 0xFF1E140A.
     */
    private int savePicFile(byte[] data, int datalength, String path, int width, int height) {

        int[] pixels = new int[width * height];
        int offset = 0;
        int position = 0;
        for (int i = 0; i < height; ++i)
        {
            for (int j = 0; j < width; ++j)
            {
                int b = (int) data[offset++] & 0xFF;
                int g = (int) data[offset++] & 0xFF;
                int r = (int) data[offset++] & 0xFF;

                int pixel = 0xff000000 | (r << 16) | (g << 8) | b;

                pixels[position] = pixel;

                ++position;
            }
        }

        // 保存为图片文件
        Bitmap finalBmp = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        saveBitmapToFile(path, finalBmp);

        return 0;
    }

    /**
     * Writes a JPEG at quality 90 and returns -1 if opening or compressing throws. The stream is
     * closed either way.
     */
    private int saveBitmapToFile(String strFileName, Bitmap mBitmap) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(strFileName));
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return 0;

    }

    /**
     * 释放算法库
     */
    public void releaseAlgorithm() {
        mAlgorithm.releaseAlgorithm();
    }
}
