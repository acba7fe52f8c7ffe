/*
 * Stand-in for the vendor licence-plate SDK's recognition settings (com.wintone.plateid.PlateCfgParameter).
 * Only the fields ThirdPartyCarNumOcrAlgorithm sets.
 */
package com.wintone.plateid;

public class PlateCfgParameter {
    public int armpolice;
    public int armpolice2;
    public int embassy;
    public int individual;
    public int nOCR_Th;
    public int nPlateLocate_Th;
    public int onlylocation;
    public int tworowyellow;
    public int tworowarmy;
    public int onlytworowyellow;
    public int tractor;
    public int bIsNight;
    public String szProvince;
}
