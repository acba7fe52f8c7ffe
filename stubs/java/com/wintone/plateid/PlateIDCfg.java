/*
 * Stand-in for the type of the vendor licence-plate SDK's PlateRecognitionParameter.plateIDCfg
 * (rotation and region of interest). Only the fields ThirdPartyCarNumOcrAlgorithm sets.
 */
package com.wintone.plateid;

public class PlateIDCfg {
    public int bRotate;
    public int left;
    public int right;
    public int top;
    public int bottom;
}
