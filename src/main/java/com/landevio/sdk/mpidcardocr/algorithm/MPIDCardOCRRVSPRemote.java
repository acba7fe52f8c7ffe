/*
 * Remote engine. Recognition goes to the inherited doImageMatch, and the protected overrides here
 * supply its text content, file attachments and result parsing. The text map becomes the text
 * content, and up to two image paths become attachments. The response JSON is unwrapped into the
 * card text. Init and release do nothing, because the server address arrives through the
 * constructor.
 */
package com.landevio.sdk.mpidcardocr.algorithm;

import android.text.TextUtils;

import com.landevio.sdk.mpbasecore.algorithm.MPAbsImgMatchRemote;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;
import com.landevio.sdk.mpbasecore.net.MPFile;
import com.landevio.sdk.mpbasecore.net.MPHttpConfig;
import com.landevio.sdk.mpbasecore.net.MPNetParseResult;
import com.landevio.sdk.mpbasecore.util.MPLog;
import com.landevio.sdk.mpidcardocr.MPIDCardInfo;
import com.landevio.sdk.mpidcardocr.MPIDCardOCRInitParam;
import com.landevio.sdk.mpidcardocr.MPIDCardOCRParam;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 算法远程调用类
 *
 */
public class MPIDCardOCRRVSPRemote extends MPAbsImgMatchRemote<MPIDCardOCRParam, MPIDCardInfo> implements IIDCardOCR {
    private static final String FIRST_IMAGE_ALIA = "imgFile";
    private static final String SECOND_IMAGE_ALIA = "imgFile_1";

    public MPIDCardOCRRVSPRemote(MPHttpConfig dConfig, MPIDCardOCRInitParam initParam) {
        // The server address is read from initParam.serverIpPort, so initParam must not be null.
        super(initParam.serverIpPort, dConfig, null);
    }

    @Override
    public int initIDCardOCR(MPAlgorithmInitParam dParam) {
        return 0;
    }

    @Override
    public void releaseIDCardOCR() {

    }

    @Override
    public MPIDCardInfo doIDCardOCR(MPIDCardOCRParam dImgMatchParam) {
        return doImageMatch(dImgMatchParam);
    }

    @Override
    protected String generateTextContent(MPIDCardOCRParam dParam) {
        return generateContentByTextMap(dParam.textMap);
    }

    @Override
    protected ArrayList<MPFile> generateAttachedFileList(MPIDCardOCRParam dBaseParam) {

        MPFile mFile1 = null;
        ArrayList<MPFile> mFileList = new ArrayList<MPFile>();

        // The second image is attached only if the first one was, so the list never holds
        // imgFile_1 alone. Without imagePath the list is empty.
        if (!TextUtils.isEmpty(dBaseParam.imagePath)) {
            mFile1 = new MPFile(dBaseParam.imagePath, FIRST_IMAGE_ALIA);
            mFileList.add(mFile1);
        }

        if (mFile1 != null) {
            if (!TextUtils.isEmpty(dBaseParam.secImagePath)) {
                MPFile mFile2 = new MPFile(dBaseParam.secImagePath, SECOND_IMAGE_ALIA);
                mFileList.add(mFile2);
            }
        }

        return mFileList;
    }

    @Override
    protected MPIDCardInfo generateMatchResult(MPNetParseResult result) {

        MPIDCardInfo info = new MPIDCardInfo();
        if (result != null) {
            try {
                String json = result.getContentText();
                MPLog.i("idocr", "net response = " + json);
                JSONObject mJson = new JSONObject(json);

                // Each nested field holds a string that is parsed again, in the order
                // mpRecognition, ocrInfoList, ocrInfo, then the ocrResult array. A missing field
                // or malformed text throws JSONException, which sets status 3.
                JSONObject obj = new JSONObject(mJson.getString("mpRecognition"));
                obj = new JSONObject(obj.getString("ocrInfoList"));
                obj = new JSONObject(obj.getString("ocrInfo"));
                JSONArray arr = new JSONArray(obj.getString("ocrResult"));

                if (arr != null && arr.length() > 0) {
                    // The text is the JSON array written back out as a string, not the "#$"
                    // separated form. An empty array gives "" while status stays 0.
                    info.idInfoStr = arr.toString();
                } else {
                    info.idInfoStr = "";
                }

                info.status = 0;
            } catch (JSONException e) {
                e.printStackTrace();
                MPLog.e("Landevio",
                        "MPFaceSearchRVSPRemote executeAlgorithm  code=3, but parseJsonResult is fail");
                info.status = 3;
            }
        } else {
            MPLog.e("Landevio",
                    "MPFaceSearchRVSPRemote executeAlgorithm  code=-4,  generateMatchResult is null");
            // -4 marks a missing network result; both failure statuses leave idInfoStr null.
            info.status = -4;
        }
        return info;
    }

}
