/*
 * Keeps the user's bank cards in the local image store, where each card is a row of data type "5"
 * with a STATUS string, the card number in ext1, the bank name in ext2, the bind phone in ext3 and
 * the login name in ext4. init must run first: it binds the view and loads the logged-in user,
 * whose phone is used by addImage, the upload and download calls and getUnselectBank. Uploads and
 * downloads go through MPPolicybayNetWrapper, and on success they store cards with addImage before
 * calling back the view. Selection for the current flow id is tracked by rewriting one row's
 * status, through getSelectBankList and selectBankcard.
 */
package com.landevio.mppolicybay.ui.regist;

import android.content.ContentValues;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.landevio.mppolicybay.api.MPPolicyRequestParm;
import com.landevio.mppolicybay.api.MPPolicybayNetWrapper;
import com.landevio.mppolicybay.db.MPImageInfo;
import com.landevio.mppolicybay.db.MPProvider;
import com.landevio.mppolicybay.db.MPUserDetail;
import com.landevio.mppolicybay.model.MPBankCardInfo;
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

public class MPBankcardPresenter implements MPBankcardContract.Presenter {

    private MPBankcardContract.View mView;
    private Context mContext;
    /**
     * Record of the logged-in user, looked up by the stored "username" in init; it is null until
     * init runs.
     */
    private MPUserDetail mUser;

    public MPBankcardPresenter(Context ctx){
        mContext = ctx;
    }

