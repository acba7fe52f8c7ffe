package com.landevio.sdk.net;

/**
 * 服务器接口请求参数
 * 
 */
public class MPRequestParm {

    // 请求的接口类型
    public int type;

    // Api请求的服务器IP
    public String ip;

    // Api请求的服务端口
    public String port;

    // 人员信息
    public MPPerson person;

}
