package com.landevio.mppolicybay.api;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.landevio.sdk.mpbasecore.auth.MPBaseRequestParm;
import com.landevio.sdk.mpbasecore.auth.MPBaseResponse;
import com.landevio.sdk.mpbasecore.net.MPHttpClient;
import com.landevio.sdk.mpbasecore.net.MPHttpConfig;
import com.landevio.sdk.mpbasecore.net.MPJsonParseResult;
import com.landevio.sdk.mpbasecore.net.MPNetParseResult;
import com.landevio.sdk.mpbasecore.util.MPLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 保险业 网络请求底层 操作 **/
public class MPPolicybayOperate {

    private static final String TAG = "MPPolicybayOperate";
    /**
     * Public and mutable, and every log call here checks it at call time, so any caller can turn
     * logging on or off for all of these methods.
     */
    public static boolean DEBUG_SWICH = true;

    /**
     * Not read by any method in this class; generateServerAPI takes the host and port from the
     * request parameter instead.
     */
    public static final String DEFAULE_SERVER_IP = "203.0.113.10";
    public static final String DEFAULE_SERVER_PORT = "8091";

    /**
     * Values for MPPolicyRequestParm.type; each one selects a URL path in generateServerAPI and a
     * set of form fields in generateTextMapRequestParam.
     */
    public static final int FLAG_API_CONFIRM_CLIAM_REQUEST = 1;     //  确认索赔请求
    public static final int FLAG_API_USER_REGIST = 2;               //  用户注册
    public static final int FLAG_API_REUPLOAD_DATA = 3;             //  补充上传
    public static final int FLAG_API_ID_CARD_OCR = 4;               //  身份证识别
    public static final int FLAG_API_BANK_CARD_OCR = 5;             //  银行卡识别
    public static final int FLAG_API_POLICY_OCR = 6;                //  保单识别
    public static final int FLAG_API_FACE_ID_VERIFY = 7;            //  人脸与证件照比对
    public static final int FLAG_API_ILLNESS_OCR = 8;               //  疾病证明识别
    public static final int FLAG_API_FACE_SILENT_LIVENESS = 9;      //  人脸静默活体检测

    public static final int FLAG_API_GET_USER_MSG = 16;              //  获取用户信息

    public static final int FLAG_API_SAVE_ID_CARD_OCR_RESULT = 17;  //  保存身份证识别结果
    public static final int FLAG_API_SAVE_BANK_CARD_OCR_RESULT = 18;//  保存银行卡识别结果
    public static final int FLAG_API_SAVE_POLICY_OCR_RESULT = 19;   //  保存保单识别结果

    public static final int FLAG_API_UPLOAD_DATA = 20;              //  上传数据

    public static final int FLAG_API_QUERY_RUNTIME_PROCESS = 21;    //  查询该用户运行态任务
    public static final int FLAG_API_QUERY_HISTORIC_PROCESS = 22;   //  查询该用户历史任务

    public static final int FLAG_API_USER_LOGIN = 23;               //  用户登录
    public static final int FLAG_API_QUERY_BANK_INFO = 24;          //  查询用户银行卡信息

    /**
     * Blocks until MPHttpClient returns, then always gives back a non-null response; when no
     * result comes back, parseResult supplies the error code.
     */
    public static MPBaseResponse doPostRequest(final MPPolicyRequestParm param ) {
        MPNetParseResult mMPNetParseResult = null;
        //1. pre
        //获取标识请求方法的类型和URL API
        String SERVER_API = generateServerAPI(param);

        //获取文本化的请求参数
        String requestParam = generateTextMapRequestParam(param);

        if( DEBUG_SWICH ) {
            MPLog.d(TAG, "SERVER_API = " + SERVER_API);
            // 注册和登录的参数中含有密码,不写入日志
            if (param.type != FLAG_API_USER_REGIST && param.type != FLAG_API_USER_LOGIN) {
                MPLog.d(TAG, "requestParam.toString() = " + requestParam);
            }
        }

        //设置Post方法
        MPHttpConfig httpConfig = setPostHttpConfig();
        MPHttpClient mHttpClient = new MPHttpClient(httpConfig);
        mHttpClient.setupConnection(SERVER_API.toString(), null);

        //2. do post request
        HashMap<String,Object> requestContent = new HashMap<String,Object>();
        // An empty parameter string, as from the types whose case adds no fields, leaves out the
        // content_data key entirely rather than sending an empty text part.
        if (!TextUtils.isEmpty(requestParam)) {
            requestContent.put("content_data", requestParam);
        }
        // A null list and an empty list are treated alike: neither adds a file_list key.
        if (param.filelist != null && param.filelist.size() > 0) {
            requestContent.put("file_list", param.filelist);
        }

        mMPNetParseResult = mHttpClient.sendRequest(requestContent);
        // The connection is closed before parsing, so parseResult works only on the
        // MPNetParseResult already returned.
        mHttpClient.closeConnection();

        //3. 请求返回结果的处理
        return parseResult(mMPNetParseResult);
    }

