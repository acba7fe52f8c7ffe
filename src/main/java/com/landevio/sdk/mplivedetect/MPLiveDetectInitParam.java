package com.landevio.sdk.mplivedetect;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;

import java.util.Queue;

/**
 * Live-detect init parameters. flag bits: 0x10 save the priority pictures, 0x40 silent mode,
 * 0x80 silent check inside the action mode, 0x100 (with 0x40) silent liveness judged by the server.
 */
public class MPLiveDetectInitParam extends MPAlgorithmInitParam
{
	public boolean debug;
	public String debugSaveFile;
	public String savePicPath;
	public String savePicName;
	public String waterText;
	public Queue<MPLiveAction> liveActions;
}
