/*
 * Records an MP4 file from pushed frame bytes plus live microphone audio, with TGCodecApi as the
 * encoder. init only stores the parameters. start builds the encoder config from them, creates the
 * output folder, opens the file and starts AudioRecordUtil on the same encoder. push hands frames
 * to the encoder, and stop ends both the encoder and the recorder. An int state gates the calls:
 * start runs only after init or stop, and push and stop only after start; a rejected call returns
 * -1 and success returns 0.
 */
package com.landevio.sdk.mpvideolib;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.landevio.sdk.mpbasecore.util.MPLog;
import com.tg.sdk.codec.api.TGCodecApi;
import com.tg.sdk.codec.model.ImageWatermark;
import com.tg.sdk.codec.model.Rotation;
import com.tg.sdk.codec.model.SampleRate;
import com.tg.sdk.codec.model.TextWatermark;

import java.io.File;

public class MPFFMpegLib {


    //video param
    private static final int PARAM_VIDEO_FRAME_RATE = 25;

    private static final int PARAM_VIDEO_SAMPLE_RATE = 8000;

    public static final int VIDEO_PARAM_SAMPLERATE_8000 = 8000;
    public static final int VIDEO_PARAM_SAMPLERATE_11025 = 11025;
    public static final int VIDEO_PARAM_SAMPLERATE_22050 = 22050;
    public static final int VIDEO_PARAM_SAMPLERATE_32000 = 32000;
    public static final int VIDEO_PARAM_SAMPLERATE_44100 = 44100;
    public static final int VIDEO_PARAM_SAMPLERATE_48000 = 48000;
    public static final int VIDEO_PARAM_SAMPLERATE_96000 = 96000;


    private String mSavePath;

    private MPVideoLibInitParam mMPVideoLibInitParam;

    private TextWatermark mTimeWater;

    private final int STATE_INIT = 0;
    private final int STATE_START = 1;
    private final int STATE_STOP = 2;

    private int mState = STATE_INIT;

    private AudioRecordUtil audioRecorder;

    private TGCodecApi codeAPI;

    public int init(MPVideoLibInitParam initParam) {
        mState = STATE_INIT;
        mMPVideoLibInitParam = initParam;
        return 0;
    }

    public int start() {
        if (mState != STATE_INIT && mState != STATE_STOP) {
            return -1;
        }

        mState = STATE_START;
        // The time watermark is rebuilt on every start at the configured x and y; when a textwater
        // prefix is set, it first shows just that text.
        mTimeWater = new TextWatermark(10, -1, mMPVideoLibInitParam.textMarkX, mMPVideoLibInitParam.textMarkY, 0);
        if (!TextUtils.isEmpty(mMPVideoLibInitParam.textwater)) {
            mTimeWater.setText(mMPVideoLibInitParam.textwater);
        }

        Bitmap waterBitmap = null;

        // The frame rate is fixed at 25 and the audio rate at 8000 Hz, which getSampleRate maps to
        // SampleRate_8000; colorful is true only when the param equals 1.
        TGCodecApi.Mp4Config config = new TGCodecApi.Mp4Config()
                .videoQuality(mMPVideoLibInitParam.videoWidth, mMPVideoLibInitParam.videoHeight, PARAM_VIDEO_FRAME_RATE)
                .rotation(getRotation(mMPVideoLibInitParam.rotation))
                .colorful(mMPVideoLibInitParam.colorful == 1)
                .sampleRate(getSampleRate(PARAM_VIDEO_SAMPLE_RATE))
                .watermark(mTimeWater);

        if (waterBitmap != null) {
            ImageWatermark iwm = new ImageWatermark(waterBitmap);
            config.watermark(iwm);
        }


        codeAPI = config.Build();
        // videoStorePath is treated as a directory and created with any missing parents; the name
        // is joined to it, so "/sdcard/rec" and "v.mp4" give "/sdcard/rec/v.mp4".
        File videofile = new File(mMPVideoLibInitParam.videoStorePath);
        if (!videofile.exists()) {
            videofile.mkdirs();
        }
        mSavePath = mMPVideoLibInitParam.videoStorePath + File.separator + mMPVideoLibInitParam.videoName;
        MPLog.i("video", "video path =" + mSavePath);
        codeAPI.start(mSavePath);

        // The recorder gets this same encoder, so its audio chunks go into the same file as the
        // pushed frames.
        audioRecorder = AudioRecordUtil.getInstance();
        audioRecorder.init(codeAPI);
        audioRecorder.startRecord();

        return 0;
    }

    public int stop() {
        if (mState != STATE_START) {
            return -1;
        }

        mState = STATE_STOP;
        if (codeAPI != null) {
            codeAPI.stop();
        }

        if (audioRecorder != null) {
            audioRecorder.stopRecord();
        }
        return 0;
    }

    /**
     * Replaces the watermark text with the prefix, a space and the time, so "Cam1" and "10:05:00"
     * show "Cam1 10:05:00"; with no prefix only the time shows. The watermark object is created in
     * start, so this relies on start having run.
     */
    public void addTimeWater(String time) {
        if (!TextUtils.isEmpty(mMPVideoLibInitParam.textwater)) {
            mTimeWater.setText(mMPVideoLibInitParam.textwater + " " + time);
        } else {
            mTimeWater.setText(time);
        }

    }

    /**
     * Frames are refused with -1 unless recording has started; false marks the bytes as video.
     */
    public int push(byte[] data) {
        if (mState != STATE_START) {
            return -1;
        }

        if (codeAPI != null) {
            codeAPI.add(data, false);
        }
        return 0;
    }

    /**
     * Only the audio recorder is stopped here; the state and the encoder are left as they are.
     */
    public int release() {
        if (audioRecorder != null) {
            audioRecorder.stopRecord();
        }

        return 0;
    }


    /**
     * Maps codes 0 to 3 onto quarter turns, so the default code 1 gives Rotation_90; any other
     * value falls back to Rotation_0.
     */
    private Rotation getRotation(int rotation) {

        Rotation result = Rotation.Rotation_0;

        switch (rotation) {
            case 0:
                result = Rotation.Rotation_0;
                break;
            case 1:
                result = Rotation.Rotation_90;
                break;
            case 2:
                result = Rotation.Rotation_180;
                break;
            case 3:
                result = Rotation.Rotation_270;
                break;
            default:
                result = Rotation.Rotation_0;
                break;
        }

        return result;
    }

    /**
     * Maps each supported rate constant to the SampleRate of the same value; an unknown rate falls
     * back to SampleRate_8000.
     */
    private SampleRate getSampleRate(int rate) {

        SampleRate result = SampleRate.SampleRate_8000;

        switch (rate) {
            case VIDEO_PARAM_SAMPLERATE_8000:
                result = SampleRate.SampleRate_8000;
                break;
            case VIDEO_PARAM_SAMPLERATE_11025:
                result = SampleRate.SampleRate_11025;
                break;
            case VIDEO_PARAM_SAMPLERATE_22050:
                result = SampleRate.SampleRate_22050;
                break;
            case VIDEO_PARAM_SAMPLERATE_32000:
                result = SampleRate.SampleRate_32000;
                break;
            case VIDEO_PARAM_SAMPLERATE_44100:
                result = SampleRate.SampleRate_44100;
                break;
            case VIDEO_PARAM_SAMPLERATE_48000:
                result = SampleRate.SampleRate_48000;
                break;
            case VIDEO_PARAM_SAMPLERATE_96000:
                result = SampleRate.SampleRate_96000;
                break;
            default:
                result = SampleRate.SampleRate_8000;
                break;
        }

        return result;
    }


}
