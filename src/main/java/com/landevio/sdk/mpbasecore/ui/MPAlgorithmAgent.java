/*
 * Wraps one algorithm instance, created from an integer type by MPAlgorithmFactory, and prepares
 * its files under the SDK root directory. Construction sets that root and copies the license
 * assets. It then copies the model assets only when the model folder is missing, its copied flag
 * is false, or the app version code stored for that type is older than the current one. The init,
 * execute and release calls go to the wrapped algorithm. Per-type folder names and preference keys
 * come from three parallel switch tables, so a new type belongs in all three.
 */
package com.landevio.sdk.mpbasecore.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithm;
import com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithmListener;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmFactory;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmParam;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;
import com.landevio.sdk.mpbasecore.util.MPLog;
import com.landevio.sdk.mpbasecore.util.MPUtils;

import java.io.File;

public class MPAlgorithmAgent implements IMPAlgorithm{

    private static final String TAG = "MPAlgorithmAgent";

    //SDK根目录下license文件夹名字。仅限于 assets/ 目录下，assets/ 目录下有一个同名文件夹
    private static final String LISENSE_ASSET_DIR_NAME="mp_license";
    //license 文件是否已经复制到 SDK 根目录下标记
    private static final String LISENSE_COPIED_KEY = "licese_copied";

    //模型版本号存储键的前缀
    public static final String VER="version_";

    private IMPAlgorithm mAlgorithm;
    private Context mAppContext;
    private int mAlgType;

    /**
     * Order matters here: the root directory must be set before the copy steps build paths from
     * it. The license step also runs before the model step, because a missing license file clears
     * the model copied flag that the model step then reads.
     */
    public MPAlgorithmAgent(Context context,int type){
        mAppContext = context;
        //设置 SDK 根目录
        MPUtils.setSDKRootDir(context);

        mAlgType = type;

        mAlgorithm = MPAlgorithmFactory.getInstance().createMPAlgorithm(type);

        //copy license files
        copyLisenseFiles();

        //copy models
        copyModelFiles();

    }

    @Override
    public MPAlgorithmResult executeAlgorithm(MPAlgorithmParam param){
        // Returns null, and the int methods below return -5, when no algorithm instance was
        // created for this type.
        return mAlgorithm == null ? null : mAlgorithm.executeAlgorithm(param);
    }

    @Override
    public int initAlgorithm(IMPAlgorithmListener listener){
        return mAlgorithm == null ? -5 : mAlgorithm.initAlgorithm(listener);
    }

    @Override
    public int releaseAlgorithm(){
        return mAlgorithm == null ? -5 : mAlgorithm.releaseAlgorithm();
    }

    public int getAlgType(){
        return mAlgType;
    }


    /**
     * For type 1 the target is the SDK root plus "LiveDetect/model", filled from the assets folder
     * "model_live_detect"; an unknown type gives empty names, so the target becomes the root plus
     * "model".
     */
    private void copyModelFiles(){

        boolean upgrade = shouldUpgrade(getAlgType());

        MPLog.i("asset","upgrade="+upgrade+",type="+mAlgType);
        //SDK 根目录下该算法的模型目录
        File f = new File(MPUtils.getSDKRootDir()+File.separator+getAlgDirNameUnderSDK(getAlgType())+"model");

        //这里不仅要保证模型文件是拷贝成功的，还要保证模型的拷贝标记已经置为 true
        if (!f.exists() || !MPUtils.readCopyStates(mAppContext,getAlgModelCopiedKey(getAlgType())) || upgrade){

            boolean copyRet = MPUtils.copyAssetsSubDirToSDKSubDir(mAppContext, getAlgModelDirName(getAlgType()), getAlgDirNameUnderSDK(getAlgType())+"model");
            // The copied flag and the version are written only after a successful copy, so a
            // failed copy is tried again on the next construction and later upgrade checks compare
            // against the last good copy.
            if (copyRet){
                MPUtils.saveCopyStates(mAppContext,getAlgModelCopiedKey(getAlgType()), true);
                saveCurrentVerion(getAlgType());
            }

        }

    }

    private void copyLisenseFiles(){

        // The license assets are copied on every construction; when license.lic is absent
        // beforehand, the model copied flag is cleared so the models are copied again too.
        File licenseFile = new File(MPUtils.getSDKRootDir()+"license.lic");

        //license 文件不存在时，清除模型的拷贝标记
        if (!licenseFile.exists()){
            MPUtils.saveCopyStates(mAppContext,getAlgModelCopiedKey(getAlgType()), false);
        }

        MPUtils.copyAssetsSubDirToSDKSubDir(mAppContext,LISENSE_ASSET_DIR_NAME,null);
    }


