/*
 * Runs policy-bay network requests off the main thread through one shared instance. Each request
 * method starts a fresh AsyncTask with two execute arguments, the request and then the listener.
 * The task calls MPPolicybayOperate in the background and hands the response to the listener on
 * the main thread.
 */
package com.landevio.mppolicybay.api;

import android.os.AsyncTask;

import com.landevio.sdk.mpbasecore.auth.MPBaseResponse;

/** 保单包网络操作帮助类 **/
public class MPPolicybayNetWrapper {
	//执行Post类型的网络操作
	public void doPostNetRequest(MPPolicyRequestParm requestParm, OnNetRequestListener listener) {
		new PostNetRequestTask().execute(requestParm, listener);
	}

	//执行Get类型的网络操作
	public void doGetNetRequest(MPPolicyRequestParm requestParm, OnNetRequestListener listener) {
		new GetNetRequestTask().execute(requestParm, listener);
	}

	/** 异步操作类 **/
	class PostNetRequestTask extends AsyncTask<Object, Integer, MPBaseResponse> {

		/**
		 * Set in doInBackground from params[1] and read in onPostExecute, which AsyncTask runs
		 * only after doInBackground returns.
		 */
		private OnNetRequestListener 		mNetRequestListener;

		@Override
		protected MPBaseResponse doInBackground(Object... params) {
			MPPolicyRequestParm requestParm = (MPPolicyRequestParm) params[0];
			mNetRequestListener = (OnNetRequestListener) params[1];
			return MPPolicybayOperate.doPostRequest(requestParm);
		}

		@Override
		protected void onPostExecute(MPBaseResponse result) {
			mNetRequestListener.onRequestFinish(result);
		}

	}

	/** 异步操作类 **/
	class GetNetRequestTask extends AsyncTask<Object, Integer, MPBaseResponse> {

		private OnNetRequestListener 		mNetRequestListener;

		@Override
		protected MPBaseResponse doInBackground(Object... params) {
			MPPolicyRequestParm requestParm = (MPPolicyRequestParm) params[0];
			mNetRequestListener = (OnNetRequestListener) params[1];
			return MPPolicybayOperate.doGetRequest(requestParm);
		}

		@Override
		protected void onPostExecute(MPBaseResponse result) {
			mNetRequestListener.onRequestFinish(result);
		}

	}

	/** 网络操作结果回调接口 **/
	public interface OnNetRequestListener {
		void onRequestFinish(MPBaseResponse response);
	}

	/*
	 * 单例
	 */
	private static class HelperHolder {
		/**
		 * Created when HelperHolder is first loaded, which happens on the first getInstance call.
		 */
		public static MPPolicybayNetWrapper						instance		= new MPPolicybayNetWrapper();		// 实例对象
	}

	public static MPPolicybayNetWrapper getInstance() {
		return HelperHolder.instance;
	}

	/**
	 * Private, so getInstance is the only way to obtain the wrapper.
	 */
	private MPPolicybayNetWrapper() {

	}

}
