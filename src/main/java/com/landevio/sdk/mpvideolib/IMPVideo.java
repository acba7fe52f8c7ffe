/*
 * Callbacks that a video backend implements for setup, release, start, stop and pushing frames.
 */
package com.landevio.sdk.mpvideolib;

public interface IMPVideo {

    int onVideoLibInit(MPVideoLibInitParam initParam);

    int onVideoLibRelease();

    MPVideoLibResult onVideoPush(MPVideoLibParam param);

    int onVideoStart(MPVideoLibParam videoLibParam);

    int onVideoStop();
}
