/*
 * Stores and reads signature images for the current claim flow. init reads the user name and flow
 * id from stored preferences and must run before the other methods. Rows are matched by flow id,
 * data type and status. addImage keeps a single signature row: when getImages finds one, it
 * updates that row's path instead of inserting another.
 */
package com.landevio.mppolicybay.ui.claims;

import android.content.ContentValues;
import android.content.Context;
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

public class MPInsuranceSignPresenter implements MPInsuranceSignContract.Presenter {

    private MPUserDetail mUser;
    private String mFlowId;
    private Context mContext;
    private MPInsuranceSignContract.View mView;

    public MPInsuranceSignPresenter(Context cxt) {
        mContext = cxt;
    }

    @Override
    public void init(MPInsuranceSignContract.View view) {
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
        // A null or empty path stores nothing and returns false.
        if (TextUtils.isEmpty(path))
            return false;

        // This lookup always uses type "6", whatever type is passed; the type argument only
        // reaches a newly inserted row.
        List<MPImageInfo> signs = getImages("6");
        if (signs.size() > 0) { // 直接更新
            ContentValues v = new ContentValues();
            v.put("FULLPATH", path);
            v.put("FILENAME", new File(path).getName());
            // Rewrites the path and file name in place, keeping the row's Id, status and create
            // time.
            MPProvider.updateImageInfo(mContext, v, "Id = ?", new String[]{signs.get(0).Id});
        }

        else { // 新建
            MPImageInfo bean = new MPImageInfo();
            bean.Id = UUID.randomUUID().toString();
            bean.createTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date());
            bean.filename = new File(path).getName();
            bean.fullpath = path;
            bean.dataType = type;
            // New signatures are stored with status "2", the status getImages looks for first.
            bean.status = "2";
            bean.flowId = mFlowId;
            MPProvider.insertData(mContext, bean);
        }

        return true;
    }

    @Override
    public List<MPImageInfo> getImages(String type) {
        // Looks for status "2" rows first. For example, with no "2" rows but one "4" row, the
        // result is that "4" row; with neither, the result is whatever the provider returns for
        // the second query.
        List<MPImageInfo> imagesList = MPProvider.queryImageByFlowTypeStatus(mContext, type, mFlowId, "2");

        // 取消后，就没有数据
        if(imagesList == null || imagesList.size() == 0)
            imagesList = MPProvider.queryImageByFlowTypeStatus(mContext, type, mFlowId, "4");

        return imagesList;
    }

    @Override
    public List<MPImageInfo> getSelectedImages(String type) {
        // Unlike getImages, there is no fallback: only status "2" rows are returned.
        List<MPImageInfo> imagesList = MPProvider.queryImageByStatus(mContext, mFlowId, type, "2");

        return imagesList;
    }

    @Override
    public void updateImageStatus(MPImageInfo bean) {
        ContentValues v = new ContentValues();
        // Writes only STATUS, keyed by the bean's Id.
        v.put("STATUS", bean.status);
        MPProvider.updateImageInfo(mContext, v, "Id = ?", new String[]{bean.Id});
    }

}
