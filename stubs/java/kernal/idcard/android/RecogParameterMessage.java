/*
 * Stand-in for the vendor ID-document SDK's recognition request (kernal.idcard.android.RecogParameterMessage).
 * Only the fields ThirdPartyDrivingLicenceAlgorithm sets.
 */
package kernal.idcard.android;

/**
 * Plain public fields a caller fills in as one recognition request.
 */
public class RecogParameterMessage {
    public int nTypeLoadImageToMemory;
    public int nMainID;
    public int[] nSubID;
    public boolean GetSubID;
    public boolean GetVersionInfo;
    public String logo;
    public String userdata;
    public String sn;
    public String authfile;
    public boolean isSaveCut;
    public int triggertype;
    public String devcode;
    public boolean isOnlyClassIDCard;
    public byte[] nv21bytes;
    public int nv21_width;
    public int nv21_height;
    public String lpHeadFileName;
    public String lpFileName;
    public String cutSavePath;
    public boolean isCut;
}
