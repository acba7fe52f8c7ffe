/*
 * Bridges recognition parameters to the native algorithm. initIDCardOCR keeps the init parameters,
 * fills in a default model path under the SDK root directory when none is given, and initializes
 * the native engine. doIDCardOCR takes one of two paths, chosen by the FLAG_FACE_GET bit. One is
 * plain text recognition. The other fills a byte buffer with the ID text and returns face pixels,
 * which are written as a JPEG when text and a face width are found. On either path an empty text
 * result sets status to -1.
 */
package com.landevio.sdk.mpidcardocr.algorithm;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;
import com.landevio.sdk.mpbasecore.util.MPLog;
import com.landevio.sdk.mpbasecore.util.MPUtils;
import com.landevio.sdk.mpidcardocr.MPIDCardInfo;
import com.landevio.sdk.mpidcardocr.MPIDCardOCRParam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * 算法包装器类
 *
 */
public class MPIDCardOCRAlgWrapper implements IIDCardOCR {
    private static final String TAG = "MPIDCardOCRAlgWrapper";

    private MPIDCardOCRAlgorithm mAlgorithm = new MPIDCardOCRAlgorithm();

    /**
     * Kept from init because recognition passes its model path to the native calls, so doIDCardOCR
     * depends on a prior init.
     */
    private MPAlgorithmInitParam mInitParam;

    @Override
    public int initIDCardOCR(MPAlgorithmInitParam dParam) {
        mInitParam = dParam;
        // The default is written into the caller's object, so the stored reference sees it as
        // well.
        if (TextUtils.isEmpty(dParam.modelPath))
            dParam.modelPath = MPUtils.getSDKRootDir() + "IDCardOCR";
        return mAlgorithm.initAlgorithm(dParam.modelPath, dParam.lisensePath, dParam.context);
    }

    @Override
    public MPIDCardInfo doIDCardOCR(MPIDCardOCRParam dParam) {
        MPIDCardInfo result = null;

        if (dParam == null) {
            MPLog.e(TAG, "MPIDCardQuaDetectWrapper executeAlgorithm dParam is null");
        } else {
            result = new MPIDCardInfo();

            // This tests the inherited flag field; faceFlag is only forwarded to the native call
            // as its param argument.
            if ((dParam.flag & MPIDCardOCRParam.FLAG_FACE_GET) > 0) {
                // Filled by the native call; index 0 and index 1 are used as the face width and
                // height when saving.
                int[] faceinfo = new int[4];

                // 身份证信息缓冲区
                byte[] resdata = new byte[1024];

                byte[] ret = mAlgorithm.doIDCardOCRByFace(dParam.data, dParam.width, dParam.height, dParam.type,
                        dParam.rot, dParam.faceFlag, mInitParam.modelPath, resdata, faceinfo);

                try {
                    result.status = 0;
                    int len = 0;
                    // Reads the buffer as a zero-terminated string. If bytes 0-17 are non-zero and
                    // byte 18 is 0, len is 18 and only those bytes are decoded. A buffer with no
                    // zero byte decodes all 1024.
                    while (len < resdata.length && resdata[len] != 0) {
                        len++;
                    }
                    result.idInfoStr = new String(resdata, 0, len, "UTF8");
                    MPLog.i("idocr", "faceinfo[0]=" + faceinfo[0] + ",faceinfo[1]=" + faceinfo[1]);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    result.status = -1;
                    result.idInfoStr = "";
                    return result;
                }

                // A face is saved only when there is text and the width is positive. The file name
                // is fixed, so each save replaces the previous file in faceSavePath.
                if ((!TextUtils.isEmpty(result.idInfoStr)) && (faceinfo[0] > 0)) {
                    savePicFile(ret, ret.length, dParam.faceSavePath + File.separator + "id_card_face.jpg", faceinfo[0],
                            faceinfo[1]);
                }

            } else {
                String ret = mAlgorithm.doIDCardOCR(dParam.data, dParam.width, dParam.height, dParam.type,
                        dParam.rot, dParam.faceFlag, mInitParam.modelPath);
                MPLog.i("doIDCardOCR", "ocr result=" + ret);
                result.idInfoStr = ret;
                result.status = 0;
            }

            // Covers both paths, including a null text from the plain path.
            if (TextUtils.isEmpty(result.idInfoStr)) {
                result.status = -1;
            }

        }
        return result;
    }

    @Override
    public void releaseIDCardOCR() {
        mAlgorithm.releaseAlgorithm();
    }

    /**
     * Converts packed 3-byte pixels in blue, green, red order into opaque ARGB ints row by row, so
     * dData must hold at least w*h*3 bytes. For example, bytes 0x10, 0x20, 0x30 become 0xFF302010.
     */
    private int savePicFile(byte[] dData, int len, String name, int w, int h) {
        int i;
        int j;
        int offset = 0;
        int index = 0;
        int red, green, blue;
        int[] pixbuf = new int[w * h];
        for (i = 0; i < h; i++) {
            for (j = 0; j < w; j++) {
                blue = (dData[offset + 0] & 0xff);
                green = (dData[offset + 1] & 0xff);
                red = (dData[offset + 2] & 0xff);
                int color = 0xff000000 | (red << 16) | (green << 8) | blue;

                pixbuf[index] = color;

                offset += 3;
                index++;
            }
        }

        // The bitmap is recycled once saved, which frees its pixel memory straight away instead of
        // waiting for collection.
        Bitmap mBitmap = Bitmap.createBitmap(pixbuf, w, h, Bitmap.Config.ARGB_8888);

        saveBitmapToFile(name, mBitmap);

        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        System.gc();
        return 0;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 and returns -1 if opening or compressing throws;
     * a stream that was opened is closed on every path.
     */
    private int saveBitmapToFile(String name, Bitmap mBitmap) {

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(name));
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return 0;
    }
}
