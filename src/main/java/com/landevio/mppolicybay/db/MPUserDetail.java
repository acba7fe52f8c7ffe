/*
 * Holds the columns of the mp_user_detail table, plus a psw field that has no matching column in
 * that table.
 */
package com.landevio.mppolicybay.db;

public class MPUserDetail {
    public static final String STATUS_OK = "1";
    public static final String STATUS_FAIL = "0";

    public String psw; // 用户密码

    public String reqUserId;    // 用户ID
    public String nickName; // 用户昵称
    public String realName; // 真实姓名
    public String idcardNum; // 身份证号
    public String phone; // 手机号码
    public String email; // 用户邮箱
    public String avatar; // 用户头像

    // 校验标志   1--已校验，  0--未校验
    public String idVerifyFlag = STATUS_FAIL;
    /**
     * All four flags start as STATUS_FAIL, so a newly built object reads as unverified until a
     * caller sets them.
     */
    public String bankcardVerifyFlag = STATUS_FAIL;
    public String liveVerifyFlag = STATUS_FAIL;
    public String faceVerifyFlag = STATUS_FAIL;

    public String companyPolicy;
    public String typePolicy;
    public String cityPolicy;

    // 其他验证信息
    public String sex;
    /**
     * These paths are stored as plain text in the matching TEXT columns.
     */
    public String pathIdFront;
    public String pathIdBack;
    public String pathIdFace;
    public String pathIdBank;

    public String ext1;
    public String ext2;
    public String ext3;

}
