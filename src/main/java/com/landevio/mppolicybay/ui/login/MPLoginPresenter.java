/*
 * Validates login input and logs in either through the server, when MPCommon.DEBUG_NET is set, or
 * against the local provider database, reporting each outcome through the view callbacks. Both
 * server paths fill one shared mRequestParm and mUserDetail, then call login(), whose callback
 * reads mUserDetail.phone, so those fields must be set first. Local face login creates an
 * MPFaceSearchWrapper per call, compares features in FaceLoginTask, and releases the wrapper on
 * the next call or in onDestroy. init must run before any other call because every result goes to
 * mView.
 */
package com.landevio.mppolicybay.ui.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.landevio.mppolicybay.alg.MPFaceSearchWrapper;
import com.landevio.mppolicybay.api.MPPolicyRequestParm;
import com.landevio.mppolicybay.api.MPPolicybayNetWrapper;
import com.landevio.mppolicybay.db.MPProvider;
import com.landevio.mppolicybay.db.MPUserDetail;
import com.landevio.mppolicybay.db.MPUserInfo;
import com.landevio.mppolicybay.util.MPCommon;
import com.landevio.mppolicybay.util.MPPolicyUtil;
import com.landevio.mppolicybay.util.MPValidatorUtil;
import com.landevio.sdk.mpbasecore.auth.MPBaseResponse;
import com.landevio.sdk.mpbasecore.net.MPFile;
import com.landevio.sdk.mpbasecore.util.MPLog;

import java.util.ArrayList;

public class MPLoginPresenter implements MPLoginContract.Presenter {

    private Context mContext;
    private MPLoginContract.View mView;
    private MPFaceSearchWrapper mFaceSearchWrapper;

    private MPPolicyRequestParm mRequestParm;
    private MPUserDetail mUserDetail;
    private ArrayList<MPFile> mImgfFiles;

    public MPLoginPresenter(Context context) {
        mContext = context;
        mRequestParm = new MPPolicyRequestParm();
        // Type 23 is set once; loginWay, userDetail and filelist are overwritten on each attempt
        // because this object is reused.
        mRequestParm.type= 23;
    }

    @Override
    public void init(MPLoginContract.View view) {
        mView = view;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // Releases the wrapper made by the latest local faceLogin; it stays null if face login
        // never ran locally.
        if (null != mFaceSearchWrapper) {
            mFaceSearchWrapper.release();
        }
    }

    @Override
    public void accountsLogin(String num, String psw) {

        // Empty input is checked before format, so an empty field never reaches the validators;
        // every failure returns before any network or database work.
        if (TextUtils.isEmpty(num) || TextUtils.isEmpty(psw)) {
            mView.loginFailed("用户名或密码不能为空,请重新输入");
            return;
        } else if(!MPValidatorUtil.isMobile(num)) {// 判断是否为合法的手机号
            mView.loginFailed("手机号输入有误,请重新输入");
            return;
        } else if(!MPValidatorUtil.isPassword(psw)){// 判断是否为合法的密码
            mView.loginFailed("密码格式错误,请重新输入");
            return;
        } else if (MPCommon.DEBUG_NET) {
            mView.logining();
            // 请求登陆接口
            mRequestParm.loginWay = "1";
            // Clears the face image a previous face login left on the shared request.
            mRequestParm.filelist = null; // 不带上次刷脸登录的图片
            mUserDetail = new MPUserDetail();
            mUserDetail.phone = num;
            mUserDetail.psw = psw;
            mRequestParm.userDetail = mUserDetail;
            login();
            return;
        }
        MPUserInfo userInfo = MPProvider.queryByUserName(mContext, num);
        if (null == userInfo) {
            mView.loginFailed("该用户不存在");
            return;
        } else if (psw.equals(userInfo.psw)) {
            // 存取本地登录用户名
            MPPolicyUtil.saveSPBState(mContext, "username", num);
            mView.loginSuccess();
        } else {
            mView.loginFailed("密码错误,请重试");
        }
    }

    private void login() {
        // 服务器地址取设置里的 serverIpPort
        String[] arrayIP = MPCommon.getServerAddr(mContext).split(":");
        mRequestParm.ip = arrayIP[0];
        mRequestParm.port = arrayIP[1];
        MPPolicybayNetWrapper.getInstance().doPostNetRequest(mRequestParm, new MPPolicybayNetWrapper.OnNetRequestListener() {
            @Override
            public void onRequestFinish(MPBaseResponse response) {
                MPLog.d("test", "testAPI() -> Post -> response -> code:" + response.code
                        + ", message:" + response.msg
                        + ", result:" + response.data);

                // Code "0" means success; the returned user detail is updated by reqUserId if the
                // phone number already exists locally, otherwise inserted.
                boolean loginResult = "0".equals(response.code);
                if (loginResult) {// 服务端返回的UserDetail的对象
                    // 保存或更新对应数据库数据
                    // 根据userDetail的手机号码查找UserInfo
                    // 如果为本地存在用户信息,更新userinfo
                    // 如果为本地查无用户信息, 插入userinfo
                    if (!TextUtils.isEmpty(response.data)) {
                        Gson gson = new Gson();
                        MPUserDetail userDetail = gson.fromJson(response.data, MPUserDetail.class);
                        MPUserDetail local = MPProvider.queryUserDetailByUserName(mContext, userDetail.phone);
                        if (null != local) {
                            MPProvider.updateUserDetail(mContext, userDetail,
                                    "reqUserId = ?", new String[]{userDetail.reqUserId});
                        } else {
                            MPProvider.insertData(mContext, userDetail);
                        }
                    }
                    // 存取本地登录用户名
                    MPPolicyUtil.saveSPBState(mContext, "username", mUserDetail.phone);
                    mView.loginSuccess();
                } else {
                    mView.loginFailed(response.msg);
                }
            }
        });
    }

