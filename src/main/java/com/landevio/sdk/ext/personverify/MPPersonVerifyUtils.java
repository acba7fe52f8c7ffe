/*
 * Reads and writes string settings in one app-private SharedPreferences file, under the key
 * constants declared here. A missing key reads as an empty string. Saving commits synchronously
 * and returns whether the write succeeded.
 */
package com.landevio.sdk.ext.personverify;

import android.content.Context;
import android.content.SharedPreferences;

public class MPPersonVerifyUtils {
	

	private static final String MP_FACEALERT_PREFERENCE = "mp_rvsp";
	
	public static final String SP_KEY_APPTYPE = "AppType";
	public static final String SP_KEY_APIKEY = "apikey";
	public static final String SP_KEY_API = "api";	
	public static final String SP_KEY_IDCARDVERIFY = "IdCardVerify";
	public static final String SP_KEY_BANKCARDVERIFY = "BankCardVerify";
	public static final String SP_KEY_ANTI = "PersonVerifyAnti";
	/**
	 * Resolves to BankCardVerify_Phone.
	 */
	public static final String SP_KEY_PHONE = SP_KEY_BANKCARDVERIFY + "_" + "Phone";
	public static final String SP_KEY_ISSAVE = "PersonVerifyResultIsSave";
	
	public static String readSPBState(Context cntxt, String key) {
		// The file is opened by the same name on each call, so both methods share it.
		SharedPreferences syscfg = cntxt.getSharedPreferences(MP_FACEALERT_PREFERENCE, Context.MODE_PRIVATE);
		return syscfg.getString(key, "");
	}
	
	
	public static boolean saveSPBState(Context cntxt, String key, String value) {
		SharedPreferences syscfg = cntxt.getSharedPreferences(MP_FACEALERT_PREFERENCE, Context.MODE_PRIVATE);
		return syscfg.edit().putString(key, value).commit();
	}
	
}
