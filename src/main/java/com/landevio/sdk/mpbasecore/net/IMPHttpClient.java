package com.landevio.sdk.mpbasecore.net;

import java.util.HashMap;

/**
 * Network request interface. sendRequest reads the keys "content_data" (String), "file_list"
 * (ArrayList of MPFile) and "byte_buffer".
 */
public interface IMPHttpClient {

    void setupConnection(String url, HashMap<String, String> extParamMap);

    MPNetParseResult sendRequest(HashMap<String, Object> requestMap);

    void closeConnection();
}
