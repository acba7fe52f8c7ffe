/*
 * Thin static wrappers that give the policy app its own names for preference storage, decoding a
 * bitmap from a path, and saving part of an NV21 preview frame as a JPEG. Each call goes straight
 * to the SDK or platform method.
 */
package com.landevio.mppolicybay.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.landevio.sdk.ext.personverify.MPPersonVerifyUtils;
import com.landevio.sdk.mpbasecore.util.MPUtils;

/**
 * 保单包的工具方法, 交给树里已有的同名/同用途实现。
 */
public class MPPolicyUtil {

    /** 读取保存的状态, 没有时返回"" */
    public static String readSPBState(Context cntxt, String key) {
        return MPPersonVerifyUtils.readSPBState(cntxt, key);
    }

    public static boolean saveSPBState(Context cntxt, String key, String value) {
        return MPPersonVerifyUtils.saveSPBState(cntxt, key, value);
    }

    /** 从文件生成图片, 文件不存在或不是图片时返回null */
    public static Bitmap creatBitmapFromFilePath(String path) {
        // Decodes at full size with default options, so a 4000 by 3000 photo in ARGB_8888 takes
        // about 48 MB.
        return BitmapFactory.decodeFile(path);
    }

    /** 把NV21预览帧的rect区域保存成jpg */
    public static void saveYuvDataToSDCardByRect(byte[] data, int width, int height, Rect rect, String path) {
        MPUtils.saveYuvDataToJpeg(data, width, height, rect, path);
    }
}
