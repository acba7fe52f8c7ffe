package com.landevio.sdk.mplivedetect;

import android.content.Context;

import com.landevio.sdk.mpbasecore.algorithm.MPAbsAlgorithm;
import com.landevio.sdk.mpbasecore.util.MPLog;

/**
 * JNI binding of the action-liveness engine. The engine handle is the inherited mHandle; every
 * per-frame call goes to the engine that initAlgorithm created.
 */
public class MPLiveDetectAlgorithm extends MPAbsAlgorithm
{
	private static final String TAG = "MPLiveDetectAlgorithm";

	static
	{
		System.loadLibrary("MPLiveDetectJni");
	}

	public MPLiveDetectAlgorithm()
	{
	}

	@Override
	protected int authorityAlgorithm(String licensePath, Context context)
	{
		int authority = nativeAuthority(licensePath, context);
		if (authority != 0)
		{
			MPLog.e("Landevio", "MPLiveDetectAlgorithm initAlgorithm code=-4,  authority:" + authority);
		}
		return authority;
	}

	@Override
	protected long initAlgorithmEngine(String modelPath)
	{
		long handle = nativeCreate(modelPath);
		if (handle == 0)
		{
			MPLog.e("Landevio", "MPLiveDetectAlgorithm initAlgorithmEngine code=-5,  modelPath:" + modelPath);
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
	 * actions: the engine's action codes, -1 ends the list; results: how often each must pass;
	 * isOpt 1 makes the engine keep captured frames of this action for GetFaceCapture.
	 */
	public void setLDStrategy(int[] actions, int[] results, int isOpt)
	{
		nativeSetLDStrategy(mHandle, actions, results, isOpt);
	}

	/** Rough face box (left, top, width, height) the detected face must overlap by overlap. */
	public void SetFaceMark(int[] rect, float overlap)
	{
		nativeSetFaceMark(mHandle, rect, overlap);
	}

	public void SetFaceMinRatio(float minFace, float cutTopRatio, float cutLeftRatio)
	{
		nativeSetFaceMinRatio(mHandle, minFace, cutTopRatio, cutLeftRatio);
	}

	public void SetFaceCaptureParam(float faceSize, float blurSize, float pitchCycle, float pitchVel)
	{
		nativeSetFaceCaptureParam(mHandle, faceSize, blurSize, pitchCycle, pitchVel);
	}

	/**
	 * One frame. Returns 1 when the action passed, 2 when it was counted, -1 on failure, other
	 * values while it is in progress. faceRect (4) and actionCount (1) are filled by the engine;
	 * reserved is passed through (the wrapper gives null).
	 */
	public int liveDetectProcess(byte[] data, int width, int height, int type, int rotate, Object reserved, int[] faceRect, int[] actionCount)
	{
		return nativeLiveDetectProcess(mHandle, data, width, height, type, rotate, reserved, faceRect, actionCount);
	}

	/**
	 * Captured frame index of the passed priority action as packed B,G,R bytes, or null when there
	 * is none. imgInfo: width, height, face left, top, width, height.
	 */
	public byte[] GetFaceCapture(int index, int[] imgInfo)
	{
		return nativeGetFaceCapture(mHandle, index, imgInfo);
	}

	private static native int nativeAuthority(String licensePath, Object context);
	private static native long nativeCreate(String modelPath);
	private static native void nativeDestroy(long handle);
	private static native void nativeSetLDStrategy(long handle, int[] actions, int[] results, int isOpt);
	private static native void nativeSetFaceMark(long handle, int[] rect, float overlap);
	private static native void nativeSetFaceMinRatio(long handle, float minFace, float cutTopRatio, float cutLeftRatio);
	private static native void nativeSetFaceCaptureParam(long handle, float faceSize, float blurSize, float pitchCycle, float pitchVel);
	private static native int nativeLiveDetectProcess(long handle, byte[] data, int width, int height, int type, int rotate, Object reserved, int[] faceRect, int[] actionCount);
	private static native byte[] nativeGetFaceCapture(long handle, int index, int[] imgInfo);
}
