/*
 * Remote-path selector. It settles the HTTP config, taking the caller's if present or else a
 * built-in default, and builds an MPBankCardRVSPRemote with it. Each call is then forwarded there.
 */
package com.landevio.sdk.mpbankcarddetect.algorithm.algorithm;

import com.landevio.sdk.mpbankcarddetect.MPBankCardDetectInitParam;
import com.landevio.sdk.mpbankcarddetect.MPBankCardDetectParam;
import com.landevio.sdk.mpbankcarddetect.MPBankCardInfo;
import com.landevio.sdk.mpbasecore.net.MPHttpConfig;

public class MPBankCardDetectRemote implements IBankCardDetect {

	private MPBankCardDetectInitParam mInitParam;
	private MPHttpConfig mHttpConfig;
	private IBankCardDetect mIBankCardDetect;
	public 	MPBankCardDetectRemote(MPBankCardDetectInitParam initParam){
		mInitParam = initParam;
		// Must run before the delegate is built, because the delegate receives mHttpConfig.
		initHttpConfig();
		mIBankCardDetect = new MPBankCardRVSPRemote(mHttpConfig, initParam);
	}

	@Override
	public int initBankCardAlgrithm() {
		return mIBankCardDetect.initBankCardAlgrithm();
	}

	@Override
	public MPBankCardInfo doBankCardDetect(MPBankCardDetectParam param) {
		return mIBankCardDetect.doBankCardDetect(param);
	}

	@Override
	public int releaseBankCardAlgorithm() {
		return mIBankCardDetect.releaseBankCardAlgorithm();
	}
    /**
           * 初始化Http配置
     */
	private void initHttpConfig() {
		if(mInitParam.httpConfig!=null){
		 // A supplied config is used whole; none of the defaults below are merged into it.
		 mHttpConfig=mInitParam.httpConfig;	
		}	
		else{
		 mHttpConfig = new MPHttpConfig();
		 //默认的配置值
		 mHttpConfig.timeOut=30 * 1000;//设置请求的超时时间
		 mHttpConfig.cacheSize=1024;//设置请求的缓冲区大小
		 mHttpConfig.keepAlive=true;//设置是否请求长链接
		 mHttpConfig.parseType=0;//设置网络请求解析结果是jsonObject类型还是String类型
	     mHttpConfig.contentType="multipart/form-data";//设置请求ContentType
		 mHttpConfig.retryTimes=1;//设置请求的重试次数	    
		 // MPBankCardRVSPRemote writes this boundary before each multipart text field.
		 mHttpConfig.boundary="-----------------------------8d47295fec4ee0a"; //发送数据的封装格式
		}
	}
}
