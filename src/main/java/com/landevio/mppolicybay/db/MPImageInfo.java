/*
 * Mirrors one row of the mp_image_info table field for field, with string codes for the dataType
 * and status columns.
 */
package com.landevio.mppolicybay.db;

public class MPImageInfo {

    /** 图片类型，1--理赔， 2--问诊 **/
    public static final String TYPE_POLICY = "1";
    public static final String TYPE_HOSPITAL_PROVE = "2";

    /** 图片类型，3--诊断证明， 4--医疗服务费清单 **/
    public static final String TYPE_HOSPITAL_MEDI = "3";
    public static final String TYPE_HOSPITAL_BILL = "4";

    /** 图片类型，5--银行卡图片 **/
    public static final String TYPE_BANKCARD = "5";

    /** 图片类型，6--人工电子签名 **/
    public static final String TYPE_SIGN = "6";

    /** 图片类型，7--身份证 **/
    public static final String TYPE_IDCARD = "7";

    /** 图片类型，8--FACE **/
    public static final String TYPE_FACE = "8";

    /**
     * These are codes for the status field. They reuse the digit strings 1 to 4 that the type
     * codes also use, so "2" means selected in status but a consultation image in dataType.
     */
    public static final String STATE_CREATE = "1";
    public static final String STATE_SELECTED = "2";
    public static final String STATE_DELETE = "3";
    public static final String STATE_UPLOAD = "4";



    /**
     * Stored in the Id TEXT column, which has no uniqueness constraint.
     */
    public String Id;  // 图片id
    public String filename;
    public String fullpath;
    public String dataType; // 图片类型  TYPE_POLICY
    public String flowId;
    public String createTime;
    public String imageDesp;
    public String status;
    public String ext1;
    public String ext2;
    public String ext3;
    public String ext4;
    public String ext5;
    public String ext6;
    public String ext7;
    public String ext8;

}
