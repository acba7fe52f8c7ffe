/*
 * Recognizes a bank card by sending it to a remote HTTP service. The constructor passes the fixed
 * endpoint, the HTTP config and the init flag to the abstract remote base, and detection is
 * delegated to the inherited doImageMatch. This class builds the multipart text section from
 * param.textMap, lists up to two image attachments, and parses the JSON reply into an
 * MPBankCardInfo. Init and release keep no local state and return 0.
 */
package com.landevio.sdk.mpbankcarddetect.algorithm.algorithm;

import android.text.TextUtils;

import com.landevio.sdk.mpbankcarddetect.MPBankCardDetectInitParam;
import com.landevio.sdk.mpbankcarddetect.MPBankCardDetectParam;
import com.landevio.sdk.mpbankcarddetect.MPBankCardInfo;
import com.landevio.sdk.mpbasecore.net.MPFile;
import com.landevio.sdk.mpbasecore.net.MPHttpConfig;
import com.landevio.sdk.mpbasecore.net.MPNetParseResult;
import com.landevio.sdk.mpbasecore.util.MPLog;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡识别, 远程算法
 */
public final class MPBankCardSHRemote extends MPAbsBankCardRemote implements IBankCardDetect {

    private static final String SERVER_IP_PORT = "http://203.0.113.10:4000/ocr/bankcard/stateless";

    private static final String FIRST_IMAGE_ALIA = "image_file";
    private static final String SECOND_IMAGE_ALIA = "imgFile_1";

    public MPBankCardSHRemote(MPHttpConfig httpConfig,
                                 MPBankCardDetectInitParam initParam) {
        super(SERVER_IP_PORT, httpConfig, initParam.flag);
    }

    @Override
    public int initBankCardAlgrithm() {
        return 0;
    }

    @Override
    public MPBankCardInfo doBankCardDetect(MPBankCardDetectParam param) {
        return doImageMatch(param);
    }

    @Override
    public int releaseBankCardAlgorithm() {
        return 0;
    }

    @Override
    protected String generateTextContent(MPBankCardDetectParam param) {
        String textContent = generateContentByTextMap(param);
        return textContent;
    }

    /**
     * 通过textMap, 获取文本内容 . 文本内容部分的格式:
     --AaB03x
     Content-Disposition: form-data; name="id"

     1234--AaB03x
     Content-Disposition: form-data; name="dev_no"

     1111--AaB03x
     ...

     * @param param 请求对比参数
     * @return 请求文本内容
     */
    protected String generateContentByTextMap(MPBankCardDetectParam param) {
        // A null or empty map yields null. A non-empty map whose values are all empty yields an
        // empty string, because every entry is skipped below.
        if (param.textMap == null || param.textMap.size() == 0) {
            MPLog.i("Landevio", "MPBankCardRVSPRemote executeAlgorithm  code=-3, param.textMap is null");
            return null;
        }

        StringBuilder strBuilder = new StringBuilder();
        Set<Map.Entry<String, String>> entrySet = param.textMap.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            String inputName = entry.getKey();
            String inputValue = entry.getValue();
            // Entries with a null or empty value are left out, so no empty form field is written.
            if (!TextUtils.isEmpty(inputValue)) {
                // Each part is CRLF, "--", the configured boundary, CRLF, the Content-Disposition
                // header, a blank line and the raw value; no closing boundary is added here.
                // Example: {"id"->"1234"} with boundary AaB03x gives
                // "\r\n--AaB03x\r\nContent-Disposition: form-data; name=\"id\"\r\n\r\n1234".
                strBuilder.append("\r\n").append("--").append(mConfig.boundary).append("\r\n");
                strBuilder.append("Content-Disposition: form-data; name=\"" + inputName + "\"\r\n\r\n");
                strBuilder.append(inputValue);
            }
        }