    @Override
    public void init(MPBankcardContract.View view) {
        mView = view;
        String phoneNum = MPPolicyUtil.readSPBState(mContext,"username");
        mUser = MPProvider.queryUserDetailByUserName(mContext,phoneNum);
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
    public List<MPImageInfo> getImages(String argType) {
        List<MPImageInfo> imagesList = MPProvider.queryImageByType(mContext,argType);
        return imagesList;
    }

    @Override
    public List<MPImageInfo> getImages(String argType, String argFlowId) {
        List<MPImageInfo> imagesList = MPProvider.queryImageByType(mContext,argType,argFlowId);
        return imagesList;
    }

    @Override
    public void updateImageStatus(MPImageInfo argInfo) {
        ContentValues values = new ContentValues();
        values.put("STATUS", argInfo.status);
        // Writes only STATUS, to the row whose Id matches the given info.
        MPProvider.updateImageInfo(mContext,values,"Id = ?",new String[]{argInfo.Id});
    }

    @Override
    public void addImage(String type,String imagePath,String bankname,String banknum,String bindNum) {
        // Looks up type "5" rows by this card number, with "1" and the user's phone as further
        // filters; a match is updated instead of a duplicate row being inserted.
        List<MPImageInfo> bankInfos = MPProvider.queryImageByBankNum(mContext,"5","1",banknum, mUser.phone);
        if(bankInfos.size() == 0){
            MPImageInfo info = new MPImageInfo();
            info.Id = UUID.randomUUID().toString();
            info.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            File f = new File(imagePath);
            // If the photo file is missing, the row is still inserted, with an empty file name and
            // path.
            if(f.exists()){
                info.filename = f.getName();
                info.fullpath = imagePath;
            }else{
                info.filename = "";
                info.fullpath = "";
            }
            info.dataType = type;
            info.status = "1";
            // The row is tied to the flow id currently stored in preferences.
            info.flowId = MPPolicyUtil.readSPBState(mContext,"flowid");
            info.ext1 = banknum;
            info.ext2 = bankname;
            info.ext3 = bindNum;//存放本次绑定的手机号码
            info.ext4 = MPPolicyUtil.readSPBState(mContext,"username");//存放登录账号

            MPProvider.insertData(mContext,info);
        }else{
            ContentValues values = new ContentValues();
            // When updating, the path columns change only if the new photo file exists; the card
            // number and login columns keep their old values.
            File f = new File(imagePath);
            if(f.exists()){
                values.put("FILENAME", new File(imagePath).getName());
                values.put("FULLPATH", imagePath);
            }
            values.put("STATUS", "1");
            values.put("FLOWID", MPPolicyUtil.readSPBState(mContext,"flowid"));
            values.put("EXT2", bankname);
            values.put("EXT3", bindNum);
            MPProvider.updateImageInfo(mContext,values,"Id = ?",new String[]{bankInfos.get(0).Id});
        }
    }

    public void doUploadBankCardInfo(final MPBankCardInfo bankCardInfo) {
        ArrayList<MPFile> imgfFiles = new ArrayList<>();
        MPPolicyRequestParm requestParm = new MPPolicyRequestParm();
        String inAddr = MPCommon.getServerAddr(mContext);
        // The server address must be "host:port"; for example "host:8080" gives ip "host" and port
        // "8080", and an address without a colon makes arrayIP[1] throw.
        String[] arrayIP = inAddr.split(":");
        requestParm.ip = arrayIP[0];
        requestParm.port = arrayIP[1];
        requestParm.filelist = imgfFiles;
        // Request type 18 carries the card info plus its photo, attached under the name "bankImg".
        requestParm.type = 18;
        requestParm.userDetail = mUser;
        requestParm.bankCardInfo = bankCardInfo;
        imgfFiles.add(new MPFile(bankCardInfo.imagePath, "bankImg"));

        MPPolicybayNetWrapper.getInstance().doPostNetRequest(requestParm, new MPPolicybayNetWrapper.OnNetRequestListener() {
            @Override
            public void onRequestFinish(MPBaseResponse response) {
                MPLog.d("test", "testAPI() -> Post -> response -> code:" + response.code + ", message:" + response.msg + ", result:" + response.data);
                // "20005" is treated as success as well as "0"
                if("0".equals(response.code) || "20005".equals(response.code)){
                    // On success the card is saved locally with status "1", using the user's phone
                    // as the bind number, before the view is told.
                    MPBankcardPresenter.this.addImage("5",bankCardInfo.imagePath, bankCardInfo.bankName, bankCardInfo.cardNum, mUser.phone);
                    mView.onUploadSuccess(response.msg);
                }else{
                    mView.onFail(response.msg);
                }

            }
        });
    }

    public void downloadBankCardInfo() {
        ArrayList<MPFile> imgfFiles = new ArrayList<>();
        MPPolicyRequestParm requestParm = new MPPolicyRequestParm();
        String inAddr = MPCommon.getServerAddr(mContext);
        String[] arrayIP = inAddr.split(":");
        requestParm.ip = arrayIP[0];
        requestParm.port = arrayIP[1];
        requestParm.filelist = imgfFiles;
        // Request type 24 sends no files, only the user record.
        requestParm.type = 24;
        requestParm.userDetail = mUser;


        MPPolicybayNetWrapper.getInstance().doPostNetRequest(requestParm, new MPPolicybayNetWrapper.OnNetRequestListener() {
            @Override
            public void onRequestFinish(MPBaseResponse response) {
                MPLog.d("test", "testAPI() -> Post -> response -> code:" + response.code + ", message:" + response.msg + ", result:" + response.data);
                if("0".equals(response.code)){
                    JsonParser parser=new JsonParser();
                    // response.data must be a JSON array; each element is mapped to ItemBankcard
                    // and stored through addImage, so cards already stored locally are updated
                    // rather than duplicated.
                    JsonArray jsonArray = parser.parse(response.data).getAsJsonArray();
                    Gson gson = new Gson();
                    ArrayList<ItemBankcard> userBeanList = new ArrayList<>();
                    int count = 0;
                    for(JsonElement item:jsonArray){
                        ItemBankcard bankinfo = gson.fromJson(item,ItemBankcard.class);
                        userBeanList.add(bankinfo);
                        MPBankcardPresenter.this.addImage("5",bankinfo.bankPicPath,bankinfo.bankname, bankinfo.bankCardNum,mUser.phone);
                        count++;
                    }
                    // The view is told to refresh only when the array had at least one entry.
                    if(count > 0){
                        mView.onUpdate();
                    }
                }

            }
        });
    }

    @Override
    public List<MPBankCardInfo> getSelectBankList(){
        List<MPBankCardInfo> infos = new ArrayList<>();
        String flowId = MPPolicyUtil.readSPBState(mContext,"flowid");
        List<MPImageInfo> banks = getImages("5",flowId);
        for(MPImageInfo item:banks){
                MPBankCardInfo info = new MPBankCardInfo();
                if ("2".equals(item.status) || "4".equals(item.status)) {
                    info.cardNum = item.ext1;
                    info.bankName = item.ext2;
                    info.cardType = "储蓄卡";
                    info.imagePath = item.fullpath;
                    info.selected = true;
                    info.refId = item.Id;
                    infos.add(info);
                    break;
                } else {
                    info.selected = false;
                }
        }
        return infos;
    }

    @Override
    public List<MPBankCardInfo> getUnselectBank() {
        List<MPBankCardInfo> infos = new ArrayList<>();
        //根据状态status=1，查找当前登录账号的银行卡
        List<MPImageInfo> banks = MPProvider.queryImageByTypeStatus(mContext,"5","1");
        // ext4 holds the login name written by addImage, so this keeps only rows whose stored
        // login equals the user's phone.
        for(MPImageInfo item:banks){
            if(mUser.phone.equals(item.ext4)){
                MPBankCardInfo info = new MPBankCardInfo();
                info.cardNum = item.ext1;
                info.bankName = item.ext2;
                info.cardType = "储蓄卡";
                info.imagePath = item.fullpath;
                infos.add(info);
            }
        }
        return infos;
    }

    @Override
    public void selectBankcard(MPBankCardInfo image) {
        //选定的卡，设置为已选
        List<MPBankCardInfo> bank = getSelectBankList();
        // With no selected card for this flow, a new row is inserted with status "2"; it has no
        // bind phone or login name.
        if(bank.size() == 0){
            MPImageInfo info = new MPImageInfo();
            info.Id = UUID.randomUUID().toString();
            info.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            info.filename = new File(image.imagePath).getName();
            info.fullpath = image.imagePath;
            info.dataType = "5";
            info.status = "2";
            info.flowId = MPPolicyUtil.readSPBState(mContext,"flowid");
            info.ext1 = image.cardNum;
            info.ext2 = image.bankName;
            MPProvider.insertData(mContext,info);
        }else{
            MPLog.i("updatebank","card num="+bank.get(0).cardNum+",current bank="+image.cardNum);
            MPLog.i("","refid="+image.refId);
            // Choosing the card that is already selected sets its row to status "3"; choosing a
            // different card rewrites that same row in place instead of adding a new one.
            if(bank.get(0).cardNum.equals(image.cardNum)){
                MPLog.i("","refid="+image.refId);
                ContentValues values = new ContentValues();
                values.put("STATUS", "3");
                MPProvider.updateImageInfo(mContext,values,"Id = ?",new String[]{bank.get(0).refId});
            }else{

                // STATUS, the card number, the bank name and the path columns are written from
                // the newly selected card.
                ContentValues values = new ContentValues();
                values.put("STATUS", "2");
                values.put("EXT1",image.cardNum );
                values.put("EXT2", image.bankName);
                values.put("FILENAME", new File(image.imagePath).getName());
                values.put("FULLPATH", image.imagePath);
                MPProvider.updateImageInfo(mContext,values,"Id = ?",new String[]{bank.get(0).refId});
            }
        }
    }

    /**
     * Shape of one element in the download reply; Gson fills these fields by matching JSON member
     * names.
     */
    public class ItemBankcard{
        public String reqUserId;
        public String name;
        public String bankname;
        public String bankCardNum;
        public String bankPicPath;
    }

    public boolean canGetBank(){
        // True only when the user record is loaded and both idVerifyFlag and liveVerifyFlag equal
        // "1"; a null flag would throw.
        return mUser != null && mUser.idVerifyFlag.equals("1") && mUser.liveVerifyFlag.equals("1");
    }
}
