/*
 * Stand-in for the vendor ID-document SDK's recognition result (kernal.idcard.android.ResultMessage).
 * Only the fields ThirdPartyDrivingLicenceAlgorithm reads.
 */
package kernal.idcard.android;

public class ResultMessage {
    public int ReturnAuthority;
    public int ReturnInitIDCard;
    public int ReturnLoadImageToMemory;
    public int ReturnRecogIDCard;
    public String[] GetFieldName;
    public String[] GetRecogResult;
}
