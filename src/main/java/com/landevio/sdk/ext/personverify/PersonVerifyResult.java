/*
 * Serializable record of one verification run, filled field by field as steps return and then
 * handed to the listener. It holds image paths, the raw ID card and bank card strings, and the
 * face similarity score.
 */
package com.landevio.sdk.ext.personverify;

import java.io.Serializable;

public class PersonVerifyResult implements Serializable {
	
	private static final long serialVersionUID = 1445773276193524830L;
	public int status;
	
	public String pathIdCardFront;
	
	public String pathIdCardBack;
	
	public String pathIdCardFace;
	
	public String idCardResult;
	public String pathVideo;
	public String pathSignature;
	
	public String pathLiveOne;
	
	public String pathLiveTwo;
	
	public String pathLiveThree;
	
	public float faceMatchResult;
	
	public String pathBankCard;
	
	
	public String bankCardResult;
	public String pathFaceQual;
	
}
