/*
 * Carries face search input: image data as raw patches, a bitmap, a path or base64, plus features,
 * person and storage details, and search limits. The flags below are single bits that can be
 * combined.
 */
package com.landevio.sdk.mpfacesearch;

import android.graphics.Bitmap;

import com.landevio.sdk.mpbasecore.algorithm.MPImgMatchParam;

public class MPFaceSearchParam extends MPImgMatchParam {
    public int faceRect[];
	public int minFaceSize;
    public String cardType;

    // ---------- 图像相关参数 ------------|
    public int nPatch; // 图像个数，0表示使用数据方式的，1表示jpg或者png编码
    public byte[][] pPatch; // 当前帧（缓存）图像
    public int[] jpatchLengths; // 当前帧（缓存）图像数据长度
    public int format; // 图像格式
    public Bitmap bitmap; // 图象位图
    public byte[] faceData; // kimg 数据
    public int imgWidth; // 注册图片宽度
    public int imgHeight; // 注册图片高度
    public String imagePath; // 照片路径
    public byte[] feature1; // 特征
    public byte[] feature2; // 特征
    public Bitmap bitMap1; // 位图对比1
    public Bitmap bitMap2; // 位图对比2

    // --------提取特征------------//
    public String base64Img;
    public String personImage; // 人脸检索人脸图像
    /**
     * Threshold and topN are kept as text, while topK is numeric.
     */
    public String threshold; // 人脸检索阈值

    public String topN; // 人脸检索排行

    public String personName; // 人脸检索人员姓名
    public String personSex;// 人脸检索人员性别

    public String storageId; // 搜索到的用户单个ID列表

    // ----人脸检索放图片需要的参数入-------------//
    public String storageIds;
    public String cardNo;
    public String personPlace;
    public String personDesc;
    public String personNation;

    public byte[] pFeatOfProbe;
    public int topK; // 目标数

    /**
     * Defaults to 1 unless the caller changes it.
     */
    public int imageFormat = 1;
    /**
     * The values are 1, 2, 4, 8, 16, 32 and 256, so each sits on its own bit; for example
     * FLAG_FACE_DETECT | FLAG_FACE_SEARCH gives 24.
     */
    public static final int FLAG_FACE_DETECT = 1 << 3;
    public static final int FLAG_FACE_SEARCH = 1 << 4;
    public static final int FLAG_ADD_IMAGE = 1 << 2;
    public static final int FLAG_STORAGES = 1 << 5;
	/** 标志位：使用本地方法  检索 */
	public static final int FLAG_FACE_MATCH_LOCAL_GET_FACESEARCH = 1 << 8;
    public static final int FLAG_FACE_MATCH_LOCAL_GET_FEATURE = 1;
	/** 标志位：使用服务器或本地计算目标图和搜索图的相似度 */
	public final static int FLAG_FACE_MATCH_LOCAL_GET_SIMILARITY = 1 << 1;
}
