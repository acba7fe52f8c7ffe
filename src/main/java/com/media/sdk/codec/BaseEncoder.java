/*
 * Base for the codec wrappers. It holds the MediaCodec, a running flag that feedInput checks, and
 * whether the device runs Lollipop or later; start and stop bracket encoding.
 */
package com.media.sdk.codec;

import android.media.MediaCodec;
import android.os.Build;

import com.tg.sdk.codec.util.LogUtil;

public abstract class BaseEncoder {
	protected MediaCodec codec;

	protected boolean running = false;

	protected final boolean isLollipopOrLater;

	public BaseEncoder() {
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			isLollipopOrLater = true;
		} else {
			isLollipopOrLater = false;
		}
	}

	public MediaCodec getCodec() {
		return codec;
	}

	protected abstract void configure();

	/**
	 * 开启编码器
	 */
	public void start() {
		// stop sets codec to null, so the next start reconfigures and the encoder can be
		// restarted.
		if (null == codec) {
			configure();
		}

		codec.start();
		running = true;
	}

	/**
	 * 释放所有资源
	 */
	public void stop() {
		running = false;
		try {
			codec.stop();
			codec.release();
			codec = null;
			LogUtil.i("编码器释放");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
