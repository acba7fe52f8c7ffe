/*
 * Stand-in for the vendor licence-plate SDK's per-frame parameter (com.wintone.plateid.PlateRecognitionParameter).
 * Only the fields ThirdPartyCarNumOcrAlgorithm sets; plateIDCfg exists from construction, since the
 * caller writes into it directly.
 */
package com.wintone.plateid;

public class PlateRecognitionParameter {
    public int height;
    public int width;
    public byte[] picByte;
    public String devCode;
    public PlateIDCfg plateIDCfg = new PlateIDCfg();
}