    /**
     * Sends no body, so everything the server needs must be in the URL, as with the user-info path
     * that ends in the user id.
     */
    public static MPBaseResponse doGetRequest(final MPPolicyRequestParm param ) {
        MPNetParseResult mMPNetParseResult = null;
        //1. pre
        //获取标识请求方法的类型和URL API
        String SERVER_API = generateServerAPI(param);
        if( DEBUG_SWICH ) {
            MPLog.d(TAG, "SERVER_API = " + SERVER_API);
        }

        //2. do get request
        HttpURLConnection connection = null;
        try {
            URL url = new URL(SERVER_API);
            connection = (HttpURLConnection)url.openConnection();
            // Only the connect timeout is set; reads use the connection's default timeout.
            connection.setConnectTimeout(3000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);

            int responseCode = connection.getResponseCode();
            if( DEBUG_SWICH ) {
                MPLog.d(TAG, "doGetRequest responseCode = "+ responseCode);
            }

            // Any status other than 200 leaves mMPNetParseResult null, which parseResult turns
            // into code -00001, the same outcome as an I/O exception.
            if(responseCode == HttpURLConnection.HTTP_OK){
                InputStream is =connection.getInputStream();
                BufferedReader buf = new BufferedReader(new InputStreamReader(is));
                try {
                    // Only the first line of the body is kept, so anything after the first line
                    // break never reaches the JSON parser.
                    String result = buf.readLine();
                    mMPNetParseResult = new MPJsonParseResult(result);
                } finally {
                    buf.close();
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        //3. 请求返回结果的处理
        return parseResult(mMPNetParseResult);
    }

    /**
     * 下载文件
     * @param param
     * @param handler
     */
    public static void downLoadData(final MPBaseRequestParm param, final Handler handler){
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            //1. pre
            URL url = new URL(param.downLoadUrl);

            //2. do get request
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5 * 1000);
            // 发送文件大小 开始进度对话框
            int sum = conn.getContentLength() / 1024;
            // Sent before any body bytes are read, so the receiver gets the total before the first
            // progress message.
            Message.obtain(handler, 900, sum).sendToTarget();
            // InputStream输入流获取到文件数据
            is = conn.getInputStream();
            fos = new FileOutputStream(new File(param.fileSavePath));
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024 * 10];
            int len;
            int total = 0;
            while ((len = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                total += len;
                // 发送已下载的大小
                Message.obtain(handler, 901, total / 1024).sendToTarget();
                // Pauses 50 ms after each chunk, so at most one 10 KB buffer is written per 50 ms
                // and progress messages arrive at that pace.
                SystemClock.sleep(50);
            }
            // These streams are closed again in finally through closeQuietly; closing an already
            // closed stream has no further effect.
            fos.close();
            bis.close();
            is.close();
            // 已完成下载 消掉对话框
            Message.obtain(handler, 902).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
            // 出错 消掉对话框
            Message.obtain(handler, 903).sendToTarget();
        } finally {
            closeQuietly(fos);
            closeQuietly(is);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** 将请求参数的业务类型,转换成服务器请求URL **/
    private static String generateServerAPI(final MPPolicyRequestParm parm) {
        StringBuilder SERVER_API = new StringBuilder();
        String suffix = "";

        switch (parm.type) {
            case FLAG_API_USER_REGIST:
                suffix = "/api/register";  //post
                break;
            case FLAG_API_USER_LOGIN:
                suffix = "/api/login";
                break;
            case FLAG_API_GET_USER_MSG:
                suffix = "/api/getUserInfo/" + parm.userDetail.reqUserId;   //get
                break;
            case FLAG_API_CONFIRM_CLIAM_REQUEST:
                suffix = "/api/startProcess";
                break;
            case FLAG_API_REUPLOAD_DATA:
                suffix = "/api/reupload/";
                break;

            case FLAG_API_ID_CARD_OCR:
                suffix = "/api/idcardOcr";
                break;
            case FLAG_API_BANK_CARD_OCR:
                suffix = "/api/bankOcr";
                break;
            case FLAG_API_POLICY_OCR:
                suffix = "/api/insuranceOcr";
                break;
            case FLAG_API_FACE_ID_VERIFY:
                suffix = "/api/faceIDVerify";
                break;
            case FLAG_API_ILLNESS_OCR:
                suffix = "/api/illnessCase";
                break;

            case FLAG_API_FACE_SILENT_LIVENESS:
                suffix = "/api/liveness";
                break;


            case FLAG_API_SAVE_ID_CARD_OCR_RESULT:
                suffix = "/api/saveIdcardOcrResult";
                break;
            case FLAG_API_SAVE_BANK_CARD_OCR_RESULT:
                suffix = "/api/saveBankOcrResult";
                break;
            case FLAG_API_SAVE_POLICY_OCR_RESULT:
                suffix = "/api/saveInsuranceOcrResult";
                break;


            // 上传数据与运行态任务查询使用同一接口
            case FLAG_API_UPLOAD_DATA:
            case FLAG_API_QUERY_RUNTIME_PROCESS:
                suffix = "/api/workflow/listRuntimeProcess";
                break;
            case FLAG_API_QUERY_HISTORIC_PROCESS:
                suffix = "/api/listHistoricProcess";
                break;
            case FLAG_API_QUERY_BANK_INFO:
                suffix = "/api/getBankcardInfos";
                break;
            default:
                break;

        }

        // ip and port are inserted as given, without checks or escaping.
        SERVER_API.append("http://").append(parm.ip).append(":").append(parm.port).append(suffix);
        return SERVER_API.toString();
    }

    /** 将请求参数的参数对象,转换成服务器请求的multipart表单参数 **/
    @SuppressWarnings("rawtypes")
    private static String generateTextMapRequestParam(MPPolicyRequestParm parm) {
        // HashMap iteration order is unspecified, so the form parts can come out in any order.
        Map<String,String> root = new HashMap<String,String>();

        // Each case reads sub-objects such as userDetail, cardInfo or insureInfo without null
        // checks, so the caller must set the ones its type uses. Types with empty cases, or with
        // no case at all, produce an empty string.
        switch (parm.type) {
            case FLAG_API_USER_REGIST:
                root.put("pwd", parm.userDetail.psw);
                root.put("phone", parm.userDetail.phone);
                break;
            case FLAG_API_USER_LOGIN:
                root.put("loginWay", parm.loginWay);
                root.put("account", parm.userDetail.phone);
                root.put("pwd", parm.userDetail.psw);
                break;
            case FLAG_API_CONFIRM_CLIAM_REQUEST:
                root.put("reqUserId", parm.userDetail.reqUserId);
                root.put("insuranceNum", parm.claimInfo.policyNum);
                root.put("bankcardNum", parm.bankCardInfo.cardNum);
                root.put("seqNo", parm.insureInfo.insureNum);
                break;
            case FLAG_API_ID_CARD_OCR:

                break;
            case FLAG_API_SAVE_ID_CARD_OCR_RESULT:
                root.put("reqUserId", parm.userDetail.reqUserId);
                root.put("name", parm.cardInfo.name);
                root.put("number", parm.cardInfo.num);
                root.put("sex", parm.cardInfo.sex);
                root.put("nation", parm.cardInfo.nation);
                root.put("birth", parm.cardInfo.birth);
                root.put("address", parm.cardInfo.address);
                root.put("validDate", parm.cardInfo.validDate);
                root.put("issueUnit", parm.cardInfo.issueUnit);
                // Always sent as an empty part, because an empty string is not null.
                root.put("judgeOk", "");
                break;


            case FLAG_API_BANK_CARD_OCR:

                break;
            case FLAG_API_SAVE_BANK_CARD_OCR_RESULT:
                root.put("reqUserId", parm.userDetail.reqUserId);
                // The only field given a fallback; any other null value is simply dropped by the
                // loop below.
                root.put("name", parm.userDetail.realName==null? "" :parm.userDetail.realName);
                root.put("bankCardNum", parm.bankCardInfo.cardNum);
                root.put("bankname", parm.bankCardInfo.bankName);
                break;

            case FLAG_API_POLICY_OCR:
                break;
            case FLAG_API_SAVE_POLICY_OCR_RESULT:
                root.put("reqUserId", parm.userDetail.reqUserId);
                root.put("insuranceCompany", parm.insureInfo.companyName);
                root.put("insuranceNumber", parm.insureInfo.insureNum);
                root.put("insuranceHolder", parm.insureInfo.insureHolder);
                root.put("insuranceType", parm.insureInfo.insureType);
                root.put("insuranceTime", parm.insureInfo.insureTime);
                break;


            case FLAG_API_QUERY_RUNTIME_PROCESS:
                root.put("businessKey", parm.userDetail.reqUserId);
                root.put("processDefinitionKey", parm.processInfo.processDefinitionKey);
                root.put("processInstanceId", parm.processInfo.processInstanceId);
                break;

            case FLAG_API_FACE_ID_VERIFY:
                break;

            case FLAG_API_ILLNESS_OCR:

                break;

            case FLAG_API_FACE_SILENT_LIVENESS:
                root.put("reqUserId", parm.userDetail.reqUserId);
                break;

            case FLAG_API_GET_USER_MSG:
                break;

            case FLAG_API_QUERY_BANK_INFO:
                root.put("reqUserId", parm.userDetail.reqUserId);

                break;

            case FLAG_API_QUERY_HISTORIC_PROCESS:
                break;

        }

        StringBuffer strBuf = new StringBuffer();
        Iterator iter = root.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next();
            String inputName = entry.getKey();
            String inputValue = entry.getValue();

            // Null values are skipped, so the part is left out instead of being sent as the text
            // "null".
            if (inputValue != null) {
                // Each part is CRLF, "--" and the boundary, CRLF, the header, a blank line, then
                // the value. The boundary must match the one in setPostHttpConfig, and no closing
                // delimiter is written here.
                strBuf.append("\r\n").append("--").append("-----------------------------8d47295fec4ee0a").append("\r\n");
                strBuf.append("Content-Disposition: form-data; name=\""+ inputName+"\"\r\n\r\n");
                strBuf.append(inputValue);
            }
        }

        return strBuf.toString();
    }

    /** 将服务器返回json字符串,解析至结果数据结构类**/
    private static MPBaseResponse parseResult(final MPNetParseResult mMPNetParseResult) {
        MPBaseResponse mResult = new MPBaseResponse();

        if( mMPNetParseResult != null ) {
            try {
                String contentText = mMPNetParseResult.getContentText();
                if(DEBUG_SWICH) {
                    MPLog.i(TAG, "parseResult-------->"+ contentText);
                }
                JSONObject root = new JSONObject(contentText);
                mResult.code = root.optString("code");
                mResult.msg = root.optString("message");
                mResult.data = root.optString("result");

            } catch (JSONException e) {
                if(DEBUG_SWICH) {
                    e.printStackTrace();
                    MPLog.e(TAG, "parseResult-------->parse JSON mMPNetParseResult is failed");
                }
                mResult.code = "-00002";
                mResult.msg = MPBaseResponse.resultsMap.get(mResult.code);
            }
        } else {
            mResult.code = "-00001";
            mResult.msg = MPBaseResponse.resultsMap.get(mResult.code);
            if(DEBUG_SWICH) {
                MPLog.e(TAG, "parseResult-------->MPNetParseResult is null");
            }
        }

        return mResult;
    }

    /** 设定网络请求对象的相关属性值 **/
    private static MPHttpConfig setPostHttpConfig() {
        MPHttpConfig httpConfig = new MPHttpConfig();
        //联网读取数据超时
        httpConfig.timeOut = 30000;
        //缓存大小
        httpConfig.cacheSize =  1024;
        //是否打开长链接
        httpConfig.keepAlive = true;
        //需要解析的json串
        httpConfig.parseType = 0;
        // Marks the body as multipart, split by the boundary set below.
        httpConfig.contentType = "multipart/form-data";
        //异常重连
        httpConfig.retryTimes = 1;
        // 请求对象的边界
        httpConfig.boundary = "-----------------------------8d47295fec4ee0a";

        return httpConfig;
    }

    /**
     子线程调用
     * 下载文件
     * Parms: downLoadUrl: 下载的链接
     *        fileSavePath: 保存的路径
     */
    static public boolean downLoadData(String downLoadUrl, String fileSavePath){
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            //1. pre
            if (null != downLoadUrl)
                downLoadUrl = downLoadUrl.replaceAll(" ", "%20");
            // A bare file name has no parent, so getParentFile returns null; the resulting
            // exception is caught and the method returns false.
            File file = new File(fileSavePath).getParentFile();
            if(!file.exists()){
                file.mkdirs();
            }
            URL url = new URL(downLoadUrl);

            //2. do get request
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5 * 1000);
            // InputStream输入流获取到文件数据
            is = conn.getInputStream();
            fos = new FileOutputStream(new File(fileSavePath));
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024 * 10];
            int len;
            int total = 0;
            while ((len = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                total += len;
                SystemClock.sleep(50);
            }
            fos.close();
            bis.close();
            is.close();
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fos);
            closeQuietly(is);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return false;
    }

    /**
     * Close errors are printed and swallowed, so cleanup in finally cannot replace the method's
     * own result or exception.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
