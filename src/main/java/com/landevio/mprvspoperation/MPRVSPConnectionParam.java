package com.landevio.mprvspoperation;

import com.landevio.sdk.mpbasecore.algorithm.MPImgMatchParam;

import java.util.ArrayList;

/**
 * Request data; textMap (inherited with imagePath and secImagePath) also supplies the
 * responseType and serviceType switches.
 */
public class MPRVSPConnectionParam extends MPImgMatchParam {
    public ArrayList<String> imagePaths;
    public ArrayList<String> secImagePaths;
}
