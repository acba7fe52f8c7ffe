package com.landevio.sdk.mpbasecore.data;

/**
 * One cached algorithm result (a row of MPDataProvider).
 */
public class MPDataInfo {
    public String uid;
    /** e.g. "action_live", "face_qual", "face_1v1", "id_card_ocr", "id_card_qua" */
    public String algType;
    public String resultCode;
    public String detectResult;
    public String recogResult;
    public String captureTime;
    /** images, encrypted with MPAESUtils */
    public byte[] imgData1;
    public byte[] imgData2;
}
