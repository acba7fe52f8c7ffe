package com.landevio.mppolicybay.db;

/**
 * 登录注册时，填写简单用户信息
 */

public class MPUserInfo {

    /**
     * These fields match the mp_user columns U_ID, USER_NAME, PASS_WORD and the two BLOBs.
     */
    public String uid;  // userId
    public String userName; // 用户名
    public String psw;       // 密码

    public byte[] libFaceImg;  // 人脸识别时使用
    public byte[] libFaceFeature;

}