    //模型文件存放在 SDK 根目录下的子目录名称
    private  String getAlgDirNameUnderSDK(int type) {
        // Unknown types log a warning and return an empty string, which callers append to paths
        // unchecked.
        String ret = "";
        switch (type) {
            case 1:
                ret = "LiveDetect/";
                break;
            case 2:
                ret = "FaceQualDetect/";
                break;
            case 3:
                ret = "FaceSearch/";
                break;
            case 4:
                ret = "BankcardDetect/";
                break;
            case 5:
                ret = "IDCardQualDetect/";
                break;
            case 6:
                ret = "IDCardOCR/";
                break;
            case 11:
                ret = "DocQual/";
                break;
            case 12:
                ret ="MultiFaceDetect/";
                break;
            default:
                MPLog.w(TAG, "getAlgDirNameUnderSDK->unkown alg type:" + type);
        }

        return ret;
    }


    //模型文件在 assets/ 目录下文件夹名字，每个算法端都不一样
    private  String getAlgModelDirName(int type) {
        // Source folder under assets/ for the model copy; an unknown type yields an empty name.
        String ret = "";
        switch (type) {
            case 1:
                ret = "model_live_detect";
                break;
            case 2:
                ret = "model_face_qua";
                break;
            case 3:
                ret = "model_face_search";
                break;
            case 4:
                ret = "model_bank_card_detect";
                break;
            case 5:
                ret = "model_id_card_qua";
                break;
            case 6:
                ret = "model_id_card_ocr";
                break;
            case 11:
                ret = "model_doc_qual";
                break;
            case 12:
                ret = "model_multi_face_detect";
                break;
            default:
                MPLog.w(TAG, "getAlgModelCopiedKey->unkown alg type:" + type);
        }

        return ret;
    }

    /**
     * Preference key for the copied flag, also used as the suffix of the version key; unknown
     * types give an empty string.
     */
    private  String getAlgModelCopiedKey(int type){
        String ret="";
        switch (type) {
            case 1:
                ret = "model_copied_live_detect";
                break;
            case 2:
                ret = "model_copied_face_qua";
                break;
            case 3:
                ret = "model_copied_face_search";
                break;
            case 4:
                ret = "model_copied_bank_card_detect";
                break;
            case 5:
                ret = "model_copied_id_card_qua";
                break;
            case 6:
                ret = "model_copied_id_card_ocr";
                break;
            case 11:
                ret = "model_copied_doc_qual";
                break;
            case 12:
                ret = "model_copied_multi_face_detect";
                break;
            default:
                MPLog.w(TAG,"getAlgModelCopiedKey->unkown alg type:"+type);
        }

        return ret;
    }

    /**
     * Reads the version code saved at the last successful model copy, for example under
     * "version_model_copied_live_detect" for type 1, and reports an upgrade when it is lower than
     * the installed version code, such as a stored 3 against a current 4.
     */
    private boolean shouldUpgrade(int algtype){

        String key = VER+getAlgModelCopiedKey(algtype);

        if (!TextUtils.isEmpty(key)){
            int lastver = MPUtils.readKeyInt(mAppContext,key);

            if (lastver< getAppVersionCode(mAppContext)){
                return true;
            }
        }

        return false;
    }

    /**
     * Stores the installed version code under the key that shouldUpgrade reads, so later
     * constructions skip the copy until the version code rises.
     */
    public void saveCurrentVerion(int algtype){

        String key = VER+getAlgModelCopiedKey(algtype);
        if (!TextUtils.isEmpty(key)){

            MPUtils.saveKeyInt(mAppContext,key,getAppVersionCode(mAppContext));

        }

    }

    public static int getAppVersionCode(Context context) {
        return getAppVersionCode(context,context.getPackageName());
    }

    /**
     * Returns -1 when the package manager cannot find the package; the exception is only printed.
     */
    public static int getAppVersionCode(Context context, String pkgname) {
        int verCode = -1;
        try {
            PackageInfo pInfo = null;
            pInfo = context.getPackageManager().getPackageInfo(pkgname, 0);
            if (pInfo!=null){
                verCode = pInfo.versionCode;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return verCode;
    }
}
