/*
 * Keeps the policy-selection images of the current claim flow in the local provider and runs
 * policy recognition on them. init reads the user name and flow id from stored preferences and
 * must run before the other methods, because addImage, getImages and selectOnlyOne tag or filter
 * rows by that flow id. recogImage either posts the image to the server or, when
 * MPCommon.DEBUG_NET is off, runs PolicyOcrTask. Both paths write the recognized JSON into EXT1
 * and its insuranceNum into EXT2 of the row whose fullpath matches, then pass the JSON to the
 * view. Status "2" marks the one selected policy and "1" marks an unselected one.
 */
package com.landevio.mppolicybay.ui.claims;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.landevio.mppolicybay.api.MPPolicyRequestParm;
import com.landevio.mppolicybay.api.MPPolicybayNetWrapper;
import com.landevio.mppolicybay.db.MPImageInfo;
import com.landevio.mppolicybay.db.MPProvider;
import com.landevio.mppolicybay.db.MPUserDetail;
import com.landevio.mppolicybay.model.MPHospitalInfo;
import com.landevio.mppolicybay.util.MPCommon;
import com.landevio.mppolicybay.util.MPPolicyUtil;
import com.landevio.sdk.mpbasecore.auth.MPBaseResponse;
import com.landevio.sdk.mpbasecore.net.MPFile;
import com.landevio.sdk.mpbasecore.util.MPLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class MPInsurancePolicySelPresenter implements MPInsurancePolicySelContract.Presenter {

    /**
     * Filled by init from the user-detail table; the local recognition path in recogImage reads
     * its phone.
     */
    private MPUserDetail mUser;
    /**
     * Flow id read in init; every row this presenter inserts or queries is scoped to it.
     */
    private String mFlowId;
    private Context mContext;
    private MPInsurancePolicySelContract.View mView;

    public MPInsurancePolicySelPresenter(Context cxt) {
        mContext = cxt;
    }

    @Override
    public void init(MPInsurancePolicySelContract.View view) {
        mView = view;
        String phoneNum = MPPolicyUtil.readSPBState(mContext, "username");
        mUser = MPProvider.queryUserDetailByUserName(mContext, phoneNum);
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
        // A null or empty path stores nothing and returns false, so callers can tell that nothing
        // was added.
        if (TextUtils.isEmpty(path))
            return false;
        MPImageInfo bean = new MPImageInfo();
        bean.Id = UUID.randomUUID().toString();
        bean.createTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date());
        bean.filename = new File(path).getName();
        bean.fullpath = path;
        bean.dataType = type;
        // New images start unselected ("1"); selectOnlyOne later moves one of them to "2".
        bean.status = "1";
        bean.flowId = mFlowId; // 赋值为当前报案流程ID
        MPProvider.insertData(mContext, bean);

        return true;
    }

    /**
     * Runs recognition off the main thread. doInBackground takes the phone at index 0 and the
     * image path at index 1 and updates that image's row, and onPostExecute hands the same JSON to
     * the view on the UI thread.
     */
    class PolicyOcrTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // Index 1 matches the order recogImage passes: phone first, then path.
            String imgPath = params[1];
            // The result on this path is the fixed JSON literal below, not a server reply.
            String str = "{\"insuranceNum\":\"PC0500A118282422\",\"name\":\"张三\",\"insuranceTime\":\"2018-03-16\",\"insuranceType\":\"养老保险\",\"insuranceCompany\":\"平安保险\"} ";

            ContentValues v = new ContentValues();
            v.put("EXT1", str);
            MPHospitalInfo hosp = parseHospitalJson(str);
            // When parsing yields null, EXT2 is left as stored and only EXT1 changes.
            if (hosp != null) {
                v.put("EXT2", hosp.insuranceNum);
            }
            // Matches rows by full path, so every row with this path gets the result, not just a
            // single Id.
            MPProvider.updateImageInfo(mContext, v, "fullpath = ?", new String[]{imgPath});
            return str;
        }

        @Override
        protected void onPostExecute(String result) {
            mView.onPolicyOcrSuccess(result);
        }
    }

    /**
     * 保单识别
     */
    @Override
    public void recogImage(final String path) {

        if (MPCommon.DEBUG_NET) {
            ArrayList<MPFile> imgfFiles = new ArrayList<>();
            MPPolicyRequestParm requestParm = new MPPolicyRequestParm();
            // The address must contain a colon; without one, arrayIP has a single element and
            // reading index 1 throws.
            String[] arrayIP = MPCommon.getServerAddr(mContext).split(":");
            requestParm.ip = arrayIP[0];
            requestParm.port = arrayIP[1];
            requestParm.filelist = imgfFiles;
            MPFile file ;

            requestParm.type = 6; // 保单识别

            file = new MPFile(path, "insuranceImg");
            imgfFiles.add(file);

            // Tells the view that recognition has begun before the request is sent, so it can show
            // progress.
            mView.onStartOcr();
            MPPolicybayNetWrapper.getInstance().doPostNetRequest(requestParm,
                    new MPPolicybayNetWrapper.OnNetRequestListener() {
                        @Override
                        public void onRequestFinish(MPBaseResponse retVal) {
                            MPLog.d("test", "testAPI() -> Post -> response -> code:" + retVal.code
                                    + ", message:" + retVal.msg + ", result:" + retVal.data);
                            // Only code "0" counts as success; any other code, including a null
                            // one, goes to onRecogFailed.
                            if ("0".equals(retVal.code)) {
                                Gson gson = new Gson();
                                ContentValues v = new ContentValues();
                                v.put("EXT1", retVal.data);
                                MPHospitalInfo hosp = parseHospitalJson(retVal.data);
                                if (hosp != null) {
                                    v.put("EXT2", hosp.insuranceNum);
                                }
                                MPProvider.updateImageInfo(mContext, v, "fullpath = ?", new String[]{path});

                                // The view gets the recognized JSON in retVal.data, the same
                                // text stored in EXT1.
                                mView.onPolicyOcrSuccess(retVal.data);
                            } else { // fail
                                mView.onRecogFailed("保单识别失败，请重新拍摄");
                            }
                        }
                    });
        } else {
            // Relies on init having loaded a user, since mUser.phone is read here.
            new PolicyOcrTask().execute(new String[]{mUser.phone, path});
        }
    }

    @Override
    public List<MPImageInfo> getImages(String type) {
        // Returns only images of the given type in the current flow.
        List<MPImageInfo> imagesList = MPProvider.queryImageByType(mContext, type, mFlowId);
        return imagesList;
    }

    @Override
    public void updateImageStatus(MPImageInfo bean) {
        // Writes only STATUS, keyed by Id; the other columns stay as stored.
        ContentValues v = new ContentValues();
        v.put("STATUS", bean.status);
        MPProvider.updateImageInfo(mContext, v, "Id = ?", new String[]{bean.Id});
    }

    /**
     * Field names match the keys of a recognition JSON result, so Gson can fill them by name.
     */
    public class Item {
        long id;
        //保险单号
        String insuranceNum;
        //保险人名字
        String name;
        //投保时间
        String insuranceTime;
        //保险类别
        String insuranceType;
        //保险公司
        String insuranceCompany;
    }

    /**
     * Shape of a wrapped recognition response: a code, a message and an Item result.
     */
    public class OcrBean {
        public String code;
        public String message;
        public Item result;
    }

    /**
     * Null input returns null without calling Gson; otherwise Gson maps the JSON keys onto
     * MPHospitalInfo fields, and malformed JSON makes Gson throw JsonSyntaxException.
     */
    public static MPHospitalInfo parseHospitalJson(String json) {
        if (json == null)
            return null;
        MPHospitalInfo bean = new Gson().fromJson(json, MPHospitalInfo.class);

        return bean;
    }

    @Override
    public void selectOnlyOne(MPImageInfo currPolicy) {
        // Keeps at most one policy in the flow at status "2".
        int SELECTED = 2;
        // 如果已经选中的保单不是当前项，就将原来的改为非选中
        List<MPImageInfo> imagesList = MPProvider.queryImage(mContext, mFlowId, "1", "2");

        // 如果已经设置了其他的
        if(imagesList.size() > 0 && !currPolicy.Id.equals(imagesList.get(0).Id)) {
            ContentValues v = new ContentValues();
            v.put("STATUS", "1");
            MPProvider.updateImageInfo(mContext, v, "Id = ?", new String[]{imagesList.get(0).Id});
            currPolicy.status = SELECTED + "";
            // 设置当前的
            updateImageStatus(currPolicy);
        }

        else {
            // Reached when nothing is returned or the first row is the current policy itself; the
            // current policy is then toggled, so "2" becomes "1" and any other status becomes "2".
            if(currPolicy.status.equals(SELECTED + "")) // 已选中，则取消
                currPolicy.status = "1";
            else
                currPolicy.status = SELECTED + "";

            updateImageStatus(currPolicy);
        }

    }

}
