/*
 * Adapts MPFFMpegLib to the IMPVideo callbacks and dispatches one operation code to them.
 * executeAlgorithm picks start, stop or push from param.operation, and initAlgorithm and
 * releaseAlgorithm map to init and stop.
 */
package com.landevio.sdk.mpvideolib;

public class MPFFMpegLibWrapper implements IMPVideo {

    private MPFFMpegLib mMPFFMpegLib = new MPFFMpegLib();

    /**
     * An unknown operation returns a fresh result whose resultVideo stays 0; push replaces the
     * result with the one onVideoPush builds.
     */
    public MPVideoLibResult executeAlgorithm(MPVideoLibParam param) {
        MPVideoLibResult result = new MPVideoLibResult();

        switch (param.operation) {
            case MPVideoLibParam.OPERATION_VIDEO_START:
                result.resultVideo = onVideoStart(param);
                break;
            case MPVideoLibParam.OPERATION_VIDEO_STOP:
                result.resultVideo = onVideoStop();
                break;
            case MPVideoLibParam.OPERATION_VIDEO_PUSH:
                result = onVideoPush(param);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * The return value of init is discarded, so this always reports 0.
     */
    public int initAlgorithm(MPVideoLibInitParam initParam) {
        onVideoLibInit(initParam);

        return 0;
    }

    public int releaseAlgorithm() {
        return onVideoLibRelease();
    }


    @Override
    public int onVideoLibInit(MPVideoLibInitParam initParam) {
        mMPFFMpegLib.init(initParam);
        return 0;
    }

    @Override
    public int onVideoLibRelease() {
        mMPFFMpegLib.stop();
        return 0;
    }

    @Override
    public int onVideoStart(MPVideoLibParam videoLibParam) {
        return mMPFFMpegLib.start();
    }

    @Override
    public int onVideoStop() {
        return mMPFFMpegLib.stop();
    }

    @Override
    public MPVideoLibResult onVideoPush(MPVideoLibParam param) {

        MPVideoLibResult result = new MPVideoLibResult();
        // textTimeWater must not be null, since isEmpty is called on it; an empty string leaves
        // the watermark text unchanged.
        if (!param.textTimeWater.isEmpty()) {
            mMPFFMpegLib.addTimeWater(param.textTimeWater);
        }

        result.resultVideo = mMPFFMpegLib.push(param.srcData);

        return result;
    }
}