        return strBuilder.toString();
    }

    @Override
    protected ArrayList<MPFile> generateAttachedFileList(MPBankCardDetectParam param) {
        MPFile firstImage = null;
        ArrayList<MPFile> fileList = new ArrayList<MPFile>();
        if (!TextUtils.isEmpty(param.imagePath)) {
            firstImage = new MPFile(param.imagePath, FIRST_IMAGE_ALIA);
            fileList.add(firstImage);
        }

        // The second image is attached only when the first one was, so it never goes out alone.
        // With no first path the list comes back empty, never null.
        if (firstImage != null && !TextUtils.isEmpty(param.secImagePath)) {
            MPFile secImage = new MPFile(param.secImagePath, SECOND_IMAGE_ALIA);
            fileList.add(secImage);
        }

        return fileList;
    }

    @Override
    protected MPBankCardInfo generateMatchResult(MPNetParseResult netResult) {
        // Each of the three outcomes below sets result, status, bankname, cardnum and bankOcrRes.
        // The method never returns null, and failures carry empty strings.
        MPBankCardInfo bankCardInfo = new MPBankCardInfo();
        if (netResult != null) {
            MPLog.e("Landevio", "MPBankCardRVSPRemote---------------netResult:" + netResult.getContentText());
            try {
                JSONObject root = new JSONObject(netResult.getContentText());
                // getJSONObject throws when "info" is absent, so even an error reply without an
                // info object goes to the catch block, before resCd is set.
                JSONObject info = root.getJSONObject("info");
                // optString gives an empty string for a missing code; that matches no branch below
                // and is treated as a failure.
                String code = root.optString("code");
                String requestID = root.optString("request_id");
                MPLog.i("Landevio", "MPBankCardRVSPRemote---------------code:" + code);
                bankCardInfo.resCd = code;

                // Listed error codes map to fixed messages. Any other code, including the success
                // code "1000", leaves resMsg empty.
                String resMsg = "";
                if (code.equals("1002")){
                    resMsg = "使用频率超过限制";
                }else if (code.equals("2003")) {
                    resMsg = "图片大小不符合要求";
                }else if (code.equals("2004")) {
                    resMsg = "输入内容长度不符合要求";
                }else if (code.equals("2005")) {
                    resMsg = "图片类型不符合要求";
                }else if (code.equals("2006")){
                    resMsg = "图片损坏";
                }
                else if (code.equals("4002")) {
                    resMsg = "银行卡服务失败";
                }
                bankCardInfo.resMsg = resMsg;

                // Only "1000" is success: result and status become 0, and the card number is also
                // copied into bankOcrRes.
                if (code.equals("1000")){
                    String bankName = info.optString("bank_name");
                    String  cardNumber = info.optString("card_number");
                    bankCardInfo.bankname = bankName;
                    bankCardInfo.cardnum = cardNumber;
                    bankCardInfo.bankOcrRes = cardNumber;
                    bankCardInfo.result = 0;
                    bankCardInfo.status  = 0;
                }else{
                    bankCardInfo.result = -1;
                    bankCardInfo.status = 3;
                    bankCardInfo.bankname = "";
                    bankCardInfo.cardnum = "";
                    bankCardInfo.bankOcrRes = "";
                }

            } catch (JSONException e) {
                e.printStackTrace();
                MPLog.e("Landevio", "MPBankCardRVSPRemote executeAlgorithm  code=3, but parseJsonResult is fail");
                bankCardInfo.result = -1;
                bankCardInfo.status = 3;
                bankCardInfo.bankname = "";
                bankCardInfo.cardnum = "";
                bankCardInfo.bankOcrRes = "";
            }
        } else {
            // A null network result is the only case reported with status -4.
            MPLog.e("Landevio", "MPBankCardRVSPRemote executeAlgorithm  code=-4,  generateMatchResult is null");
            bankCardInfo.result = -1;
            bankCardInfo.status = -4;
            bankCardInfo.bankname = "";
            bankCardInfo.cardnum = "";
            bankCardInfo.bankOcrRes = "";
        }

        return bankCardInfo;
    }
}
