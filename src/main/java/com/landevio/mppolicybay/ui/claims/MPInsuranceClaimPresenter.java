/*
 * Drives the insurance-claim screen: it loads the logged-in user and a local claim record, checks
 * that policy, bank card and signature entries exist for that record, and submits the claim. init
 * must run first, because it loads the user and the flow id from shared state; getInsuRecord or
 * getInsuOnSubmit then pick a record and reset mFlowId to its Id, which the policy, bank and
 * signature lookups query by. upload validates, marks the record "1", then either marks it "9" at
 * once or starts UploadTask, which sends pending images one per task and finally posts the claim
 * to startProcess. Outcomes reach the view only through onStartUpload, onUploadFail and
 * onUploadSuccess.
 */
package com.landevio.mppolicybay.ui.claims;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.landevio.mppolicybay.db.MPImageInfo;
import com.landevio.mppolicybay.db.MPInsuranceRecord;
import com.landevio.mppolicybay.db.MPProvider;
import com.landevio.mppolicybay.db.MPUserDetail;
import com.landevio.mppolicybay.util.MPCommon;
import com.landevio.mppolicybay.util.MPPolicyUtil;
import com.landevio.sdk.mpbasecore.util.MPLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class MPInsuranceClaimPresenter implements MPInsuranceClaimContract.Presenter {

    /**
     * Held for every provider, shared-state and Ion call below.
     */
    private Context mContext;
    private MPInsuranceClaimContract.View mView;
    /**
     * Stays null until getInsuRecord or getInsuOnSubmit finds or creates a record; upload and
     * checkUpload fail while it is null.
     */
    private MPInsuranceRecord mInsuRecord;
    /**
     * Starts as the stored "flowid" from init, then becomes the chosen record's Id; getPolicyNum,
     * getBankNum and getSign all query images by this value.
     */
    private String mFlowId;

    /**
     * Null when no user detail matches the stored username, in which case no record can be loaded
     * and upload always fails.
     */
    private MPUserDetail mUser;

    public MPInsuranceClaimPresenter(Context ctx) {
        mContext = ctx;
    }

    @Override
    public void init(MPInsuranceClaimContract.View view) {
        mView = view;
        // The stored "username" is used as the phone key for the user lookup.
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
    public MPInsuranceRecord getInsuRecord() {

        if (mUser != null) {
            // Only the first record with status "0" for this phone is used; if several exist the
            // rest are ignored.
            List<MPInsuranceRecord> listInsu = MPProvider.queryInsuRecordByState(mContext, mUser.phone, "0");
            if (listInsu.size() == 0) {
                // With no status "0" record, a new one is built and inserted so the screen always
                // has a record to attach images to.
                MPInsuranceRecord record = new MPInsuranceRecord();
                record.Id = UUID.randomUUID().toString();
                record.insuredUserId = mUser.phone;
                record.insuredName = mUser.realName;
                // Example: a record created at 14:05:09 on the first of March of some year gets
                // createDate like "YYYY-03-01 14:05:09", in local time.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String dateStr = formatter.format(new Date());
                record.createDate = dateStr;
                record.status = "0";

                MPProvider.insertData(mContext, record);
                mInsuRecord = record;
                MPLog.i("info", "id=" + record.Id);

                // Keeps mFlowId in step with the new record so later image lookups find its
                // entries.
                mFlowId = record.Id;
                return record;
            } else {
                mInsuRecord = listInsu.get(0);

                mFlowId = mInsuRecord.Id;
            }
        }

        // Reached when mUser is null too, returning whatever record was loaded earlier, possibly
        // null.
        return mInsuRecord;
    }


    /**
     * Unlike getInsuRecord, finds only a status "1" record and creates nothing; returns null when
     * none exists, leaving mInsuRecord and mFlowId unchanged.
     */
    public MPInsuranceRecord getInsuOnSubmit() {

        MPInsuranceRecord record = null;
        if (mUser != null) {
            List<MPInsuranceRecord> listInsu = MPProvider.queryInsuRecordByState(mContext, mUser.phone, "1");
            if (listInsu.size() != 0) {
                mInsuRecord = listInsu.get(0);

                mFlowId = mInsuRecord.Id;
                record = mInsuRecord;
            }
        }

        return record;
    }


    @Override
    public CharSequence getInsuredName() {
        if (mInsuRecord != null) {
            if (!TextUtils.isEmpty(mInsuRecord.insuredName)) {
                return mInsuRecord.insuredName;
            } else {
                // Without a stored name the phone is masked: "12345678901" matches three kept
                // digits, four dropped and four kept, giving "123****8901". Input that does not
                // match the pattern is returned unchanged.
                return mInsuRecord.insuredUserId.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
            }

        } else {
            return null;
        }
    }


    @Override
    public void upload() {

        // Reads the flow id from shared state again rather than using mFlowId, so the status
        // updates below target that stored id.
        String flowid = MPPolicyUtil.readSPBState(mContext, "flowid");
        if (TextUtils.isEmpty(flowid)) {
            mView.onUploadFail("上传失败，请重新上传");
            return;
        }

        if (mInsuRecord == null || mUser == null) {
            mView.onUploadFail("上传失败，请重新上传");
            return;
        }

        // Checks run in a fixed order and stop at the first failure, so the view shows one message
        // per attempt: policy, then bank card, then signature, then identity verification.
        String policyId = getPolicyNum();
        if (TextUtils.isEmpty(policyId)) {
            mView.onUploadFail("请选择保险单");
            return;
        }

        String bankId = getBankNum();
        if (TextUtils.isEmpty(bankId)) {
            mView.onUploadFail("请选择到账银行卡");
            return;
        }
        String signinfo = getSign();
        if (TextUtils.isEmpty(signinfo)) {
            mView.onUploadFail("请签名后再提交");
            return;
        }

        if (!getUserVerifyStatus()) {
            mView.onUploadFail("请实名认证后再提交");
            return;
        }

        // The record is marked "1" before sending; if the later network steps fail this status
        // stays.
        ContentValues states = new ContentValues();
        states.put("STATUS", "1");
        MPProvider.updateInsuRecord(mContext, states, "Id = ?", new String[]{flowid});

        if (MPCommon.DEBUG_NET) {
            uploadAndInsuranceSubmit();
        } else {
            final ContentValues updateValues = new ContentValues();
            updateValues.put("STATUS", "9");
            MPProvider.updateInsuRecord(mContext, updateValues, "Id = ?", new String[]{flowid});
            mView.onUploadSuccess();
        }
    }

    /**
     * True only when the loaded user's idVerifyFlag is exactly "1"; a null user or any other flag
     * gives false.
     */
    public boolean getUserVerifyStatus() {

        if (mUser != null) {
            if ("1".equals(mUser.idVerifyFlag)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Runs the same checks as upload except identity verification, without touching the view or
     * the database.
     */
    public boolean checkUpload() {
        String flowid = MPPolicyUtil.readSPBState(mContext, "flowid");
        if (TextUtils.isEmpty(flowid)) {
            return false;
        }

        if (mInsuRecord == null || mUser == null) {
            return false;
        }

        String policyId = getPolicyNum();
        if (TextUtils.isEmpty(policyId)) {
            return false;
        }

        String bankId = getBankNum();
        if (TextUtils.isEmpty(bankId)) {
            return false;
        }
        String signinfo = getSign();
        if (TextUtils.isEmpty(signinfo)) {
            return false;
        }

        return true;
    }


    /**
     * Each call builds a new task, since an AsyncTask instance can be executed only once;
     * doUploadImage relies on this to restart after each image.
     */
    private void uploadAndInsuranceSubmit() {
        UploadTask task = new UploadTask();
        task.execute();
    }

    /**
     * The task's result is always null; success and failure are reported by the Ion callbacks
     * inside doUploadImage.
     */
    class UploadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            // Runs on a background thread, so the database query and file check in doUploadImage
            // stay off the UI thread.
            return doUploadImage();
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work, letting the view show progress.
            mView.onStartUpload();
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }


    /**
     * Prefers an entry found with "4" and falls back to "2"; the policy number comes from ext2 of
     * the first match, or null when neither query finds one.
     */
    public String getPolicyNum() {

        String ext2 = null;
        List<MPImageInfo> items = MPProvider.queryImage(mContext, mFlowId, "1", "4");
        if (items != null && items.size() > 0) {
            ext2 = items.get(0).ext2;
        } else {
            List<MPImageInfo> itemsSelected = MPProvider.queryImage(mContext, mFlowId, "1", "2");
            if (itemsSelected != null && itemsSelected.size() > 0)
                ext2 = itemsSelected.get(0).ext2;
        }

        return ext2;
    }

    /**
     * Same lookup with "5", taking the bank card number from ext1.
     */
    public String getBankNum() {

        String ext1 = null;
        List<MPImageInfo> items = MPProvider.queryImage(mContext, mFlowId, "5", "4");
        if (items != null && items.size() > 0) {
            ext1 = items.get(0).ext1;
        } else {
            List<MPImageInfo> itemsSelected = MPProvider.queryImage(mContext, mFlowId, "5", "2");
            if (itemsSelected != null && itemsSelected.size() > 0)
                ext1 = itemsSelected.get(0).ext1;
        }

        return ext1;
    }

    /**
     * Same lookup with "6", returning the signature image's file path; an empty result means no
     * signature yet.
     */
    public String getSign() {

        String fullpath = null;
        List<MPImageInfo> items = MPProvider.queryImage(mContext, mFlowId, "6", "4");
        if (items != null && items.size() > 0) {
            fullpath = items.get(0).fullpath;
        } else {
            List<MPImageInfo> itemsSelected = MPProvider.queryImage(mContext, mFlowId, "6", "2");
            if (itemsSelected != null && itemsSelected.size() > 0)
                fullpath = itemsSelected.get(0).fullpath;
        }

        return fullpath;
    }

    // Uploads one pending image per pass and restarts itself; once none are left, starts the claim process.
    private String doUploadImage() {
        // Image uploads go to this endpoint with the record Id appended as a path segment.
        String url = "http://" + MPCommon.getServerAddr(mContext) + "/api/uploadResource";

        // Entries with "2" are the ones still to send; each one sent is moved to "4", so this list
        // shrinks with every pass.
        List<MPImageInfo> imgList = MPProvider.queryImageForSubmit(mContext, mInsuRecord.Id, "2");
        if (imgList != null && imgList.size() == 0) {
            String policyNum = getPolicyNum();
            String bankNumber = getBankNum();
            MPLog.i("upload", "submit insuranceNum=" + policyNum + ",bankNumber=" + bankNumber);
            String urlsubmit = "http://" + MPCommon.getServerAddr(mContext) + "/api/startProcess";

            // Final step once no image is left: posts the user, policy number, bank card number
            // and record Id with a ten-second timeout.
            Ion.with(mContext)
                    .load(urlsubmit)
                    .setTimeout(10000)
                    .setBodyParameter("reqUserId", mUser.reqUserId)
                    .setBodyParameter("insuranceNum", policyNum)
                    .setBodyParameter("bankcardNum", bankNumber)
                    .setBodyParameter("seqNo", mInsuRecord.Id)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            if (e != null) {
                                e.printStackTrace();
                            }
                            if (result == null) {
                                mView.onUploadFail("上传失败，请重新上传");
                            } else {
                                MPLog.i("json", result.toString());
                                Gson gson = new Gson();
                                ResponseSubmit resItem = gson.fromJson(result, ResponseSubmit.class);
                                // A reply without a result object counts as failure, and the
                                // record is left at status "1".
                                if (resItem == null || resItem.result == null) {
                                    mView.onUploadFail("上传失败，请重新上传");
                                    return;
                                }

                                // On success the record becomes "9" and keeps the returned
                                // processInstanceId in EXT1 and the policy number in POLICYID.
                                final ContentValues updateValues = new ContentValues();
                                updateValues.put("STATUS", "9");
                                updateValues.put("EXT1", resItem.result.processInstanceId);
                                updateValues.put("POLICYID", policyNum);
                                MPProvider.updateInsuRecord(mContext, updateValues, "Id = ?", new String[]{mInsuRecord.Id});
                                mView.onUploadSuccess();
                            }
                        }
                    });
        } else {
            final MPImageInfo mpImageInfo = imgList.get(0);
            MPLog.i("upload", "upload file=" + mpImageInfo.fullpath);
            File f = new File(mpImageInfo.fullpath);
            // A file missing from disk is marked "4" as if sent and skipped, and the method calls
            // itself directly to move to the next entry.
            if (!f.exists()) {
                ContentValues updateValues = new ContentValues();
                updateValues.put("STATUS", "4");
                MPProvider.updateImageInfo(mContext, updateValues, "Id = ?", new String[]{mpImageInfo.Id});
                return doUploadImage();
            }

            Ion.with(mContext)
                    .load(url + "/" + mInsuRecord.Id)
                    .setMultipartContentType("multipart/form-data")
                    .setMultipartParameter("userId", mUser.reqUserId)
                    .setMultipartParameter("seqNo", mInsuRecord.Id)
                    .setMultipartParameter("imageCategory", mpImageInfo.dataType)
                    .setMultipartFile("image", new File(mpImageInfo.fullpath))
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            if (e != null) {
                                e.printStackTrace();
                            }
                            // Only a reply whose code is "0" counts as success; any other code or
                            // no reply stops the chain with the image still at "2", so a later
                            // upload sends it again.
                            if (result == null || !"0".equals(new Gson().fromJson(result, ResponseSubmit.class).code)) {
                                mView.onUploadFail("上传失败，请重新上传");
                            } else {
                                MPLog.i("json", result.toString());

                                ContentValues updateValues = new ContentValues();
                                updateValues.put("STATUS", "4");
                                MPProvider.updateImageInfo(mContext, updateValues, "Id = ?", new String[]{mpImageInfo.Id});
                                // Starts a fresh task for the next pending image rather than
                                // looping in this callback.
                                uploadAndInsuranceSubmit();
                            }
                        }
                    });
        }

        return null;
    }

    /**
     * Gson fills these fields from the JSON reply by name; both endpoints are parsed into it,
     * though image uploads read only code.
     */
    public class ResponseSubmit {
        public String code;
        public String message;
        public ResultSubmit result;
    }

    /**
     * Holds the process instance id that startProcess returns, which is saved to the record's
     * EXT1.
     */
    public class ResultSubmit {
        public String processInstanceId;
    }
}
