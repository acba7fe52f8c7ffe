/*
 * Mutable settings read by MPAbsPersonVerifyActivity. startFlag takes STARTFLAG_AUTO or
 * STARTFLAG_STEP, and that activity overwrites activityQueue, name and idCardNum during a run.
 */
package com.landevio.sdk.ext.personverify;

import java.util.concurrent.LinkedBlockingQueue;

public class PersonVerifyInitParam {
	
	public int startFlag;
	public static int STARTFLAG_AUTO = 0x101;
	public static int STARTFLAG_STEP = 0x102;
	
	public int actionTimeout;
	public int actionCount;
	public int saveFlag;
	public String savePath;
	public int maxFrames;
	public int[] actionSequeue;
	public boolean bankCardFlag;
	public Class<?> guideActivity;
	public String name;
	public String idCardNum;
	public String phone;

	public LinkedBlockingQueue<Class<?>> activityQueue;
}
