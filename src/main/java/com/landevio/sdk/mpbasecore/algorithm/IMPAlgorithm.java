/*
 * Declares the contract shared by every algorithm module, together with its constants. Type ids 1
 * to 12 pick a module, flags configure it, and the INIT_ALGORITHM_* values report initialization
 * status. The flags are distinct bits (1, 2, 4, 8, 16, 32), so they can be combined with OR:
 * FLAG_ALG_LOCAL | FLAG_ALG_MATCH_ONE is 5. MPAlgorithmFactory maps each type id to a class that
 * implements the three methods below.
 */
package com.landevio.sdk.mpbasecore.algorithm;

/**
 * 每个算法库的接口定义
 *
 */
public interface IMPAlgorithm {
    /**
     * 活体检测
     */
    int ALGORITHM_TYPE_LIVE_DETECT = 1;
    /**
     * 人脸质量检测
     */
    int ALGORITHM_TYPE_FACE_QUALITY_DETECT = 2;
    /**
     * 人脸搜索
     */
    int ALGORITHM_TYPE_FACE_SEARCH = 3;
    /**
     * 银行卡检测
     */
    int ALGORITHM_TYPE_BANK_CARD_DETECT = 4;
    /**
     * 身份证质量检测
     */
    int ALGORITHM_TYPE_ID_CARD_QUALITY_DETECT = 5;
    /**
     * 身份证OCR
     */
    int ALGORITHM_TYPE_ID_CARD_OCR = 6;
    /**
     * 人民币检测
     */
    int ALGORITHM_TYPE_RMB_DETECT = 7;
    /**
     * VIN码检测
     */
    int ALGORITHM_TYPE_VIN_DETECT = 8;
    /**
     * 车牌识别
     */
    int ALGORITHM_TYPE_CAR_NUM_OCR = 9;
    /**
     * 行驶证OCR
     */
    int ALGORITHM_TYPE_DRIVING_LICENCE_OCR = 10;
    /**
     * 文档质量检测
     */
    int ALGORITHM_TYPE_DOCUMENT_QUAL = 11;
    /**
     * 多人脸检测
     */
    int ALGORITHM_TYPE_MULTI_FACE_DETECT = 12;

    /**
     * 算法标识位 - 本地比对
     */
    int FLAG_ALG_LOCAL = 1;

    /**
     * 算法标识位 - 线上比对
     */
    int FLAG_ALG_REMOTE = 2;

    /**
     * 算法标识位 - 1:1比对
     */
    int FLAG_ALG_MATCH_ONE = 4;

    /**
     * 算法标识位 - 1:N比对
     */
    int FLAG_ALG_MATCH_N = 8;

    /**
     * 保存图片标识位（选择性保存算法过程中抓取的图片）
     */
    int FLAG_SAVE_IMG = 16;
    /**
     * 算法标识位 - 手动检测模式
     */
    int FLAG_MANUL_DETECT_MODE = 32;

    /**
     * 初始化成功
     */
    int INIT_ALGORITHM_SUCCESS = 0;

    /**
     * 初始化参数错误
     */
    int INIT_ALGORITHM_ERROR_PARAM = -1;

    /**
     * 初始化授权文件路径错误
     */
    int INIT_ALGORITHM_ERROR_LISENSE_PATH = -2;

    /**
     * 初始化model文件路径错误
     */
    int INIT_ALGORITHM_ERROR_MODEL_PATH = -3;

    /**
     * 授权错误
     */
    int INIT_ALGORITHM_ERROR_AUTHORITY = -4;

    /**
     * 初始化引擎错误
     */
    int INIT_ALGORITHM_ERROR_ENGINE = -5;

    /**
     * Returns an int status. The constants above define 0 as success, and -1 through -5 as
     * parameter, license path, model path, authority and engine errors.
     */
    int initAlgorithm(IMPAlgorithmListener listener);

    int releaseAlgorithm();

    /**
     * Runs the module on one parameter object and hands back a result object.
     */
    MPAlgorithmResult executeAlgorithm(MPAlgorithmParam param);
}
