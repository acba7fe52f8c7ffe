package com.landevio.sdk.mpbasecore.algorithm;

import android.text.TextUtils;

import com.landevio.sdk.mpbasecore.net.MPFile;
import com.landevio.sdk.mpbasecore.net.MPHttpClient;
import com.landevio.sdk.mpbasecore.net.MPHttpConfig;
import com.landevio.sdk.mpbasecore.net.MPNetParseResult;
import com.landevio.sdk.mpbasecore.util.MPLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Base class of remote image recognition and comparison: one multipart request through MPHttpClient per doImageMatch, whose
 * text part, file parts and result the subclass builds.
 */
public abstract class MPAbsImgMatchRemote<P extends MPImgMatchParam, R extends MPAlgorithmResult> {
    private static final String TAG = "MPAbsImgMatchRemote";

    protected MPHttpConfig mConfig;
    private String mUrl;
    private HashMap<String, String> mHeaders;

    /**
     * @param headers extra request headers, may be null
     */
    public MPAbsImgMatchRemote(String url, MPHttpConfig config, HashMap<String, String> headers) {
        mUrl = url;
        mConfig = config;
        mHeaders = headers;
    }

    /**
     * Sends the request and hands the parsed reply, null when there was none, to
     * generateMatchResult.
     */
    public R doImageMatch(P param) {
        if (null == param) {
            MPLog.w(TAG, "doImageMatch->param is null");
            return null;
        }
        MPHttpClient client = new MPHttpClient(mConfig);
        client.setupConnection(mUrl, mHeaders);
        HashMap<String, Object> requestContent = new HashMap<String, Object>();
        requestContent.put("content_data", generateTextContent(param));
        requestContent.put("file_list", generateAttachedFileList(param));
        MPNetParseResult result = client.sendRequest(requestContent);
        client.closeConnection();
        return generateMatchResult(result);
    }

    /**
     * One form-data part per non-empty value, each starting with CRLF and the boundary.
     *
     * @return null when the map is empty
     */
    protected String generateContentByTextMap(HashMap<String, String> textMap) {
        if (null == textMap || textMap.size() == 0) {
            MPLog.w(TAG, "generateContentByTextMap->text map is empty");
            return null;
        }
        StringBuilder strBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : textMap.entrySet()) {
            if (TextUtils.isEmpty(entry.getValue())) {
                continue;
            }
            strBuilder.append("\r\n").append("--").append(mConfig.boundary).append("\r\n");
            strBuilder.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n");
            strBuilder.append(entry.getValue());
        }
        return strBuilder.toString();
    }

    protected abstract String generateTextContent(P param);

    protected abstract ArrayList<MPFile> generateAttachedFileList(P param);

    protected abstract R generateMatchResult(MPNetParseResult result);
}
