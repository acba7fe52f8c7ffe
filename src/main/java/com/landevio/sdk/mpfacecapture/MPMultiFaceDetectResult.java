/*
 * Holds the output of one multi-face detection pass: a face count, one FaceInfo per face with its
 * box, pose angles, quality scores and out-of-frame markers, and two raw tracking buffers.
 */
package com.landevio.sdk.mpfacecapture;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;

import java.util.ArrayList;

public class MPMultiFaceDetectResult extends MPAlgorithmResult {
	public int faceNum;
	/**
	 * Not created here, so the list is null until the producer fills it.
	 */
	public ArrayList<FaceInfo> faceInfos;
	public byte[] trackData;
	public double[] trackInfo;

	/**
	 * Coordinates are pixels relative to the current image, and angles are floats.
	 */
	public static class FaceInfo {
		public int id; // 人脸id
		public int lost; // 丢失次数
		public int length; // 轨迹长度
		public int left; // 人脸窗口左上角x坐标（相对于当前图像）
		public int top; // 人脸窗口左上角y坐标（相对于当前图像）
		public int width; // 人脸窗口宽度
		public int height; // 人脸窗口高度
		public int offSetImg; // 人脸图取反图256之后的偏移
		public float pitch; // 点头角
		public float yaw; // 摇头角
		public float roll; // 平面内旋角
		public int intensity; // 光照均衡分数
		public float definition; // 清晰度分数
		public int outFlag; // 帧外人脸标志
		public int outIndex; // 帧外人脸序号
		public int outMulPoseFlag; // 帧外人脸标志
		public int outMulPoseIndex; // 帧外人脸序号
		public int bestImgWidth; // 最佳帧宽
		public int bestImgHeight;// 最佳帧高
		public int bestImgChannels; //最佳帧通道

		@Override
		public String toString() {
			// Prints only identity, tracking, box and out-of-frame fields; pose, quality and
			// best-frame sizes are left out.
			return "FaceInfo [id=" + id + ", lost=" + lost + ", length="
             + length + ", left=" + left + ", top=" + top
             + ", width=" + width + ", height=" + height + ", outFlag="
             + outFlag + ", outIndex=" + outIndex + ", outMulPoseFlag="
             + outMulPoseFlag + ", outMulPoseIndex=" + outMulPoseIndex + "]";
		}

	}
}
