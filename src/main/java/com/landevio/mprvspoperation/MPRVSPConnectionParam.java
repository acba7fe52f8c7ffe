package com.landevio.mprvspoperation;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Request data; textMap also supplies the responseType and serviceType switches.
 */
public class MPRVSPConnectionParam {
    public ArrayList<String> imagePaths;
    public ArrayList<String> secImagePaths;
    public String imagePath;
    public String secImagePath;
    public HashMap<String, String> textMap;
}
