/*
 * Stand-in for the vendor ID-document SDK's authorisation request (kernal.idcard.android.AuthParameterMessage).
 * Only the field ThirdPartyDrivingLicenceAlgorithm sets.
 */
package kernal.idcard.android;

public class AuthParameterMessage {
    public String devcode;
}
