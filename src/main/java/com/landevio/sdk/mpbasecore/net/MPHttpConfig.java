package com.landevio.sdk.mpbasecore.net;

/**
 * 网络请求配置
 */
public class MPHttpConfig {
    /** 0 parses the reply as JSON, any other value as XML */
    public int parseType;
    /** connect and read timeout, in ms */
    public int timeOut;
    public boolean keepAlive;
    /** multipart boundary; Content-Type is sent only when it is set */
    public String boundary;
    public String contentType;
    /** sent as the User-Agent header when non-empty */
    public String userAgent;
    /** when set, the Content-Type of every file part */
    public String fileContentType;
    /** read buffer size for the reply, in bytes */
    public int cacheSize;
    /** 0 GET, any other value POST; POST unless a config asks for GET */
    public int requestType = 1;
    public int retryTimes;
}
