/*
 * Plain holder for one person's ID card details, face and fingerprint match data, file paths and
 * flags; every field is public and the class has no behavior. The provider fills it from a cursor
 * row by fixed column index, from either the person library table or the verification record
 * table, so which fields are set depends on which table was read. addPerson reads it to build a
 * new library row.
 */
package com.landevio.sdk.mpfacesearch.db;

import android.graphics.Bitmap;

/**
 * 功能 ：保存面试验证信息
 */
public class MPPersonInfo {
	/**
	 * Filled from the U_ID column as text; rows added by addPerson carry the lowest free number
	 * from 1 to 500.
	 */
	public String uID;							/* 人员编ID                                             */
	public String name;                         /* 姓名                                                 */
	public String sex;                          /* 性别                                                 */
	public String nation;                       /* 民族                                                 */
	public String birthday;                     /* 出生日期                                             */
	public String address;                      /* 地址                                                 */
	public String number;                       /* 身份证号码                                           */
	public String office;                       /* 签发机关                                             */
	public String validity;                     /* 有效期限                                             */
	public String faceScore;                    /* 面试比对分数                                       */
	public String faceResult;                   /* 面试比对结果 1 ：成功 0 ：失败                                       */
	public String cardImagePath;         /* 身份证照片存放路径                                   */
	public String faceImagePath;           /* 面试照片存放路径                                     */
	/**
	 * This field, the two local fingerprint paths and the finger score and result are only set
	 * when a verification record row is read, because the library table has none of those columns.
	 */
	public String faceLocPath;              /* 面试本地录入照片存放路径                             */
	public String fingerLocaleImgPath;      /* 本地采集的srig指纹图像存放路径                             */
	public String fingerLocaleFptPath;      /* 本地采集的srig指纹特征存放路径                             */
	public String fingerID;     /* 指纹数据ID                                           */
	public String fingerLibImgPath;         /* 指纹图像在库中存放路径
	*/
	public String fingerLibfptPath;         /* 指纹特征在库中存放路径                               */
	public String fingerScore;              /* 指纹本地采集比对分数                                 */
	public String fingerResult;             /* 指纹比对结果1：成功，0：失败                                    */
	public String loction;                  /* 经纬度信息                                           */
	public String faceCompareTime;          /*人脸录入时间                                          */
	public String fingerCompareTime;        /*存储指纹比对时间    */
	public String upflg;                    /* 上传标志 0：表示 未上传，1：表示已上传                           */
	public String phoneNum;                 /* 手机号                                               */
	public String faceFeature;              /* 面部特征
	*/
	public String fingerFeature;            /* 指纹特征                                             */
	public String deleteflg;                /* 删除标志 0 ：表示未删除，1 ：表示已删除                          */
	/**
	 * The provider never writes the bitmaps to either table or reads them back, so they exist only
	 * in memory.
	 */
	public Bitmap headPhoto;
	public Bitmap fingerPhoto;
	/**
	 * addPerson Base64-encodes this array into FACE_FEATURE; reading the row back puts that Base64
	 * text in faceFeature rather than refilling this array.
	 */
	public byte[] faceFeatureByte;          /*  面部特征数组                                         */
	public String fingerFeatureByte;        /* 指纹特征数组  */
	public int[]realFaceRect;	/*脸框坐标信息    */
}
