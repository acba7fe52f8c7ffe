/*
 * Persists the server ip, port and person-library name as strings in the private SharedPreferences
 * file multiface, one key each. Each read falls back to the matching MPOperateTools default when
 * nothing has been saved, and each save overwrites the previous value.
 */
package com.landevio.sdk.net;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 将配置信息从SharedPreferences存储和读取
 * 
 */
public class MPPreferences {
	private final static String SP_KEY_IP = "sp_key_ip";
	private final static String SP_KEY_PORT = "sp_key_port";
	private final static String SP_KEY_LIB_NAME = "sp_key_lib_name";
	private final static String SYSCFG_PREFS = "multiface";
	


	// 读取服务端IP地址
	public static  String readServerIp(Context cntxt) {
		SharedPreferences syscfg = cntxt.getSharedPreferences(SYSCFG_PREFS, 0);
		// Mode 0 is MODE_PRIVATE, and every call opens the same named file, so reads see earlier
		// saves.
		return syscfg.getString(SP_KEY_IP,MPOperateTools.DEFAULE_SERVER_IP);
	}

	// 保存服务端IP地址
	public static  void saveServerIp(Context cntxt, String ip) {
		SharedPreferences syscfg = cntxt.getSharedPreferences(SYSCFG_PREFS, 0);
		// commit writes before it returns, so a read straight after sees the new value; its
		// boolean result is not checked.
		syscfg.edit().putString(SP_KEY_IP, ip).commit();
	}

	// 读取服务端Port地址
	public static  String readServerPort(Context cntxt) {
		SharedPreferences syscfg = cntxt.getSharedPreferences(SYSCFG_PREFS, 0);
		return syscfg.getString(SP_KEY_PORT, MPOperateTools.DEFAULE_SERVER_PORT);
	}

	// 保存服务端Port地址
	public static  void saveServerPort(Context cntxt, String port) {
		SharedPreferences syscfg = cntxt.getSharedPreferences(SYSCFG_PREFS, 0);
		syscfg.edit().putString(SP_KEY_PORT, port).commit();
	}
	
	// 读取人员库名称
	public static  String readLibName(Context cntxt) {
		SharedPreferences syscfg = cntxt.getSharedPreferences(SYSCFG_PREFS, 0);
		return syscfg.getString(SP_KEY_LIB_NAME, MPOperateTools.DEFAULE_LIB_NAME);
	}

	// 保存人员库名称
	public static  void saveLibName(Context cntxt, String libName) {
		SharedPreferences syscfg = cntxt.getSharedPreferences(SYSCFG_PREFS, 0);
		syscfg.edit().putString(SP_KEY_LIB_NAME, libName).commit();
	}
		
}
