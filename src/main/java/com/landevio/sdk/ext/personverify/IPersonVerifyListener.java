/*
 * Callback that receives the gathered PersonVerifyResult when a verification run ends.
 */
package com.landevio.sdk.ext.personverify;

public interface IPersonVerifyListener {
	
	void onVerifyFinished(PersonVerifyResult personverifyresult);
	
}
