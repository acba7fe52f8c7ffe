/*
 * Runs face quality detection through the IMPAlgorithm lifecycle, with MPFaceQualAlgWrapper doing
 * the actual work. initAlgorithm stores the listener and the init parameters it supplies, then
 * starts the wrapper. executeAlgorithm runs the wrapper on a MPFaceQualDetectParam, reports the
 * result to that listener and passes it to doDataCache. doDataCache stores only results with
 * quality 0, using the detect parameters kept by executeAlgorithm and the context from the init
 * parameters. The call order is init, then execute, then release, because executeAlgorithm calls
 * the stored listener directly.
 */
package com.landevio.sdk.mpfacequalitydetect;

import com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithm;
import com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithmListener;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmParam;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;
import com.landevio.sdk.mpbasecore.data.IMPDataCache;
import com.landevio.sdk.mpbasecore.data.MPDataInfo;
import com.landevio.sdk.mpbasecore.data.MPDataProvider;
import com.landevio.sdk.mpbasecore.util.MPAESUtils;
import com.landevio.sdk.mpbasecore.util.MPLog;
import com.landevio.sdk.mpbasecore.util.MPNetUtil;
import com.landevio.sdk.mpbasecore.util.MPUtils;

import java.util.UUID;

/**
 * 
 * @ClassName: MPFaceQualDetect  人脸质量检测算法功能类
 *
 */
public class MPFaceQualDetect implements IMPAlgorithm,
		IMPDataCache<MPFaceQualDetectResult> {

	/** 
	 * 质量检测算法初始化相关参数 
	 */
	private MPFaceQualInitParam mInitParam;

	/** 质量检测算法回调监听 */
	private IMPFaceQualDetectListener mLisener;

	/** 质量检测算法调用相关参数输入 @see MPFaceQualDetectParam */
	private MPFaceQualDetectParam mDetectParam;

	/** 质量检测算法实例，所有算法均通过此类调用 @see MPFaceQualAlgWrapper */
	private MPFaceQualAlgWrapper mMPFaceQualAlgWrapper = new MPFaceQualAlgWrapper();
	/**检测结果数据存储 @see MPDataInfo @see MPDataProvider*/
	private MPDataInfo mDataInfo;
	/**人脸质量检测数据缓存开关，打开后满足缓存条件的对象将会以{@link MPDataInfo}形式存储到本地数据库中*/
	private static final boolean DATA_CACHE_SWICH=true;
	/**
	 * 算法实例化函数 1) 验证实例化参数正确性 2) 调用算法库接口，实例化算法
	 * 
	 */
	/*
	 * 返回值错误码定义 Integer < 0 表示实例化失败 0 表示实例化成功
	 */
	@Override
	public int initAlgorithm(IMPAlgorithmListener listener) {
		int result = 0;
		if (null == listener) {

			result = -1;
			MPLog.e("Landevio",
					"MPFaceQualDetect initAlgorithm  code=" + result
							+ ", IMPFaceQualDetectListener have no implements");
		} else {

			// A listener that does not implement IMPFaceQualDetectListener throws
			// ClassCastException here instead of returning -1.
			this.mLisener = (IMPFaceQualDetectListener) listener;

			// The listener supplies the init parameters, and they must be a MPFaceQualInitParam or
			// the cast throws.
			mInitParam = (MPFaceQualInitParam) listener.onAlgorithmInit();
			if (null == mInitParam) {
				result = -1;
				MPLog.e("Landevio",
						"MPFaceQualDetect initAlgorithm  code=" + result
								+ ", MPFaceQualInitParam is null");
			} else {
				// The wrapper's code is returned as is, where 0 means success and negative means
				// failure.
				result = mMPFaceQualAlgWrapper.initAlgorithm(mInitParam);
			}
		}
		return result;
	}

	/**
	 * 算法执行函数 1) 验证输入参数正确性 2) 调用算法库接口，执行算法 3）缓存算法结果
	 * 
	 */
	/*
	 * 返回值错误码定义 Object < 0 表示算法执行错误
	 */
	@Override
	public MPAlgorithmResult executeAlgorithm(MPAlgorithmParam param) {
		MPFaceQualDetectResult detectResult = new MPFaceQualDetectResult();
		// A null param also fails instanceof, so null gives status -3 rather than an exception.
		if (!(param instanceof MPFaceQualDetectParam)) {
			detectResult.status = -3;
			MPLog.e("Landevio",
					"MPFaceQualDetect executeAlgorithm code=" + detectResult.status
							+ ",, MPFaceQualDetectParam is null");
			// The listener is told about the failure as well, so it sees every call's outcome.
			mLisener.onAlgorithmFinished(detectResult);
		} else {

			mDetectParam = (MPFaceQualDetectParam) param;
			// The wrapper's result replaces the placeholder object created above.
			detectResult = mMPFaceQualAlgWrapper
					.executeAlgorithm(mDetectParam);
			mLisener.onAlgorithmFinished(detectResult);
			// 缓存算法结果
			if (DATA_CACHE_SWICH) {
				// Caching happens after the listener has been notified, so storing the result does
				// not delay that callback.
				doDataCache(detectResult);

			}

		}
		return detectResult;
	}

	/**
	 * 算法结束函数 1) 调用算法库接口，结束算法
	 * 
	 */
	/*
	 * 返回值错误码定义 Integer < 0 表示算法执行错误
	 */
	@Override
	public int releaseAlgorithm() {
		// After this, initAlgorithm must run again before executeAlgorithm, since executeAlgorithm
		// calls the listener without a null check.
		this.mLisener = null;
		int code = mMPFaceQualAlgWrapper.releaseAlgorithm();
		return code;
	}

	@Override
	public void doDataCache(MPFaceQualDetectResult detectResult) {
		if (null != detectResult)
		{
			// Only results with quality 0 are stored, and their status is saved as text in
			// resultCode.
			if (detectResult.quality== 0) {
				mDataInfo = new MPDataInfo();
				mDataInfo.uid = UUID.randomUUID().toString();
				mDataInfo.algType="face_qual";
				mDataInfo.resultCode = detectResult.status + "";
				mDataInfo.detectResult = "qual_ok";
				mDataInfo.captureTime = MPNetUtil.getCurrentTime(null);
				// YUV420数据转换为图像数据
				byte[] imgd = MPUtils.getByteFormYUV420(mDetectParam.data,
						mDetectParam.width, mDetectParam.height, mDetectParam.rot);
				// If encryption throws, insertData is never reached, so nothing is stored for that
				// frame.
				try {
					// The image comes from the mDetectParam kept by the latest executeAlgorithm
					// call, converted from YUV420 and encrypted before storage.
					mDataInfo.imgData1 = MPAESUtils.encrypt("YOUR_AES_KEY", imgd);
					MPDataProvider.insertData(mInitParam.context, mDataInfo);
				} catch (Exception e) {

				}
			}
		}
	}
}
