/*
 * Wraps an H.264 (video/avc) MediaCodec encoder fed with YUV 4:2:0 frames. Builder sets color
 * format, size and frame rate, and build configures the codec. After start, feedInput queues
 * frames and drainEncodedData copies one encoded buffer at a time into the caller's ByteBuffer.
 * configure falls back to YUV420Planar when the requested format fails, and isPlanarColorFormat
 * tells callers which layout to send.
 */
package com.media.sdk.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.tg.sdk.codec.util.LogUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Locale;

public class VideoEncoder extends BaseEncoder {

	private int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
	private int width = 640;
	private int height = 480;
	private int frameRate = 15;

	private int bitRate;


	public static class Builder {
		private VideoEncoder encoder;

		public Builder() {
			this.encoder = new VideoEncoder();
		}

		/**
		 * 设置色彩模式
		 *
		 * @param colorFormat {@link MediaCodecInfo.CodecCapabilities#COLOR_FormatYUV420Planar 等}
		 * @return Builder
		 */
		public Builder setColorFormat(int colorFormat) {
			encoder.colorFormat = colorFormat;
			return this;
		}

		public Builder setSize(int width, int height) {
			encoder.width = width;
			encoder.height = height;
			return this;
		}

		/**
		 * Setters must be called before build, because build configures the codec right away.
		 */
		public VideoEncoder build() {
			encoder.configure();
			return encoder;
		}

		public Builder setFrameRate(int frameRate) {
			encoder.frameRate = frameRate;
			return this;
		}
	}

	/**
	 * 根据分辨率计算码率，常见分辨率使用固定码率，其余按 宽*高*帧率/5 计算
	 *
	 * @return bps 码率
	 */
	private static int calcBitrate(int width, int height, int frameRate) {
		// Matching is by pixel count, so 480x640 gets the same 1,000,000 bps as 640x480; other
		// sizes use width*height*frameRate/5, so 800x600 at 15 fps gives 1,440,000.
		int bitrate = 0;
		if(width*height == 352*288 ) {
			bitrate = 512000;
		}else if(width*height == 640*480 ) {
			bitrate = 1000000;
		}else if(width*height == 1280*720 ) {
			bitrate = 4000000;
		}else if(width*height == 1920*1080 ) {
			bitrate = 8000000;
		}else {
			bitrate = width*height*frameRate/5; //1/5

		}
		return bitrate;

	}

	/**
	 * Waits one frame period for output, which is 66666 µs at 15 fps, so frameRate must be
	 * nonzero. Returns 1 after copying a buffer, 0 on a format change, and -1 otherwise.
	 */
	public int drainEncodedData(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
		// 获取缓存区编码成功数据
		final int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 1000000 / frameRate);
		if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
			// 超时了，表示没有可用buffer  encoded video outputBufferIndex:-1
			LogUtil.w("Video no encoded buffer available...");
		} else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
			return 0;
		} else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {

		} else if (outputBufferIndex >= 0) {

			ByteBuffer[] encodedBuffers = codec.getOutputBuffers();
			ByteBuffer encodedData = encodedBuffers[outputBufferIndex];

			// limit is set before position because position may not exceed limit; the window from
			// offset to offset+size selects just the encoded bytes.
			if (!isLollipopOrLater) {
				encodedData.limit(bufferInfo.offset + bufferInfo.size); // 把limit设置为encodedData编码后的长度
				encodedData.position(bufferInfo.offset);
			}

			// buffer needs room for the frame; after flip it reads from 0 to the copied length.
			buffer.put(encodedData);
			buffer.flip();

			codec.releaseOutputBuffer(outputBufferIndex, false);

			return 1;

		}

		return -1;
	}

	/**
	 * @param data               数据
	 * @param presentationTimeUs 时间戳，微妙为精度单位
	 */
	public void feedInput(byte[] data, long presentationTimeUs) {
		if (!running) {
			return;
		}
		ByteBuffer[] inputBuffers = codec.getInputBuffers();

		// If no input buffer frees up within one frame period, the frame is dropped.
		int inputBufferIndex = codec.dequeueInputBuffer(1000000 / frameRate);
		if (inputBufferIndex >= 0) {
			// 清空buffer缓存
			ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
			inputBuffer.clear();
			// 填充数据
			inputBuffer.put(data);
			codec.queueInputBuffer(inputBufferIndex, 0, data.length,
					presentationTimeUs, 0);
		}
	}

	@Override
	protected void configure() {

		bitRate = calcBitrate(width,height,frameRate);
		LogUtil.i("width " + width + "    height : "+height);
		// The first attempt uses the requested colorFormat; any exception from creating or
		// configuring the codec leads to the Planar retry in the catch.
		try {
			// 使用类型为yuv的color format编码h264
			codec = MediaCodec.createEncoderByType("video/avc");
			MediaFormat mediaFormat = MediaFormat.createVideoFormat(
					"video/avc", width,
					height);

			mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
			// 设置帧率
			mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE,
					frameRate);

			// 设置视频格式
			mediaFormat.setInteger(
					MediaFormat.KEY_COLOR_FORMAT, colorFormat);
			// Key for an optional int encoder specific parameter , 0
			// denoting the video stream must be completely encoded with I
			// frames(可选的编码器特定参数）， 0表示视频流是完整编码了I帧
			mediaFormat.setInteger(
					MediaFormat.KEY_I_FRAME_INTERVAL, 5);

			codec.configure(mediaFormat, null, null,
					MediaCodec.CONFIGURE_FLAG_ENCODE);
		} catch (Exception e) {
			// 不支持当前色彩模式时切换为YUV420Planar重新配置
			LogUtil.e(String.format(Locale.getDefault(), "视频编码器不支持==>%s[%d] " +
							"切换==>%s[%d]", "COLOR_FormatYUV420SemiPlanar", colorFormat,
					"COLOR_FormatYUV420Planar", MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar));
			// colorFormat changes before the retry, so isPlanarColorFormat reports the fallback to
			// callers.
			colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
			if (codec != null) {
				codec.release();
			}
			try {
				codec = MediaCodec.createEncoderByType("video/avc");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			MediaFormat mediaFormat = MediaFormat.createVideoFormat(
					"video/avc", width,
					height);
			mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
			// 设置帧率
			mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE,
					frameRate);

			// 设置视频格式
			mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
					colorFormat);
			// Key for an optional int encoder specific parameter , 0
			// denoting the video stream must be completely encoded with I
			// frames(可选的编码器特定参数）， 0表示视频流是完整编码了I帧
			mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);

			// This second configure sits outside any try, so a failure here propagates to whoever
			// called configure.
			codec.configure(mediaFormat, null, null,
					MediaCodec.CONFIGURE_FLAG_ENCODE);
		}
	}

	/**
	 * True when frames must use planar layout, whether that layout was requested or came from the
	 * fallback.
	 */
	public boolean isPlanarColorFormat() {
		return colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
