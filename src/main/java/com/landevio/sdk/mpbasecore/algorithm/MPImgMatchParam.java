package com.landevio.sdk.mpbasecore.algorithm;

import java.util.HashMap;

/**
 * Request parameters of image comparison and recognition: text fields sent as form fields, and up to two image files.
 * com.landevio.mprvspoperation.MPRVSPConnectionParam extends it with image lists.
 */
public class MPImgMatchParam extends MPAlgorithmParam {
    public HashMap<String, String> textMap;
    public String imagePath;
    public String secImagePath;
}
