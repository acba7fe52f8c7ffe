/*
 * Presenter that keeps image records in the local provider, scoped to a flow id read from shared
 * preferences. init must run before the other methods because it sets mView, loads mUser and reads
 * mFlowId. addImage inserts a new record, getImages lists records of one type in the current flow,
 * updateImageStatus writes only the status column, and recogImage runs a background task that
 * stores a fixed response in EXT1 of the records with the given path. The lifecycle callbacks are
 * empty.
 */
package com.landevio.mppolicybay.ui.collect;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.landevio.mppolicybay.db.MPImageInfo;
import com.landevio.mppolicybay.db.MPProvider;
import com.landevio.mppolicybay.db.MPUserDetail;
import com.landevio.mppolicybay.util.MPPolicyUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class MPInsuranceBillUploadPresenter implements MPInsuranceBillUploadContract.Presenter {
    private Context mContext;
    private MPInsuranceBillUploadContract.View mView;
    private MPUserDetail mUser;
    private String mFlowId;

    public MPInsuranceBillUploadPresenter(Context context){
        mContext = context;
    }

    @Override
    public void init(MPInsuranceBillUploadContract.View argView) {
        mView = argView;
        // recogImage reads mUser.phone, so it relies on this lookup by the stored user name.
        String phone = MPPolicyUtil.readSPBState(mContext, "username");
        mUser = MPProvider.queryUserDetailByUserName(mContext, phone);

        // Flow id tags every inserted record and filters getImages.
        mFlowId = MPPolicyUtil.readSPBState(mContext, "flowid");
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

    }

    @Override
    public boolean addImage(String type, String path) {
        // A null or empty path inserts nothing and returns false; otherwise the result is true
        // once the insert call returns.
        if (TextUtils.isEmpty(path)){
            return false;
        }

        MPImageInfo info = new MPImageInfo();
        info.Id = UUID.randomUUID().toString();
        // Creation time in the device's default time zone, to the second.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        info.createTime = simpleDateFormat.format(new Date());
        info.filename = new File(path).getName();
        info.fullpath = path;
        info.dataType = type;
        // New records start with status "2".
        info.status = "2";
        info.flowId = mFlowId;

        MPProvider.insertData(mContext, info);
        return true;
    }

    @Override
    public List<MPImageInfo> getImages(String type) {
        List<MPImageInfo> infos = MPProvider.queryImageByType(mContext, type, mFlowId);
        return infos;
    }

    @Override
    public void updateImageStatus(MPImageInfo info) {
        ContentValues values = new ContentValues();
        values.put("STATUS", info.status);

        // Writes only the STATUS column of the record whose Id matches; other fields of info are
        // ignored.
        MPProvider.updateImageInfo(mContext, values, "Id = ?", new String[]{info.Id});
    }

    @Override
    public void recogImage(String path) {
        // Argument order matters: doInBackground reads the path from index 1; the phone at index 0
        // is not read.
        new PolicyOcrTask().execute(mUser.phone, path);
    }

    class PolicyOcrTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... args) {
            String path = args[1];
            // fixed sample recognition result stored for the image
            String resp = "{    \"code\":\"0\",    \"message\":\"success\",    \"result\":{        \"insuranceNum\":\"11112121\",        \"insuranceCompany\":\"\u5e73\u5b89\u4fdd\u9669\",        \"insuranceType\":\"\u5927\u75c5\u533b\u7597\",        \"name\":\"\u5f20\u4e09\",        \"insuranceTime\":\"2018-03-16\",        \"id\":106460853483589632    }}\u200b";

            ContentValues values = new ContentValues();
            values.put("EXT1", resp);
            // Matched by fullpath, so every record sharing this path gets the same EXT1 value.
            MPProvider.updateImageInfo(mContext, values, "fullpath = ?", new String[]{path});

            // Returned to onPostExecute, which does nothing with it.
            return resp;
        }

        @Override
        protected void onPostExecute(String readJson){
        }
    }
}
