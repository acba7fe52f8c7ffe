/*
 * Holds the settings read when recording starts: output folder and file name, frame size, rotation
 * code, colour flag, and the text watermark's position and prefix.
 */
package com.landevio.sdk.mpvideolib;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;

public class MPVideoLibInitParam extends MPAlgorithmInitParam {
    //config video param
    public static final int VIDEO_PARAM_352X288 = 0;
    public static final int VIDEO_PARAM_640X480 = 1;
    public static final int VIDEO_PARAM_1280X720 = 2;
    public static final int VIDEO_PARAM_1920X1080 = 3;

    public String videoStorePath;
    public String videoName;

    public int videoWidth;
    public int videoHeight;

    public int rotation ;
    public int colorful ;

    public String watermark;

    public int textMarkX ;
    public int textMarkY ; //text watermark x,y
    public String textwater;

    /**
     * The defaults give a 352x288 colour recording with rotation code 1, which maps to 90 degrees,
     * and put the text watermark at 0,0.
     */
    public MPVideoLibInitParam() {
        videoWidth = 352;
        videoHeight = 288;

        rotation = 1;
        colorful = 1;

        textMarkX = 0;
        textMarkY = 0;

    }

}
