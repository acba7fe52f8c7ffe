/*
 * Drives user registration and face enrollment for a registration screen, reporting each outcome
 * to the attached view through registing, registSuccess or registFailed. userRegist validates the
 * inputs and rejects a phone number already stored locally. It then either posts to the register
 * endpoint when MPCommon.DEBUG_NET is true, or stores the user locally at once; either way, on
 * success an MPUserInfo row and an MPUserDetail row are inserted and the phone is saved as the
 * current username. creatFaceLib builds a fresh face-search engine and hands the image to a
 * background task that stores the image and its feature on the user's row. init must run before
 * either call, since both use mView, and the engine stays in mFaceSearchWrapper until it is
 * replaced or released in onDestroy.
 */
package com.landevio.mppolicybay.ui.regist;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.landevio.mppolicybay.alg.MPFaceSearchWrapper;
import com.landevio.mppolicybay.db.MPProvider;
import com.landevio.mppolicybay.db.MPUserDetail;
import com.landevio.mppolicybay.db.MPUserInfo;
import com.landevio.mppolicybay.util.MPCommon;
import com.landevio.mppolicybay.util.MPPolicyUtil;
import com.landevio.mppolicybay.util.MPValidatorUtil;
import com.landevio.sdk.mpbasecore.util.MPLog;
import com.landevio.sdk.mpbasecore.util.MPUtils;

import java.util.UUID;

public class MPRegistPresenter implements MPRegistContract.Presenter{

    /**
     * Set only by init and null until then, so userRegist and creatFaceLib must not run before
     * init.
     */
    private MPRegistContract.View mView;
    private Context mContext;
    /**
     * Null until creatFaceLib runs; each call replaces it, and CreatFaceLibTask reads it on its
     * background thread.
     */
    private MPFaceSearchWrapper mFaceSearchWrapper;

    public MPRegistPresenter(Context context) {
        mContext = context;
    }

    @Override
    public void init(MPRegistContract.View view) {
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
        // The engine exists only if creatFaceLib was called, hence the null check.
        if (mFaceSearchWrapper != null) {
            mFaceSearchWrapper.release();
        }
    }

    @Override
    public void userRegist(String phoneNum, String psw, String confirmPsw) {
        // Any empty field skips every other check and falls to the final else, which shows one
        // shared message.
        if (!TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(psw) && !TextUtils.isEmpty(confirmPsw)) {
            // Checks run in a fixed order and only the first failure is reported: with psw "a1"
            // and confirmPsw "a2", the mismatch message is shown even if the phone number is also
            // malformed.
            if (!psw.equals(confirmPsw)) {
                mView.registFailed("两次密码输入不一致,请确认");
            } else if (!MPValidatorUtil.isMobile(phoneNum)) {
                mView.registFailed("手机号输入有误,请重新输入");
            } else if(!MPValidatorUtil.isPassword(psw)){
                mView.registFailed("密码格式错误,请重新输入");
            } else {
                // The duplicate check uses only the local database, keyed by phone number as user
                // name; a number found here stops the flow before any network call.
                MPUserInfo info = MPProvider.queryByUserName(mContext, phoneNum);
                if (info != null ) {
                    mView.registFailed("该用户已存在");
                } else {
                    mView.registing();
                    final MPUserInfo userInfo = new MPUserInfo();
                    // A random UUID becomes the local uid; in local mode it is also reused as the
                    // detail's reqUserId.
                    userInfo.uid = UUID.randomUUID().toString();
                    userInfo.userName = phoneNum;
                    userInfo.psw = psw;
                    final MPUserDetail userDetail = new MPUserDetail();
                    userDetail.phone = phoneNum;
                    // In network mode nothing is written locally until the server returns a
                    // reqUserId, so a failed request leaves no user rows behind.
                    if (MPCommon.DEBUG_NET) {
                        String url = "http://" + MPCommon.getServerAddr(mContext) + "/api/register";
                        Ion.with(mContext)
                                .load(url)
                                .setBodyParameter("phone", phoneNum)
                                .setBodyParameter("pwd", psw)
                                .asJsonObject()
                                .setCallback(new FutureCallback<JsonObject>() {
                                    @Override
                                    public void onCompleted(Exception e, JsonObject result) {
                                        // A null result covers any request or parse error; the
                                        // exception e is not inspected, and the generic failure
                                        // message is shown.
                                        if (result != null) {
                                            MPLog.i("json", result.toString());
                                            Gson gson = new Gson();
                                            ResponseRegist rsp = gson.fromJson(result, ResponseRegist.class);
                                            // Success needs both a result object and a reqUserId
                                            // in the reply; a reply missing either one is treated
                                            // as a failure.
                                            if (rsp.result != null && rsp.result.reqUserId != null) {
                                                // The user row is written before the detail row, the
                                                // same order as the local branch.
                                                MPProvider.insertData(mContext, userInfo);
                                                //保存网络ID
                                                userDetail.reqUserId = rsp.result.reqUserId;
                                                MPProvider.insertData(mContext, userDetail);
                                                // save user state
                                                MPPolicyUtil.saveSPBState(mContext, "username", userDetail.phone);
                                                mView.registSuccess();
                                            } else {
                                                mView.registFailed("注册失败");
                                            }
                                        } else {
                                            mView.registFailed("注册失败");
                                        }
                                    }
                                });
                    } else {
                        // In local mode both rows are written and success is reported
                        // synchronously, with no network involved.
                        MPProvider.insertData(mContext, userInfo);
                        // 本地模式下以uid作为用户ID
                        userDetail.reqUserId = userInfo.uid;
                        MPProvider.insertData(mContext, userDetail);
                        // save user state
                        MPPolicyUtil.saveSPBState(mContext, "username", phoneNum);
                        mView.registSuccess();
                    }
                }
            }
        } else {
            mView.registFailed("手机号或密码不能为空");
        }
    }

