/*
 * Collects face search output: status text, ranked match items, server result rows, storages, face
 * rectangles, an extracted feature and similarity scores. Fields stay unset until an engine fills
 * them.
 */
package com.landevio.sdk.mpfacesearch;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 类名: MPFaceSearchResult 描述: 人脸检索输出类，因每项内容不固定，赞数不能简写，后续字段仅作对人脸识别结果的拓展
 * 
 */
public class MPFaceSearchResult extends MPAlgorithmResult {
    /**
     * Serializable, so a single result row can be passed on as a whole.
     */
    public static class FaceSearchResultItem implements Serializable { // 人脸检索的返回结果内容项
        public String score;  // 相似度
        public String cardNo; // 证件号码
        public String image;  // 库照片
        public String personName; // 人脸检索人员名字
        public String personSex;
        public String personAge;
        public String cardType; // 人脸检索证件标识
        public String storageName;
        
    }
    
    public String msg;
    public String result;
    public String errorMsg;
    /**
     * Both lists are null until an engine assigns them.
     */
    public ArrayList<MPMatchNResultItem> resultItems;
    public ArrayList<FaceSearchResultItem> rowKeyList; // 人脸结果图片返回

    public HashMap<String, String> storages;
    public HashMap<String, ArrayList<JSONObject>> faceRects; // 服务器返回的人脸区域
    public byte[] feature; // 特征数据
    public int faceSearchResult; // 特征提取结果
    public float similarity;
    
    public int[] targetIndex; // 人脸检索结果集序号
    public String serverResponseCode; // 返回码
    public float[] targetSimilarity; // 各个人脸相似度
    public int[] faceLength; // 返回人脸矩形坐标长度

    /**
     * Similarity is a float here, while FaceSearchResultItem keeps its score as text.
     */
    public static class MPMatchNResultItem {
        public String imgId; // 用户ID
        public String idNumber; // 用户身份证号码
        public String name; // 用户名字
        public String imgPath; // 照片路径
        public float similarity; // 相似度
    }
}
