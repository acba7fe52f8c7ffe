/*
 * Builds a runtime-process query with a fixed user id and otherwise empty sub-objects, sends it
 * through MPPolicybayNetWrapper, and logs the response's code, message and data.
 */
package com.landevio.mppolicybay.api;

import android.content.Context;

import com.landevio.mppolicybay.db.MPInsuranceRecord;
import com.landevio.mppolicybay.db.MPUserDetail;
import com.landevio.mppolicybay.model.MPBankCardInfo;
import com.landevio.mppolicybay.model.MPClaimInfo;
import com.landevio.mppolicybay.model.MPIdCardInfo;
import com.landevio.mppolicybay.model.MPInsureInfo;
import com.landevio.mppolicybay.model.MPProcessInfo;
import com.landevio.mppolicybay.util.MPCommon;
import com.landevio.sdk.mpbasecore.auth.MPBaseResponse;
import com.landevio.sdk.mpbasecore.net.MPFile;
import com.landevio.sdk.mpbasecore.util.MPLog;

import java.util.ArrayList;

public class Test {

    public static void testAPI(Context ctx) {
        ArrayList<MPFile> imgfFiles = new ArrayList<>();

        MPPolicyRequestParm requestParm = new MPPolicyRequestParm();
        // The stored address must contain a colon, with the host before it and the port after;
        // without one, arrayIP[1] throws ArrayIndexOutOfBoundsException.
        String[] arrayIP = MPCommon.getServerAddr(ctx).split(":");
        requestParm.ip = arrayIP[0];
        requestParm.port = arrayIP[1];
        requestParm.filelist = imgfFiles;

        MPUserDetail userDetail = new MPUserDetail();
        MPBankCardInfo bankCardInfo = new MPBankCardInfo();
        MPClaimInfo claimInfo = new MPClaimInfo();
        MPInsuranceRecord insuranceRecord = new MPInsuranceRecord();
        MPIdCardInfo cardInfo = new MPIdCardInfo();
        MPInsureInfo insureInfo = new MPInsureInfo();
        // Every sub-object is set, although this type reads only userDetail and processInfo, so
        // changing requestParm.type to another flag does not hit a null field.
        MPProcessInfo processInfo = new MPProcessInfo();


        //测试数据
        MPPolicybayOperate.DEBUG_SWICH = true;

        requestParm.type = MPPolicybayOperate.FLAG_API_QUERY_RUNTIME_PROCESS;
        userDetail.reqUserId = "c34ddbd820f14c6f832cad853a55faac";

        // Empty strings are not null, so these fields are still sent as empty form parts.
        processInfo.processDefinitionKey = "";
        processInfo.processInstanceId = "";
        // Neither time field is among the fields generateTextMapRequestParam writes for this type.
        processInfo.beforeTime = "2018-01-01 00:00:00";
        processInfo.afterTime = "2018-08-01 00:00:00";

        //生成实例
        requestParm.userDetail = userDetail;
        requestParm.bankCardInfo = bankCardInfo;
        requestParm.claimInfo = claimInfo;
        requestParm.insuranceRecord = insuranceRecord;
        requestParm.cardInfo = cardInfo;
        requestParm.insureInfo = insureInfo;
        requestParm.processInfo = processInfo;

        MPPolicybayNetWrapper.getInstance().doPostNetRequest(requestParm, new MPPolicybayNetWrapper.OnNetRequestListener() {
            @Override
            public void onRequestFinish(MPBaseResponse response) {
                MPLog.d("test", "testAPI() -> Post -> response -> code:"+ response.code + ", message:"+ response.msg
                        + ", result:"+ response.data);
            }
        });

    }
}
