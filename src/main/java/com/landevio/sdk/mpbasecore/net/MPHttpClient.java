/*
 * Sends one HTTP request per set-up connection through HttpURLConnection, then parses a successful
 * reply into an MPNetParseResult. The request body holds optional text content and file parts
 * separated by a multipart boundary. Settings come from an MPHttpConfig given at construction,
 * which also picks a JSON parser when parseType is 0 and an XML parser otherwise. Callers must run
 * setupConnection before sendRequest, because both share mConnection. sendRequest returns null
 * while mConnection is null, whether it was never set, was cleared by closeConnection or was
 * dropped after a setup failure. UTF-8 is used for the Charset header, the text content and the
 * closing delimiter.
 */
package com.landevio.sdk.mpbasecore.net;

import android.text.TextUtils;

import com.landevio.sdk.mpbasecore.util.MPLog;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class MPHttpClient implements IMPHttpClient {
    private static final String TAG = "MPHttpClient";
    private HttpURLConnection mConnection;
    private IMPNetResponseParser mParser;
    private MPHttpConfig mConfig;
    /**
     * Number of bytes copied per read when streaming a file into the request body.
     */
    private static final int FILE_READ_CACHE_SIZE = 4096;

    public MPHttpClient(MPHttpConfig config) {
        mConfig = config;
        // parseType is read only here, so changing it on the config later does not switch the
        // parser.
        if (mConfig.parseType == 0) {
            // 若是json类型，创建json的解析类
            mParser = new MPJsonParser(getEncodeSet());
        } else {
            // 创建xml解析类
            mParser = new MPXmlParser(getEncodeSet());
        }
    }

    @Override
    public void closeConnection() {
        // Only drops the reference; the next sendRequest returns null until setupConnection runs
        // again.
        mConnection = null;
    }

    @Override
    public void setupConnection(String urlString, HashMap<String, String> extParamMap) {
        try {
            // 创建URL
            URL url = new URL(urlString);
            // openConnection does not contact the server yet, so headers can still be set until
            // sendRequest asks for the output stream.
            mConnection = (HttpURLConnection) url.openConnection();
            // 决定该链接的请求方式为post或者get
            mConnection.setRequestMethod(getRequestMethod());
            // 设置该链接的连接超时时间
            mConnection.setConnectTimeout(mConfig.timeOut);
            // The same timeOut value, in milliseconds, bounds both connecting and each read.
            mConnection.setReadTimeout(mConfig.timeOut);
            // 设置客户端是否发送数据
            mConnection.setDoOutput(true);
            // 设置客户端是否接收服务端的数据
            mConnection.setDoInput(true);
            // 设置字符编码
            mConnection.setRequestProperty("Charset", getEncodeSet());

            if (mConfig.keepAlive) {
                // 保持连接通道，避免再次握手
                mConnection.setRequestProperty("Connection", "Keep-Alive");
            }

            // Content-Type is set only when a boundary is configured: contentType
            // "multipart/form-data" with boundary "xyz" gives "multipart/form-data; boundary=xyz".
            if (!TextUtils.isEmpty(mConfig.boundary)) {
                // 设置Content-Type以及分界线：boundary
                mConnection.setRequestProperty("Content-Type", mConfig.contentType + "; " + "boundary=" + mConfig.boundary);
            }

            if (!TextUtils.isEmpty(mConfig.userAgent)) {
                mConnection.setRequestProperty("User-Agent", mConfig.userAgent);
            }

            // Extra headers are applied last, so a key such as User-Agent in extParamMap replaces
            // the value set above.
            setCustomProperties(extParamMap);
        } catch (IOException e) {
            // Setup failures are logged and clear the connection; they never reach the caller.
            MPLog.d(TAG, "setupConnection->e:" + e);
            mConnection = null;
        }
    }

    private void setCustomProperties(HashMap<String, String> extParamMap) {
        if (null != extParamMap && extParamMap.size() > 0) {

            Set<String> keySet = extParamMap.keySet();
            for (String key : keySet) {
                mConnection.setRequestProperty(key, extParamMap.get(key));
            }
        }
    }

    @Override
    public MPNetParseResult sendRequest(HashMap<String, Object> requestMap) {
        MPNetParseResult parseResult = null;

        // Returns null without throwing when setupConnection failed or was never called.
        if (mConnection == null) {
            MPLog.w(TAG, "mConnection == null");
            return parseResult;
        }

        // A null or empty map also yields null, and no bytes are sent.
        if (null == requestMap || requestMap.size() == 0) {
            MPLog.w(TAG, "sendRequest->param map is invalid");
            return parseResult;
        }

        OutputStream output = null;
        try {
            // 输出
            output = mConnection.getOutputStream();
            // When both content_data (a String) and file_list (an ArrayList of MPFile) are
            // present, the text is written before the files.
            if (requestMap.containsKey("content_data")) {
                String textContent = (String) requestMap.get("content_data");
                sendTextContent(output, textContent);
            }

            if (requestMap.containsKey("file_list")) {
                // 放入文件
                ArrayList<MPFile> filelistArrayList = (ArrayList<MPFile>) requestMap.get("file_list");
                sendFileList(output, filelistArrayList);
            }

            if (requestMap.containsKey("byte_buffer")) {
                // TODO 暂不支持byte buffer的发送
                ArrayList<MPFile> filelistArrayList = (ArrayList<MPFile>) requestMap.get("file_list");
                sendByteBuffer(output, filelistArrayList);
            }

            // 文件结束尾部数据
            byte[] end_data = ("\r\n--" + mConfig.boundary + "--\r\n").getBytes(getEncodeSet());
            // The closing delimiter is written after whatever parts were sent, even when neither
            // content key was present.
            output.write(end_data);
            output.flush();
        } catch (IOException e) {
            MPLog.e(TAG, "sendRequest->IOException:" + e);
            // A write failure returns null before the response is read; the finally block still
            // closes the stream.
            return parseResult;
        } finally {
            // 释放资源
            if (null != output) {
                try {
                    output.close();
                } catch (IOException e) {
                    MPLog.e(TAG, "sendRequest->close output stream IOException:" + e);
                }
            }
        }

        // The response is read only after the output stream is closed, which completes the request
        // body.
        return parseResponse();
    }

    private void sendByteBuffer(OutputStream output, ArrayList<MPFile> filelistArrayList) {
        // TODO 不支持byte buffer发送
    }

    private void writeEndData(OutputStream output) throws IOException {
        String endText = "\r\n--" + mConfig.boundary + "--\r\n";
        output.write(endText.getBytes(getEncodeSet()));
    }

    private void sendFileList(OutputStream output, ArrayList<MPFile> filelistArrayList) throws IOException {
        if (null == filelistArrayList) {
            MPLog.i(TAG, "sendFileList ->arrayList is empty");
            return;
        }

        // Each file becomes one part: CRLF, then --boundary, a Content-Disposition line naming the
        // form field by getAliaName and the file by getName, a Content-Type line, a blank line,
        // and finally the raw file bytes.
        for (MPFile file : filelistArrayList) {
            String FileName = file.getName();
            StringBuffer strBuf = new StringBuffer();
            strBuf.append("\r\n").append("--").append(mConfig.boundary).append("\r\n");
            strBuf.append("Content-Disposition: form-data; name=\"" + file.getAliaName() + "\"; filename=\""
                    + FileName + "\"" + "\r\n");
            strBuf.append("Content-Type:" + getFileContentType(FileName) + "\r\n\r\n");
            // 写入
            output.write(strBuf.toString().getBytes());
            // 文件输入到输出
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                int bytes = 0;
                byte[] bufferOut = new byte[FILE_READ_CACHE_SIZE];
                while ((bytes = in.read(bufferOut)) != -1) {
                    output.write(bufferOut, 0, bytes);
                }
            } finally {
                // Closing in finally releases the file handle even when a read or write throws;
                // the IOException still propagates to sendRequest.
                in.close();
            }
        }
    }

    /**
     * A configured fileContentType applies to every file. Otherwise the suffix check is
     * case-sensitive, so "a.png" gives image/png, while "a.PNG" or "a.jpeg" fall back to
     * application/octet-stream.
     */
    private String getFileContentType(String fileName) {
        String fileType;
        if (!TextUtils.isEmpty(mConfig.fileContentType)) {
            fileType = mConfig.fileContentType;
        } else if (fileName.endsWith(".png")) {
            fileType = "image/png";
        } else if (fileName.endsWith(".bmp")) {
            fileType = "image/bmp";
        } else if (fileName.endsWith(".jpg")) {
            fileType = "image/jpeg";
        } else {
            fileType = "application/octet-stream";
        }

        return fileType;
    }

    private MPNetParseResult parseResponse() {
        MPNetParseResult parseResult = null;
        //读取返回的数据
        MPNetResponse result = null;
        try {
            int code = mConnection.getResponseCode();
            MPLog.i("http", "http code=" + code);
            // Only status 200 is parsed; any other code, such as 201 or 404, leaves the result
            // null.
            if (code == 200) {
                result = new MPNetResponse(mConnection.getInputStream(), mConfig.cacheSize);
                parseResult = mParser.parseResponse(result);
            }
        } catch (IOException e) {
            //it will goto finally
            MPLog.e(TAG, "parseResponse->IOException:" + e);
        } finally {
            if (null != result) {
                // Release runs in finally, so it happens whether parsing succeeds or an
                // IOException is thrown.
                result.release();//需要释放资源
            }
        }

        return parseResult;
    }

    private void sendTextContent(OutputStream outputStream, String textContent) throws IOException {
        // Empty text writes nothing, so the body then begins with the first file part or the
        // closing delimiter.
        if (TextUtils.isEmpty(textContent)) {
            MPLog.w(TAG, "sendTextContent->text content is empty");
            return;
        }

        outputStream.write(textContent.getBytes(getEncodeSet()));
    }

    private String getRequestMethod() {
        // requestType 0 selects GET; any other value, including negatives, selects POST.
        return mConfig.requestType == 0 ? "GET" : "POST";
    }

    private String getEncodeSet() {
        return "UTF-8";
    }

}