    @Override
    public void creatFaceLib(String phoneNum, String facePath) {
        // Releases the engine from an earlier call before creating a new one, so repeated calls
        // hold only one engine.
        if (mFaceSearchWrapper != null) {
            mFaceSearchWrapper.release();
        }
        mFaceSearchWrapper = new MPFaceSearchWrapper(mContext, MPCommon.FLAG_ALG_FACE_SEARCH_LOCAL_MATCH_ONE);
        // 人脸比对引擎初始化
        int result = mFaceSearchWrapper.initAlgorithmListener();
        // A nonzero code from initAlgorithmListener means the engine cannot be used; the code is
        // appended to the message and no task starts.
        if (result != 0) {
            mView.registFailed("引擎初始化失败, 错误码:" + result);
        } else {
            // The arguments are positional: params[0] is the phone number matched against
            // USER_NAME, and params[1] is the image file path.
            new CreatFaceLibTask().execute(phoneNum, facePath);
        }
    }

    /**
     * Decoding, feature extraction and the database update run off the UI thread, while
     * onPreExecute and onPostExecute report to the view on the UI thread.
     */
    class CreatFaceLibTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            mView.registing();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Bitmap bitmap =  BitmapFactory.decodeFile(params[1]);
            // 将bitmap转换成byte
            byte[] faceImg = MPUtils.convertBitmap2Byte(bitmap);
            // ********* 提取人脸特征 ************ //
            byte[] faceFeature = mFaceSearchWrapper.getFaceFeature(bitmap, null);
            // A feature that fails checkFaceFeature ends the task with false before anything is
            // written.
            if (!mFaceSearchWrapper.checkFaceFeature(faceFeature)) {
                return false;
            }
            // 把人脸图片和人脸特征值保存在数据库中
            ContentValues values = new ContentValues();
            values.put("LIB_FACE_IMG", faceImg);
            values.put("LIB_FACE_FEATURE", faceFeature);

            // Updates the existing row whose USER_NAME equals the phone number; the count of
            // updated rows is only logged and does not affect the returned value.
            int result = MPProvider.updateData(mContext, values, "USER_NAME = ?", new String[]{params[0]});
            MPLog.d("TAG", "result = " + result);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            if (b) {
                mView.registSuccess();
            } else {
                mView.registFailed("人脸建库失败");
            }
        }
    }

    /**
     * 注册响应
     */
    public class ResponseRegist {
        /**
         * Gson fills these fields from the JSON reply by matching names; userRegist reads only
         * result.
         */
        public String code;
        public String message;
        public ResultRegist result;
    }

    /**
     * 注册响应中的结果数据
     */
    public class ResultRegist {
        public String reqUserId;

    }
}
