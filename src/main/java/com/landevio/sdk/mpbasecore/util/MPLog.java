/*
 * Thin wrappers over android.util.Log that log every message under one shared SDK tag, with the
 * caller's tag and an arrow placed before the message text.
 */
package com.landevio.sdk.mpbasecore.util;

import android.util.Log;

public class MPLog {
	public static final boolean DEBUG = true;
	private static final String SDK_TAG = "LandeVio";

	public static void d(String tag, String msg)
	{
		Log.d(SDK_TAG, tag + "->" + msg);
	}

	public static void i(String tag, String msg)
	{
		Log.i(SDK_TAG, tag + "->" + msg);
	}
	
	public static void w(String tag, String msg)
	{
		Log.w(SDK_TAG, tag + "->" + msg);
	}

	public static void e(String tag, String msg)
	{
		Log.e(SDK_TAG, tag + "->" + msg);
	}
}
