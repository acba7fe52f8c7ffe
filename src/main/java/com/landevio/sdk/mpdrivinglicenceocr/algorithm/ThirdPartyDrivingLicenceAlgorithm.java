/*
 * Recognises a driving licence in a camera frame through two bound services: AuthService for
 * authorization and RecogService for recognition. initAlgorithm only stores the context, device
 * code and save path, so it must run before executeAlgorithm, which binds both services lazily on
 * its first call. Binding completes later through recogConn, and until the recognition binder
 * arrives each call returns null. With a binder, each frame is loaded inside a cropped ROI and
 * checked for side lines and clarity, and only a frame passing every check is recognised by
 * getRecogResult into a "name:value," string. releaseAlgorithm unbinds only recognition, because
 * authConn unbinds authorization itself.
 */
package com.landevio.sdk.mpdrivinglicenceocr.algorithm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import com.landevio.sdk.mpbasecore.util.MPLog;
import com.landevio.sdk.mpdrivinglicenceocr.MPDrivingLicenceOcrDetectParam;
import com.landevio.sdk.mpdrivinglicenceocr.MPDrivingLicenceOcrResult;

import kernal.idcard.android.AuthParameterMessage;
import kernal.idcard.android.AuthService;
import kernal.idcard.android.RecogParameterMessage;
import kernal.idcard.android.RecogService;
import kernal.idcard.android.ResultMessage;

