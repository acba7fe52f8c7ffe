package com.landevio.sdk.mpfacequalitydetect;

import android.content.Context;

import com.landevio.sdk.mpbasecore.algorithm.MPAbsAlgorithm;
import com.landevio.sdk.mpbasecore.util.MPLog;

/**
 * JNI binding of the face-quality engine. The engine handle is the inherited mHandle.
 */
public class MPFaceQualDetectAlgorithm extends MPAbsAlgorithm
{
	static
	{
		System.loadLibrary("MPFaceQualityJni");
	}

	@Override
	protected int authorityAlgorithm(String licensePath, Context context)
	{
		int authority = nativeAuthority(licensePath, context);
		if (authority != 0)
		{
			MPLog.e("Landevio", "MPFaceQualDetectAlgorithm initAlgorithm code=-4,  authority:" + authority);
		}
		return authority;
	}

	@Override
	protected long initAlgorithmEngine(String modelPath)
	{
		long handle = nativeCreate(modelPath);
		if (handle == 0)
		{
			MPLog.e("Landevio", "MPFaceQualDetectAlgorithm initAlgorithmEngine code=-5,  modelPath:" + modelPath);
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
	 * imgInfo: width, height, pixel type, rotation, flag. Returns the quality code and fills
	 * faceRect (left, top, width, height).
	 */
	public int doFaceQualDetect(byte[] data, int[] imgInfo, int[] faceRect)
	{
		return nativeFaceQualDetect(mHandle, data, imgInfo, faceRect);
	}

	private static native int nativeAuthority(String licensePath, Object context);
	private static native long nativeCreate(String modelPath);
	private static native void nativeDestroy(long handle);
	private static native int nativeFaceQualDetect(long handle, byte[] data, int[] imgInfo, int[] faceRect);
}
