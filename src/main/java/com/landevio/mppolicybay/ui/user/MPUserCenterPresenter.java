/*
 * Presenter that reloads the logged-in user's record in onResume, looking it up by the username
 * stored in preferences, and derives display values from it. getFace either returns the stored
 * avatar path or starts an asynchronous download that saves the file, writes its path into the
 * user record and pushes it to the view. init must have set the view before such a download
 * finishes.
 */
package com.landevio.mppolicybay.ui.user;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.landevio.mppolicybay.db.MPImageInfo;
import com.landevio.mppolicybay.db.MPProvider;
import com.landevio.mppolicybay.db.MPUserDetail;
import com.landevio.mppolicybay.util.MPCommon;
import com.landevio.mppolicybay.util.MPPolicyUtil;
import com.landevio.sdk.mpbasecore.util.MPLog;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class MPUserCenterPresenter implements MPUserCenterContract.Presenter {
    private MPUserCenterContract.View mView;
    private Context mContext;
    private MPUserDetail mUser;


    public MPUserCenterPresenter(Context context) {
        mContext = context;
    }

    public void init(MPUserCenterContract.View view) {
        mView = view;
    }
    
    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        String phoneNum = MPPolicyUtil.readSPBState(mContext, "username");
        // mUser may be null when no record matches; every getter checks for that.
        mUser = MPProvider.queryUserDetailByUserName(mContext, phoneNum);

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    public CharSequence getUserName() {
        // Prefers the real name, else the phone with its middle four digits masked, else an empty
        // string. Example: "13812345678" becomes "138****5678"; a phone with no eleven consecutive
        // digits is shown unchanged.
        return mUser != null && !TextUtils.isEmpty(mUser.realName) ? mUser.realName : mUser != null && !TextUtils.isEmpty(mUser.phone) ?
                mUser.phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****" + "$2") : "";
    }

    public boolean getUserVerifyStatus() {
        return mUser != null && "1".equals(mUser.idVerifyFlag) && "1".equals(mUser.liveVerifyFlag);
    }

    public boolean getUserComplete() {
        boolean isComplete = false;
        // Only the ID flag is checked here, not the live flag that getUserVerifyStatus also
        // requires.
        if (mUser != null && "1".equals(mUser.idVerifyFlag)) {
            //判断借记卡信息
            List<MPImageInfo> banks = MPProvider.queryImageByType(mContext, "5");

            if (banks.size() != 0 ) {
                //保险公司非空
                String str_company = MPPolicyUtil.readSPBState(mContext, "insurance_company");
                if(!TextUtils.isEmpty(str_company)){
                    isComplete = true;
                }
            }
        }

        return isComplete;
    }

    public String getFace() {
        if (mUser != null && !TextUtils.isEmpty(mUser.pathIdFace)) {
            // 头像path已存在
            MPLog.i("userinfo", "user pathIdFace=" + mUser.pathIdFace);
            return mUser.pathIdFace;
        } else {
            if (MPCommon.DEBUG_NET && mUser != null) {
                // 从服务器获取头像
                String url = "http://" + MPCommon.getServerAddr(mContext)
                        + "/api/getAvatar/" + mUser.reqUserId;
                // A random file name means each call on this path writes a new file.
                final String avatarPath = MPCommon.DEFAULT_BILL_DIR + UUID.randomUUID() + ".jpg";
                File f = new File(avatarPath);
                File p = f.getParentFile();
                if (!p.exists()) {
                    p.mkdirs();
                }
                MPLog.i("getavatar", "tmp path="+avatarPath);
                Ion.with(mContext).load(url).setBodyParameter("reqUserId", mUser.reqUserId).write(new File(avatarPath)).setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, File file) {
                        // On success the path is stored in the row whose phone matches this user;
                        // mUser itself is not changed, so the next onResume reload picks the path
                        // up.
                        if (file != null && file.exists()) {
                            ContentValues cv = new ContentValues();
                            cv.put("PATHIDFACE", avatarPath);
                            MPProvider.updateUserDetail(mContext, cv, "phone = ?", new String[]{mUser.phone});
                            mView.updateAvatar(avatarPath);
                        } else {
                            MPLog.i("getavatar", "get fail");
                        }
                    }
                });
            }

        }

        // Reached both when no path is stored and while a download runs, so callers must treat
        // null as no avatar yet.
        return null;
    }
}
