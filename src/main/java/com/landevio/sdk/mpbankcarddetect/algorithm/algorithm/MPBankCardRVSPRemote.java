/*
 * Sends bank-card images to a recognition server as multipart form data and maps the JSON reply to
 * MPBankCardInfo. doBankCardDetect hands the param to the inherited doImageMatch. This class
 * supplies the pieces it overrides: the text fields, the list of image files and the reply
 * parsing. Init and release do nothing and return 0.
 */
package com.landevio.sdk.mpbankcarddetect.algorithm.algorithm;

import android.text.TextUtils;

import com.landevio.sdk.mpbankcarddetect.MPBankCardDetectInitParam;
import com.landevio.sdk.mpbankcarddetect.MPBankCardDetectParam;
import com.landevio.sdk.mpbankcarddetect.MPBankCardInfo;
import com.landevio.sdk.mpbasecore.net.MPFile;
import com.landevio.sdk.mpbasecore.net.MPHttpConfig;
import com.landevio.sdk.mpbasecore.net.MPNetParseResult;
import com.landevio.sdk.mpbasecore.util.MPLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MPBankCardRVSPRemote extends MPAbsBankCardRemote implements IBankCardDetect {
    /**
     * Form field names under which the first and second image files are attached.
     */
    private static final String FIRST_IMAGE_ALIA="imgFile";
    private static final String SECOND_IMAGE_ALIA="imgFile_1";
	public MPBankCardRVSPRemote(MPHttpConfig config,MPBankCardDetectInitParam initParam){
		// Passes the init flag to the base, which stores it in mFlag.
		super(initParam.SERVER_IP_PORT,config,initParam.flag);
	}

	@Override
	public int initBankCardAlgrithm() {
		return 0;
	}

	@Override
	public MPBankCardInfo doBankCardDetect(MPBankCardDetectParam param) {
		return doImageMatch(param);
	}

	@Override
	public int releaseBankCardAlgorithm() {
		return 0;
	}
	/**
	 * 此处是根据textMap进行的封装
	 */
	@Override
	protected String generateTextContent(MPBankCardDetectParam param) {
		// Calls this class's overload that takes the whole param, not the base's text-map variant.
		return generateContentByTextMap(param);
	}
	
	protected String generateContentByTextMap(MPBankCardDetectParam param){
		//封装文本数据
		if(param.textMap!=null&&param.textMap.size()!=0){
			StringBuilder strBuilder=new StringBuilder();
			Set<Map.Entry<String, String>>entrySet=param.textMap.entrySet();
			for(Map.Entry<String, String> entry:entrySet){
				String inputName=entry.getKey();
				String inputValue=entry.getValue();
				// Entries with an empty or null value are left out of the body.
				if(!TextUtils.isEmpty(inputValue)){
					// With boundary B, entry ("a","1") adds "\r\n--B\r\nContent-Disposition:
					// form-data; name="a"\r\n\r\n1". Each part opens with CRLF, so no line break
					// follows the last value.
					strBuilder.append("\r\n");
					strBuilder.append("--");
					strBuilder.append(mConfig.boundary);
					strBuilder.append("\r\n");
					strBuilder.append("Content-Disposition: form-data; name="+"\""+inputName+"\""+"\r\n"+"\r\n");
					strBuilder.append(inputValue);
				}
			}
			return strBuilder.toString();
		}
		else{
			MPLog.i("Landevio", "MPBankCardRVSPRemote executeAlgorithm  code=-3, param.textMap is null");
			return null;
		}
	}
	@Override
	protected ArrayList<MPFile> generateAttachedFileList(MPBankCardDetectParam param) {
		//生成比对图片列表
		MPFile file1=null;
		MPFile file2=null;
		ArrayList<MPFile> fileList=new ArrayList<MPFile>();
		// With no first path the list is empty; the second image is added only after the first.
		if(!TextUtils.isEmpty(param.imagePath)){
			file1=new MPFile(param.imagePath,FIRST_IMAGE_ALIA);
			fileList.add(file1);
		}
		if(file1!=null&&!TextUtils.isEmpty(param.secImagePath)){
			file2=new MPFile(param.secImagePath,SECOND_IMAGE_ALIA);
			fileList.add(file2);
		}
		return fileList;
	}

	@Override
	protected MPBankCardInfo generateMatchResult(MPNetParseResult netResult) {
		MPBankCardInfo bankCardInfo = new MPBankCardInfo();
		if(netResult!=null){
			 MPLog.e("Landevio", "MPBankCardRVSPRemote---------------netResult:"+netResult.getContentText());
			try {
				JSONObject jsonObjectBampOne = new JSONObject(netResult.getContentText());
				// A reply without an mpRecognition object throws JSONException and lands in the
				// catch below.
				JSONObject jsonObjectBampTwo = jsonObjectBampOne.getJSONObject("mpRecognition");
				// optString returns an empty string for a missing key, so the equals check below
				// never meets null.
				String resMsg = jsonObjectBampTwo.optString("resMsg");
				String resCd = jsonObjectBampTwo.optString("resCd");
				String num = jsonObjectBampTwo.optString("ocrCnt");
				MPLog.i("Landevio", "MPBankCardRVSPRemote---------------resCd:"+resCd);
				bankCardInfo.resCd = resCd;
				bankCardInfo.resMsg = resMsg;
				// Only code "00000" counts as success. The ocrInfoList.ocrInfo.ocrResult path must
				// then exist, or parsing falls to the catch.
				if(resCd.equals("00000")){
					JSONObject jsonObjectBampThree = jsonObjectBampTwo.getJSONObject("ocrInfoList");
					JSONObject jsonObjectBampFour = jsonObjectBampThree.getJSONObject("ocrInfo");
					JSONArray jsonArray = jsonObjectBampFour.getJSONArray("ocrResult");
					int len = jsonArray.length();
					if(len!=0){
						// Fields are set from whichever entries hold the keys; if two entries
						// carry ucCardNum, the later one wins.
						for(int i=0;i<len;i++){
							Iterator<String> keys = jsonArray.getJSONObject(i).keys();
							while(keys.hasNext()){
								String key = keys.next();
								if(key.equals("ucBankName")){
									String str = jsonArray.getJSONObject(i).optString("ucBankName");
									bankCardInfo.bankname = str;
								}else if(key.equals("ucCardNum")){
									String str = jsonArray.getJSONObject(i).optString("ucCardNum");
									bankCardInfo.cardnum = str;
								}else if(key.equals("result")){
									String str = jsonArray.getJSONObject(i).optString("result");
									bankCardInfo.bankOcrRes = str;
								}
							}
						}
						// Success is set once the array is non-empty, whether or not any known key
						// was found.
						bankCardInfo.result =0;
						bankCardInfo.status=0;
					}else{
						MPLog.e("Landevio", "MPBankCardRVSPRemote executeAlgorithm  code=3, but parseJsonResult is fail");
						// An empty ocrResult array reports status 3.
						bankCardInfo.status=3;
					}
		
				}else{
					// A server rejection keeps resCd and resMsg but blanks the text fields to
					// empty strings.
					bankCardInfo.result = -1;
					bankCardInfo.status=3;
					bankCardInfo.bankname = "";
					bankCardInfo.cardnum = "";
					bankCardInfo.bankOcrRes = "";
				}
			} catch (JSONException e) {
				e.printStackTrace();
				MPLog.e("Landevio", "MPBankCardRVSPRemote executeAlgorithm  code=3, but parseJsonResult is fail");
				// A parse failure reports the same status 3 as a rejection. resCd and resMsg stay
				// set if they were read before the failure.
				bankCardInfo.result = -1;
				bankCardInfo.status=3;
				bankCardInfo.bankname = "";
				bankCardInfo.cardnum = "";
				bankCardInfo.bankOcrRes = "";
			}
		}
		else{
				MPLog.e("Landevio", "MPBankCardRVSPRemote executeAlgorithm  code=-4,  generateMatchResult is null");
				bankCardInfo.result = -1;
			    // A null reply is reported as status -4.
			    bankCardInfo.status=-4;
			    bankCardInfo.bankname = "";
				bankCardInfo.cardnum = "";
				bankCardInfo.bankOcrRes = "";
		}
		//此处是解析出对应的成员变量数据
		return bankCardInfo;
	}


}
