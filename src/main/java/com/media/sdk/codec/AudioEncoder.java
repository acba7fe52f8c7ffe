/*
 * Wraps an Android MediaCodec AAC-LC mono encoder for PCM audio. Builder sets the sample rate and
 * build configures the codec. After BaseEncoder.start, feedInput queues PCM chunks and
 * drainEncodedData copies one encoded buffer at a time into the caller's ByteBuffer.
 */
package com.media.sdk.codec;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.tg.sdk.codec.util.LogUtil;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AudioEncoder extends BaseEncoder {

	private int sampleRate = 8000;
	private int bufferSize;
	private int bitRate;

	/**
	 * 根据采样率计算编码位率
	 *
	 * @param sampleRate 采样率
	 * @return 位率
	 */
	private static int bitrateForSampleRate(int sampleRate) {
		// Unlisted rates, including the default 8000, fall back to 48000 bps; for example, 16000
		// maps to 32000 and 44100 maps to 160000.
		int bitrate = 48000;
		switch (sampleRate) {
			case 11025:
				bitrate = 64000;
				break;
			case 12000:
				bitrate = 24000;
				break;
			case 16000:
				bitrate = 32000;
				break;
			case 22050:
				bitrate = 96000;
				break;
			case 32000:
				bitrate = 128000;
				break;
			case 44100:
				bitrate = 160000;
				break;
			case 47250:
				bitrate = 192000;
				break;
			case 48000:
				bitrate = 224000;
				break;
			case 50000:
				bitrate = 256000;
				break;
			case 96000:
				bitrate = 320000;
				break;
			default:
				break;
		}
		return bitrate;
	}

	public static class Builder {
		private AudioEncoder encoder;

		public Builder() {
			this.encoder = new AudioEncoder();
		}

		public Builder setSampleRate(int sampleRate) {
			encoder.sampleRate = sampleRate;
			return this;
		}

		/**
		 * Setters must be called before build, because build configures the codec right away.
		 */
		public AudioEncoder build() {
			encoder.bitRate = bitrateForSampleRate(encoder.sampleRate);
			encoder.configure();
			return encoder;
		}

	}

	/**
	 * Waits up to 120000 µs (120 ms) for output. Returns 1 after copying a buffer, 0 on a format
	 * change, and -1 on a timeout, a buffer-set change or any other status.
	 */
	public int drainEncodedData(ByteBuffer buffer,  MediaCodec.BufferInfo bufferInfo) {

		// 获取缓存区编码成功数据
		int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 120000);
		LogUtil.d("encoded audio outputBufferIndex:" + outputBufferIndex);
		if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
			// 超时了，表示没有可用buffer
			LogUtil.w("Audio no encoded buffer available...");
		} else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
			LogUtil.d("encoded audio ==> INFO_OUTPUT_FORMAT_CHANGED");
			return 0;
		} else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {

		} else if (outputBufferIndex >= 0) {

			ByteBuffer[] encodedBuffers = codec.getOutputBuffers();

			// 获取编码后的数据
			ByteBuffer encodedData = encodedBuffers[outputBufferIndex];

			// Before Lollipop the readable window is set by hand to bytes 0 to bufferInfo.size;
			// from Lollipop on, the returned buffer is used as it is.
			if (!isLollipopOrLater) {
				encodedData.position(0);// encodedData是ByteBuffer，此处的是指针，把它重新定位到0
				encodedData.limit(bufferInfo.size); // 把limit设置为encodedData编码后的长度
			}


			// buffer needs room for the encoded bytes; after flip it reads from 0 to the copied
			// length, provided it was cleared before the call.
			buffer.put(encodedData);
			buffer.flip();
			codec.releaseOutputBuffer(outputBufferIndex, false);
			return 1;

		}

		return -1;
	}

	@Override
	public MediaCodec getCodec() {
		return codec;
	}

	/**
	 * @param data              数据
	 * @param presentationTimeUs 时间戳，微妙为精度单位
	 */
	public void feedInput(byte[] data, long presentationTimeUs) {
		if (!running) {
			return;
		}
		ByteBuffer[] inputBuffers = codec.getInputBuffers();


		// 获取缓存区数据索引
		int inputBufferIndex = codec.dequeueInputBuffer(10000);
		// dequeueInputBuffer waits at most 10 ms; if no input buffer frees up, this chunk is
		// dropped without notice.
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
		bitRate = bitrateForSampleRate(sampleRate);
		// bufferSize is twice AudioRecord's minimum for mono 16-bit PCM at this rate and also
		// serves as KEY_MAX_INPUT_SIZE; getBufferSize exposes it so callers can size their chunks.
		bufferSize = (AudioRecord.getMinBufferSize(sampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)*2);
		MediaFormat audioFormat = new MediaFormat();
		audioFormat.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
		audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
		audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
		audioFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
		audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
				MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, bufferSize);
		try {
			codec = MediaCodec.createEncoderByType("audio/mp4a-latm");
			codec.configure(audioFormat, null, null,
					MediaCodec.CONFIGURE_FLAG_ENCODE);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public int getBufferSize() {
		return bufferSize;
	}

}
