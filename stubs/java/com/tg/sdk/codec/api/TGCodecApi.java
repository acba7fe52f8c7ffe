/*
 * Stand-in for the vendor MP4 codec (com.tg.sdk.codec.api.TGCodecApi), which can't be had here.
 * Only what MPFFMpegLib and AudioRecordUtil call. It does the real work by handing on to jcodec
 * (org.jcodec:jcodec): the NV21 video frames pushed with add(data, false) are rotated as configured,
 * turned grey when colour is off, and encoded as H.264 into an MP4 file at the configured frame rate.
 * Left out: the pushed audio (add(data, true) is dropped, so the file has no sound track), the text
 * and image watermarks (accepted, not drawn), and frame timing (frames are stamped one frame period
 * apart, whenever they arrive).
 */
package com.tg.sdk.codec.api;

import com.tg.sdk.codec.model.ImageWatermark;
import com.tg.sdk.codec.model.Rotation;
import com.tg.sdk.codec.model.SampleRate;
import com.tg.sdk.codec.model.TextWatermark;
import com.tg.sdk.codec.util.LogUtil;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

import java.io.File;
import java.io.IOException;

public class TGCodecApi {
    private final Mp4Config config;
    private SequenceEncoder encoder;

    private TGCodecApi(Mp4Config config) {
        this.config = config;
    }

    public Mp4Config getConfig() {
        return config;
    }

    /** Opens the MP4 file; a recording already open is finished first. */
    public synchronized void start(String mp4Path) {
        stop();
        try {
            encoder = SequenceEncoder.createSequenceEncoder(new File(mp4Path), config.fps);
        } catch (IOException e) {
            LogUtil.e("start failed: " + e);
        }
    }

    /** Encodes one NV21 video frame of the configured size; audio and frames of another size are dropped. */
    public synchronized void add(byte[] data, boolean isAudio) {
        if (isAudio || encoder == null) {
            return;
        }
        int w = config.width;
        int h = config.height;
        if (data == null || data.length < w * h * 3 / 2) {
            LogUtil.w("frame dropped: not an NV21 frame of " + w + "x" + h);
            return;
        }
        try {
            encoder.encodeNativeFrame(toRgb(data, w, h));
        } catch (IOException e) {
            LogUtil.e("encode failed: " + e);
        }
    }

    /** Writes the MP4 index and closes the file. */
    public synchronized void stop() {
        if (encoder == null) {
            return;
        }
        try {
            encoder.finish();
        } catch (IOException e) {
            LogUtil.e("stop failed: " + e);
        }
        encoder = null;
    }

    private Picture toRgb(byte[] nv21, int w, int h) {
        int cw = w / 2;
        int ch = h / 2;
        byte[] y = new byte[w * h];
        byte[] u = new byte[cw * ch];
        byte[] v = new byte[cw * ch];
        // jcodec keeps samples as value - 128; NV21 is the Y plane, then V,U pairs at half size.
        for (int i = 0; i < y.length; i++) {
            y[i] = (byte) ((nv21[i] & 0xff) - 128);
        }
        for (int i = 0; i < u.length; i++) {
            v[i] = config.colorful ? (byte) ((nv21[w * h + 2 * i] & 0xff) - 128) : 0;
            u[i] = config.colorful ? (byte) ((nv21[w * h + 2 * i + 1] & 0xff) - 128) : 0;
        }
        int turns = config.rotation.ordinal();
        boolean swap = turns % 2 == 1;
        Picture yuv = Picture.createPicture(swap ? h : w, swap ? w : h, new byte[][] {
                rotate(y, w, h, turns), rotate(u, cw, ch, turns), rotate(v, cw, ch, turns)}, ColorSpace.YUV420J);
        Picture rgb = Picture.create(yuv.getWidth(), yuv.getHeight(), ColorSpace.RGB);
        ColorUtil.getTransform(ColorSpace.YUV420J, ColorSpace.RGB).transform(yuv, rgb);
        return rgb;
    }

    /** Turns a w x h plane clockwise by the given number of quarter turns. */
    private static byte[] rotate(byte[] src, int w, int h, int turns) {
        if (turns == 0) {
            return src;
        }
        byte[] dst = new byte[src.length];
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                int to;
                if (turns == 1) {
                    to = col * h + (h - 1 - row);
                } else if (turns == 2) {
                    to = (h - 1 - row) * w + (w - 1 - col);
                } else {
                    to = (w - 1 - col) * h + row;
                }
                dst[to] = src[row * w + col];
            }
        }
        return dst;
    }

    public static class Mp4Config {
        private int width = 352;
        private int height = 288;
        private int fps = 25;
        private Rotation rotation = Rotation.Rotation_0;
        private boolean colorful = true;
        private SampleRate sampleRate = SampleRate.SampleRate_8000;

        public Mp4Config videoQuality(int width, int height, int fps) {
            this.width = width;
            this.height = height;
            this.fps = fps;
            return this;
        }

        public Mp4Config rotation(Rotation rotation) {
            this.rotation = rotation;
            return this;
        }

        public Mp4Config colorful(boolean colorful) {
            this.colorful = colorful;
            return this;
        }

        /** Only reported back through getSamplerate(): the stand-in records no sound. */
        public Mp4Config sampleRate(SampleRate sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        /** Accepted but not drawn by the stand-in. */
        public Mp4Config watermark(TextWatermark watermark) {
            return this;
        }

        /** Accepted but not drawn by the stand-in. */
        public Mp4Config watermark(ImageWatermark watermark) {
            return this;
        }

        public int getSamplerate() {
            return sampleRate.getValue();
        }

        public TGCodecApi Build() {
            return new TGCodecApi(this);
        }
    }
}