public class ThirdPartyDrivingLicenceAlgorithm {
    private static final String TAG = "ThirdPartyDrivingLicenceAlgorithm";
    /**
     * Written both to the static RecogService.nMainID before binding and to each request's
     * nMainID, so the two always match.
     */
    private static final int MAIN_ID = 5;
    /**
     * Where the recognition service saves cut images: the caller's path from initAlgorithm, or
     * picPathString when that path is null or empty.
     */
    private String mSavePath;
    private String mDeviceCode;
    private Context mContext;
    /**
     * Base folder under external storage, computed once per instance; the three image paths below
     * are built from it at construction, so changing PATH afterwards does not move them.
     */
    public String  PATH = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().toString())).append("/Landevio/APP/DrivingLicense/").toString();
    private  String picPathString = PATH + "mp_driving_licence.jpg";
    private  String picPathString1 = PATH + "mp_driving_licence_full.jpg";
    private  String HeadJpgPath = PATH + "head.jpg";
    /**
     * Last code returned by the authorization call in authConn; -1 until that call returns.
     */
    private  int ReturnAuthority = -1;
    /**
     * Load and side-line status are fields, so they keep the previous frame's values between
     * calls.
     */
    private  int LoadBufferImage = -1;
    private  int detectLightspot = 0;

    private  int ConfirmSideSuccess = -1;
    private AuthService.authBinder authBinder;
    private RecogService.recogBinder recogBinder;
    private ResultMessage resultMessage;
    private String recogResultString = "";
    //是否启动签约服务的标识符
    private boolean mIsAuthServiceBind;
    //是否启动识别服务的标识符
    private boolean mIsRecogServiceBind;

    /**
     * Only stores state and returns 0; TextUtils.isEmpty treats both null and "" as empty, so
     * either falls back to picPathString.
     */
    public int initAlgorithm(Context context, String deviceCode, String sn, String path) {
        mContext = context;
        mDeviceCode = deviceCode;
        if (!TextUtils.isEmpty(path)) {
            mSavePath = path;
        } else {
            mSavePath = picPathString;
        }
        MPLog.d(TAG, "initAlgorithm");
        return 0;
    }

    /**
     * Returns null when the recognition binder has not connected yet or the frame fails the load,
     * side-line or clarity checks.
     */
    public MPDrivingLicenceOcrResult executeAlgorithm(MPDrivingLicenceOcrDetectParam input) {
        MPDrivingLicenceOcrResult retDrivingLicenceOcrResult = null;
        // The auth flag stays true after authConn unbinds, so authorization is requested once per
        // instance, unless bindService returns false and the next call retries.
        if (!mIsAuthServiceBind) {
            startAuthService();
        }
        if (!mIsRecogServiceBind) {
            // These RecogService settings are static, so they apply process-wide; they are written
            // on every attempt to bind.
            RecogService.isRecogByPath = false;
            //识别服务ID
            RecogService.nMainID = MAIN_ID;
            //初始化识别算法的标识符
            RecogService.nTypeInitIDCard = 3;
            Intent t = new Intent(mContext, RecogService.class);
            // If bindService returns false the flag stays false, and the next call tries to bind
            // again.
            mIsRecogServiceBind = mContext.bindService(t, recogConn, Context.BIND_AUTO_CREATE);
        }

        if (null == recogBinder) {
            MPLog.d(TAG, "recogBinder is null, wait");
        } else {

            //设置ROI
            int left = input.width / 6;
            int top = input.height / 8;
            int right = input.width / 6 * 5;
            int bottom = input.height / 8 * 7;
            // The ROI trims a sixth of the width from each side and an eighth of the height from
            // top and bottom; for 1280x720 it is left 213, top 90, right 1065 (213*5, division
            // first) and bottom 630.
            recogBinder.SetROI(left, top, right, bottom);//设置视频流/图片加载的ROI裁边区域
            // Logs the frame's own left, top, right and bottom fields, not the ROI computed above.
            MPLog.d("TAG", "width = "+input.width+", height = "+input.height+", left = "+input.left
                    +", top = "+input.top+", right = "+ input.right+", bottom = "+input.bottom);

            //设置图片旋转角度
            recogBinder.SetRotateType(0);
            //设置视频流裁切类型
            recogBinder.SetVideoStreamCropTypeEx(0);
            // Only a return of 0 lets the side-line and clarity checks run.
            LoadBufferImage = recogBinder.LoadBufferImageEx(input.data, input.width, input.height, 24, 0);
            // Local and reset to -1 on every call, so a side-line value left over from an earlier
            // frame cannot by itself let this frame pass the final check.
            int CheckPicIsClear = -1;
            //边线清晰度检查
            if (LoadBufferImage == 0) {
                //检测反光
                detectLightspot = -2;
                if (detectLightspot != 0) {
                    //不人脸检测
                    ConfirmSideSuccess = recogBinder.ConfirmSideLineEx(0);
                    // Any non-negative side-line result counts as found; only then is clarity
                    // checked, and only a clarity result of 0 passes below.
                    if (ConfirmSideSuccess >= 0) {
                        //边框模糊度检查
                        CheckPicIsClear = recogBinder.CheckPicIsClearEx();
                    }
                }
            }
            MPLog.d("TAG", "LoadBufferImage =" + LoadBufferImage + ", ConfirmSideSuccess = " + ConfirmSideSuccess +
                    ", CheckPicIsClear = " + CheckPicIsClear);
            // The result object is created only here; its text can still be empty when recognition
            // reports an error or throws.
            if (LoadBufferImage == 0 && ConfirmSideSuccess >= 0 && CheckPicIsClear == 0) {
                RecogService.isRecogByPath = false;
                retDrivingLicenceOcrResult = new MPDrivingLicenceOcrResult();
                retDrivingLicenceOcrResult.result = getRecogResult(input);
            }

        }


        return retDrivingLicenceOcrResult;
    }

    /**
     * Unbinds whenever the service is bound, then clears the binder and the bound flag. Always returns 0.
     */
    public int releaseAlgorithm() {
        if (mIsRecogServiceBind) {
            MPLog.d(TAG, "unbindService(recogConn)");
            mContext.unbindService(recogConn);
            // With the binder cleared, later executeAlgorithm calls return null until a new
            // binding connects, and the reset flag lets the next call bind again.
            recogBinder = null;
            mIsRecogServiceBind = false;
        }

        return 0;
    }

    /**
     * 签约服务启动
     */
    private void startAuthService() {
        //是否使用本地授权
        RecogService.isOnlyReadSDAuthmodeLSC = false;
        // Returns at once; authorization happens later in authConn using mDeviceCode, which
        // initAlgorithm must already have set.
        Intent t = new Intent(mContext, AuthService.class);
        mIsAuthServiceBind = mContext.bindService(t, authConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * 获取识别结果
     *
     * @return 返回识别结果
     */
    private String getRecogResult(MPDrivingLicenceOcrDetectParam input) {
        // Builds the request from fixed settings plus the device code, the frame data and its
        // size, and this instance's three save paths.
        RecogParameterMessage rpm = new RecogParameterMessage();
        rpm.nTypeLoadImageToMemory = 0;
        //识别ID
        rpm.nMainID = MAIN_ID;
        //子识别ID
        rpm.nSubID = null;
        //判断是否获取子ID
        rpm.GetSubID = true;
        //是否获取算法包和识别模板版本信息
        rpm.GetVersionInfo = true;
        //设置LOGO
        rpm.logo = "";
        //集成版本标识符
        rpm.userdata = "";
        //sn号
        rpm.sn = "";
        //authfile
        rpm.authfile = "";
        //是否保存切边图像
        rpm.isSaveCut = true;
        //触发类型
        rpm.triggertype = 0;

        rpm.devcode = mDeviceCode;

        //是否只识别证件边框
        rpm.isOnlyClassIDCard = true;

        //nv21 byte数组
        rpm.nv21bytes = input.data;
        //nv21图片宽
        rpm.nv21_width = input.width;
        //nv21图片高
        rpm.nv21_height = input.height;
        //头像切边图像存放路径
        rpm.lpHeadFileName = HeadJpgPath;
        //全图切边图像存放路径
        rpm.lpFileName = picPathString1;
        //切边图像存放路径
        rpm.cutSavePath = mSavePath;
        //是否裁切
        rpm.isCut = false;

        // Cleared first so text from an earlier frame never carries into this result.
        recogResultString = "";
        try {
            //获取识别结果
            resultMessage = recogBinder.getRecogResult(rpm);
            // Success needs authorization, init and image-load codes of 0 and a positive
            // recognition code; anything else logs a message and returns empty text.
            if (resultMessage.ReturnAuthority == 0 && resultMessage.ReturnInitIDCard == 0 &&
                    resultMessage.ReturnLoadImageToMemory == 0 && resultMessage.ReturnRecogIDCard > 0) {
                //字段名
                String[] GetFieldName = resultMessage.GetFieldName;
                //识别结果
                String[] GetRecogResult = resultMessage.GetRecogResult;

                // Index 0 is skipped, and null values are left out. Each kept field adds
                // "name:value," with a trailing comma, appended to the field text built in this call.
                for (int i = 1; i < GetFieldName.length; i++) {
                    // For example, names {"", "Name", "Class"} with values {"x", "Li", null} give
                    // "Name:Li,".
                    if (GetRecogResult[i] != null) {
                        if (!recogResultString.equals("")) {
                            recogResultString = recogResultString + GetFieldName[i] + ":" + GetRecogResult[i] + ",";
                        } else {
                            recogResultString = GetFieldName[i] + ":" + GetRecogResult[i] + ",";
                        }
                    }
                }
            } else {
                // The message is only logged; the method still returns the empty string.
                String errorMsg = "";
                // This value is tested before the general non-zero authorization case, so it gets
                // its own message; moving it later would fold it into that case.
                if (resultMessage.ReturnAuthority == -100000)
                    //未识别到此条码
                    errorMsg = "未识别代码：" + resultMessage.ReturnAuthority;
                else if (resultMessage.ReturnAuthority != 0)
                    //激活失败
                    errorMsg = "激活失败代码：" + resultMessage.ReturnAuthority;
                else if (resultMessage.ReturnInitIDCard != 0)
                    //识别初始化失败
                    errorMsg = "识别初始化失败代码：" + resultMessage.ReturnInitIDCard;
                else if (resultMessage.ReturnLoadImageToMemory != 0) {
                    //识别载入图像失败
                    if (resultMessage.ReturnLoadImageToMemory == 3){
                        errorMsg = "识别载入图像失败，请重新识别代码：" + resultMessage.ReturnLoadImageToMemory;
                    } else if(resultMessage.ReturnLoadImageToMemory == 1){
                        errorMsg = "识别载入图像失败，识别初始化失败,请重试代码：" + resultMessage.ReturnLoadImageToMemory;
                    } else {
                        errorMsg = "识别载入图像失败代码：" + resultMessage.ReturnLoadImageToMemory;
                    }
                } else if (resultMessage.ReturnRecogIDCard <= 0) {
                    //识别识别失败
                    if (resultMessage.ReturnRecogIDCard == -6) {
                        errorMsg = "识别证件类型或拍照方式不正确";
                    } else {
                        errorMsg = "识别失败代码：" + resultMessage.ReturnRecogIDCard;
                    }
                }

                MPLog.d(TAG, "recog error msg======: " + errorMsg);
            }
        } catch (Exception e) {
            // Any exception, such as a values array shorter than the names array, is caught here
            // and the text built so far is returned.
            e.printStackTrace();
        }
        MPLog.d(TAG, "recogResultString = " + recogResultString);
        return recogResultString;
    }

    /**
     * Requests authorization with the device code once connected, then unbinds itself, so the auth
     * binding lasts only for that single request.
     */
    private ServiceConnection authConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            authBinder = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            authBinder = (AuthService.authBinder) service;
            try {
                AuthParameterMessage apm = new AuthParameterMessage();
                //设备码
                apm.devcode = mDeviceCode;
                /**
                 * 根据设备码激活授权
                 */
                ReturnAuthority = authBinder.getIDCardAuth(apm);
                MPLog.d(TAG, "ReturnAuthority ======== " + ReturnAuthority);
            } catch (Exception e) {
                e.printStackTrace();
                // The finally block still runs after this return, so the service is unbound
                // whether authorization succeeded or threw.
                return;
            } finally {
                /**
                 * 完成授权后解绑
                 */
                if (authBinder != null)
                    mContext.unbindService(authConn);
            }
        }
    };

    private ServiceConnection recogConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The bound flag stays true, so no new bind is requested; with BIND_AUTO_CREATE,
            // Android can call onServiceConnected again when the service restarts.
            recogBinder = null;
            MPLog.d(TAG, "onServiceDisconnected");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // From here on, executeAlgorithm processes frames instead of returning null.
            recogBinder = (RecogService.recogBinder) service;
            MPLog.d(TAG, "onServiceConnected, recogBinder = " + recogBinder);
        }
    };
}