    /**
     * Sends a type 16 request carrying only reqUserId, and on any response saves the username and
     * reports success without checking the code.
     */
    protected void doUpdateUserDetatil(String reqUserId) {
        MPPolicyRequestParm requestParm = new MPPolicyRequestParm();
        String[] arrayIP = MPCommon.getServerAddr(mContext).split(":");
        requestParm.ip = arrayIP[0];
        requestParm.port = arrayIP[1];

        MPUserDetail userDetail = new MPUserDetail();

        requestParm.type = 16;

        userDetail.reqUserId = reqUserId;

        requestParm.userDetail = userDetail;

        MPPolicybayNetWrapper.getInstance().doPostNetRequest(requestParm, new MPPolicybayNetWrapper.OnNetRequestListener() {
            @Override
            public void onRequestFinish(MPBaseResponse response) {
                MPLog.d("user", "testAPI() -> Post -> response -> code:" + response.code
                        + ", message:" + response.msg
                        + ", result:" + response.data);

                // 存取本地登录用户名
                MPPolicyUtil.saveSPBState(mContext, "username", mUserDetail.phone);
                mView.loginSuccess();
            }
        });
    }

    @Override
    public void faceLogin(String num, String faceImgPath) {
        if(MPCommon.DEBUG_NET) {
            mView.logining();
            // 请求登陆接口
            mRequestParm.loginWay = "0";
            mUserDetail = new MPUserDetail();
            mUserDetail.phone = num;
            mUserDetail.psw = "";
            mImgfFiles = new ArrayList<>();
            mImgfFiles.add(new MPFile(faceImgPath, "faceImg"));

            mRequestParm.userDetail = mUserDetail;
            mRequestParm.filelist = mImgfFiles;

            login();
            return;
        }
        // Releases any earlier wrapper first so only one engine instance is alive.
        if (null != mFaceSearchWrapper) {
            mFaceSearchWrapper.release();
        }
        mFaceSearchWrapper = new MPFaceSearchWrapper(mContext, MPCommon.FLAG_ALG_FACE_SEARCH_LOCAL_MATCH_ONE);
        int res = mFaceSearchWrapper.initAlgorithmListener();
        // A non-zero init result is shown with its code and no comparison task starts.
        if (res != 0) {
            mView.loginFailed("引擎初始化失败, 错误码:" + res);
            return;
        }
        // The order matters: doInBackground reads the number as params[0] and the image path as
        // params[1].
        new FaceLoginTask().execute(new String[]{num, faceImgPath});
    }

    @Override
    public boolean checkFaceLib(String num) {
        if(TextUtils.isEmpty(num)){
            mView.loginFailed("手机号不能为空");
            return false;
        }
        // Server mode skips the local user and feature checks.
        if(MPCommon.DEBUG_NET) {
            return true;
        }
        MPUserInfo userInfo = MPProvider.queryByUserName(mContext, num);
        if (null == userInfo) {
            mView.loginFailed("请实名认证后刷脸登录");
            return false;
        } else if (null == userInfo.libFaceFeature) {
            mView.loginFailed("该用户人脸资料未完善,请使用帐号密码登录");
            return false;
        }
        return true;
    }

    class FaceLoginTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            // Runs off the UI thread: loads the stored user, decodes the captured image, extracts
            // its feature and scores it against the stored one.
            MPUserInfo userInfo = MPProvider.queryByUserName(mContext, params[0]);
            Bitmap bitmap2 = BitmapFactory.decodeFile(params[1]);
            byte[] faceFeature2 = mFaceSearchWrapper.getFaceFeature(bitmap2, null);
            float sim = mFaceSearchWrapper.getFaceCompareResult(userInfo.libFaceFeature, faceFeature2);
            MPLog.d("TAG", "FaceLoginTask sim = " + sim);
            // The match must be strictly above 0.8: a score of 0.8 fails, 0.85 passes.
            return sim>0.8f;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work, so the progress dialog shows while
            // the comparison runs.
            mView.logining();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                mView.loginSuccess();
            } else {
                mView.loginFailed("刷脸登录失败,请确保是本人操作");
            }
        }
    }

}
