package com.landevio.sdk.mplivedetect.algorithm;

import android.content.Context;

import com.landevio.sdk.mpbasecore.algorithm.MPAbsAlgorithm;
import com.landevio.sdk.mpbasecore.util.MPLog;

/**
 * JNI binding of the silent (no-action) liveness engine, which scores one face image.
 */
public class MPLiveSilentAlgorithm extends MPAbsAlgorithm
{
	static
	{
		System.loadLibrary("MPLiveSilentJni");
	}

	@Override
	protected int authorityAlgorithm(String licensePath, Context context)
	{
		int authority = nativeAuthority(licensePath, context);
		if (authority != 0)
		{
			MPLog.e("Landevio", "MPLiveSilentAlgorithm initAlgorithm code=-4,  authority:" + authority);
		}
		return authority;
	}

	@Override
	protected long initAlgorithmEngine(String modelPath)
	{
		long handle = nativeCreate(modelPath);
		if (handle == 0)
		{
			MPLog.e("Landevio", "MPLiveSilentAlgorithm initAlgorithmEngine code=-5,  modelPath:" + modelPath);
		}
		return handle;
	}

	@Override
	protected void releaseAlgorithmEngine(long handle)
	{
		if (handle != 0)
		{
			nativeDestroy(handle);
		}
	}

	/**
	 * imgInfo: width, height, pixel type, rotation, face left, top, width, height, dual-frame flag.
	 * Returns the score (lower is more live), negative when no face was scored.
	 */
	public float getLiveScore(byte[] data, int[] imgInfo)
	{
		return nativeGetLiveScore(mHandle, data, imgInfo);
	}

	private static native int nativeAuthority(String licensePath, Object context);
	private static native long nativeCreate(String modelPath);
	private static native void nativeDestroy(long handle);
	private static native float nativeGetLiveScore(long handle, byte[] data, int[] imgInfo);
}
