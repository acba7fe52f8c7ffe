/*
 * Captures microphone audio as 16-bit mono PCM on a background thread and feeds each chunk it
 * reads to a TGCodecApi as audio. A single shared instance comes from getInstance. init must run
 * first, because it takes the sample rate from the codec's config, sizes the buffer and creates
 * the static AudioRecord that the thread reads. The volatile isRecording flag is the only link
 * between the caller and the thread: startRecord sets it and spawns the loop, and stopRecord stops
 * the recorder and clears it.
 */
package com.landevio.sdk.mpvideolib;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.tg.sdk.codec.api.TGCodecApi;
import com.tg.sdk.codec.util.LogUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AudioRecordUtil {

    private AudioRecordUtil() {
    }

    private static AudioRecordUtil recordUtil = null;
    private
    static AudioRecord recorder = null;

    private volatile boolean isRecording = false;

    private int bufferSizeInBytes;
    private ByteBuffer bb;

    private TGCodecApi codecApi;
    private static final String TAG = "audio record util";


    public static AudioRecordUtil getInstance() {
        if (recordUtil == null) {
            recordUtil = new AudioRecordUtil();
        }
        return recordUtil;

    }

    private int AUDIOSOURCE = MediaRecorder.AudioSource.MIC;

    private int SAMPLERATEINHZ = 8000;
    private int CHANNELCONFIG = AudioFormat.CHANNEL_IN_MONO;
    private int AUDIOFORMAT = AudioFormat.ENCODING_PCM_16BIT;


    /**
     * Any earlier recorder is released before the new one replaces it, so a repeated init does not
     * leave two capture sessions open.
     */
    public void init(TGCodecApi codec) {
        int sampleRate = codec.getConfig().getSamplerate();
        SAMPLERATEINHZ = sampleRate;

        this.codecApi = codec;

        bufferSizeInBytes = AudioRecord.getMinBufferSize(SAMPLERATEINHZ, CHANNELCONFIG, AUDIOFORMAT);
        bb = ByteBuffer.allocateDirect(bufferSizeInBytes);
        if (recorder != null) {
            recorder.release();
        }
        recorder = new AudioRecord(AUDIOSOURCE, SAMPLERATEINHZ, CHANNELCONFIG, AUDIOFORMAT, bufferSizeInBytes);
    }

    /**
     * Returns -1 until init has created a recorder.
     */
    public int getAudioSessionId(){
        if (recorder!=null){
            return recorder.getAudioSessionId();
        }
         return  -1;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void setRecording(boolean isRecording) {
        this.isRecording = isRecording;
    }

    class RecordThread extends Thread {

        @Override
        public void run() {
            super.run();
            recorder.startRecording();

            // The flag is re-read on each pass, so the loop ends at the first check after
            // stopRecord or setRecording(false).
            while (isRecording) {
                ((Buffer) bb).position(0);
                int bufferReadResult = recorder.read(bb, bufferSizeInBytes);
                if (bufferReadResult > 0 && codecApi != null) {
                    // Only the bytes actually read are copied; true marks the chunk as audio,
                    // while MPFFMpegLib.push passes false for frames.
                    byte[] tmpBuf = new byte[bufferReadResult];
                    ((Buffer) bb).rewind();
                    bb.get(tmpBuf);
                    LogUtil.i("aaaaaaaaaaaaa  record audiolength: " + tmpBuf.length);
                    codecApi.add(tmpBuf, true);
                    ((Buffer) bb).clear();
                }
            }
        }
    }


    public void startRecord() {
        // The flag guard stops a second call from starting a second reading thread.
        if (!isRecording) {
            isRecording = true;
            new RecordThread().start();

        }

    }

    public void stopRecord() {
        recorder.stop();

        if (isRecording) {
            isRecording = false;
        }
    }

}
