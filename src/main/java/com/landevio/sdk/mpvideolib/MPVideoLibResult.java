/*
 * Carries the recorder's return code: 0 on success, or -1 when a call comes in the wrong state.
 */
package com.landevio.sdk.mpvideolib;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;

public class MPVideoLibResult extends MPAlgorithmResult {

    public int resultVideo;

}
