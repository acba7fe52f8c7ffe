/*
 * Sends image-recognition requests to an HTTP service through MPRVSPOperation. The target
 * endpoints and API key live in static fields that setServerConfig rewrites, so calls made before
 * it use the defaults. execute hands its inputs to generateParam, which maps a serviceType flag to
 * the server's analysis code and template and adds verification fields for some types.
 * generateParam then tags the request with a random sequence, saves that sequence to a file, and
 * attaches the image paths. getBatchResult queries the batch endpoint with such a sequence,
 * doUpLoadImg posts images to a fixed upload endpoint, and readFromFile reads a saved value back.
 */
package com.landevio.mppolicybay.personverify;

import android.os.Environment;

import com.landevio.mprvspoperation.MPRVSPConnectionParam;
import com.landevio.mprvspoperation.MPRVSPConnectionResult;
import com.landevio.mprvspoperation.MPRVSPOperation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class MPRVSPUtil {
	/**
	 * execute posts to this endpoint; setServerConfig replaces it with a single-file or
	 * batch-submit URL depending on isBatch.
	 */
	private static String SERVER_API = "http://r.imagerec.example/landevioImageRecognition/serviceAlgForFile";
	/**
	 * getBatchResult queries this endpoint, and only the batch branch of setServerConfig changes
	 * it, so a non-batch call keeps whatever batch host was set before.
	 */
	private static String SERVER_API_BATCH = "http://r.imagerec.example/landevioImageRecognition/batch/getResult";
	public static final String APIKEY_DEFAULT = "YOUR_API_KEY";
	public static final String API_DEFAULT = "r.imagerec.example";
	private static final String SERVER_API_DEFAULT_FILE_REC = "http://r.imagerec.example/landevioImageRecognition/serviceAlgForFile";
	private static final String SERVER_API_DEFAULT_FILE_BATCH = "http://r.imagerec.example/landevioImageRecognition/batch/serviceForFile";
	private static final String SERVER_API_DEFAULT_BATCH = "http://r.imagerec.example/landevioImageRecognition/batch/getResult";

	private static final String SERVER_API_DEFAULT_UPLOAD = "http://r.imagerec.example/landevioImageRecognition/uploadImage";

	/**
	 * Sent as responseType in every generateParam request, as the string "0".
	 */
	private static final int SERVER_RESPONSE_PARSER_TYPE = 0;
	/**
	 * Sent as apiKey in every request; setServerConfig replaces it.
	 */
	private static String APIKEY = "YOUR_API_KEY";
	/**
	 * Built once at class load; generateParam overwrites this file with each new sequence, so it
	 * holds only the latest one.
	 */
	public static final String PATH_SEQUENCE = Environment.getExternalStorageDirectory() + "/Landevio/RVSP/RVSP.txt";
	/**
	 * Both doUpLoadImg overloads use this endpoint, and no setter changes it.
	 */
	private static String SERVER_API_UPLOADIMG = "http://r.imagerec.example/landevioImageRecognition/uploadImage";
	
	
	

	public static void setServerConfig(String ipPort, String apikey, boolean isBatch){
		if (!isBatch) {
			if(!ipPort.equals(""))
				SERVER_API = "http://" + ipPort + "/landevioImageRecognition/serviceAlgForFile";
			else{
				SERVER_API = SERVER_API_DEFAULT_FILE_REC;
			}
		}else {
			if (!ipPort.equals("")) {
				SERVER_API = "http://" + ipPort
						+ "/landevioImageRecognition/batch/serviceForFile";
				SERVER_API_BATCH = "http://" + ipPort
						+ "/landevioImageRecognition/batch/getResult";
			}else {
				SERVER_API = SERVER_API_DEFAULT_FILE_BATCH;
				SERVER_API_BATCH = SERVER_API_DEFAULT_BATCH;
			}
		}
		
		if(!apikey.equals("")) APIKEY = apikey;
		else
			APIKEY = APIKEY_DEFAULT;


		
	}
	
	/**
	 * serviceType is ignored; this only forwards to the three-argument form.
	 */
	public static void setServerConfig(int serviceType, String ipPort, 
			String apikey, boolean isBatch){
		setServerConfig(ipPort, apikey, isBatch);
	}

	/**
	 * Makes one request to whatever SERVER_API holds at call time and returns the result string
	 * from MPRVSPConnectionResult without parsing it.
	 */
	public static String execute(int serviceType,  ArrayList<String> imagePaths,  ArrayList<String> secImagePaths, String templateLicenseOCR, String openField, String region, 
			HashMap<String, String> bankCardVerifys,
			boolean isCoordinate) {
		System.out.println("=============execute-------------> SERVER_API:" + SERVER_API);
		MPRVSPOperation mMPRVSPOperation = new MPRVSPOperation(SERVER_API, null);
		MPRVSPConnectionParam mConnectionParam = generateParam(serviceType, imagePaths, secImagePaths, templateLicenseOCR, openField, region, bankCardVerifys, isCoordinate);
		MPRVSPConnectionResult mRVSPConnectionResult  = mMPRVSPOperation.doImageRec(mConnectionParam);
		System.out.println("Test -------> result: " + mRVSPConnectionResult.result);
		return mRVSPConnectionResult.result;
	}
	




	private static MPRVSPConnectionParam generateParam(int serviceType,  ArrayList<String> imagePaths,  ArrayList<String> secImagePaths, String templateLicenseOCR, String openField, String region, 
			HashMap<String, String> bankCardVerifys,
			boolean isCoordinate) {
		
		// A serviceType with no matching case leaves both values as "", and the request is still
		// built and sent with an empty serviceType.
		String analyseType = "", template = "";
		// Each case matches one exact value from 1 to 8192, so a combined value such as 3 reaches
		// default.
		switch (serviceType) {
		case 1:
			analyseType = "7";
			template = "";
			break;
		case 2:
			analyseType = "3";
			template = "";
			break;
		case 4:
			analyseType = "8";
			template = "";
			break;
		case 8:
			analyseType = "2"; 
			template = "";
			break;
		case 16:
			analyseType = "5"; 
			template = "";
			break;
		case 32:
			analyseType = "6"; 
			template = "";
			break;
		case 64:
			analyseType = "4"; 
			template = templateLicenseOCR;
			break;
		// Types 128 and 256 send a single space as template, unlike the empty template of most
		// types and the caller's templateLicenseOCR used by 64.
		case 128:
			analyseType = "4"; 
			template = " ";
			break;
		case 256:
			analyseType = "4"; 
			template = " ";
			break;
		case 1024:
			analyseType = "4001"; 
			template = "";
			break;
		case 2048:
			analyseType = "11"; 
			template = "";
			break;
		case 4096:
			analyseType = "10"; 
			template = "";
			break;
		case 8192:
			analyseType = "1002"; 
			template = "";
			break;
		default:
			break;
		}
		MPRVSPConnectionParam mConnectionParam = new MPRVSPConnectionParam(); 
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("apiKey", APIKEY);
		dataMap.put("serviceType", analyseType);
		dataMap.put("responseType", String.valueOf(SERVER_RESPONSE_PARSER_TYPE));
		dataMap.put("template", template);
		dataMap.put("openField", openField);
		dataMap.put("region", region);
		// For 1024 and 8192 the identity fields are copied from bankCardVerifys; a missing key
		// puts null into dataMap, and a null map sends only verifyType.
		if (serviceType == 1024) {
			dataMap.put("verifyType", "0");
			if (bankCardVerifys != null) {
				dataMap.put("name", bankCardVerifys.get("name"));
				dataMap.put("idCardNum", bankCardVerifys.get("idCardNum"));
				dataMap.put("phone", bankCardVerifys.get("phone"));
			}
		}
		if (serviceType == 8192) {
			dataMap.put("verifyType", "0");
			if (bankCardVerifys != null) {
				dataMap.put("name", bankCardVerifys.get("name"));
				dataMap.put("idCardNum", bankCardVerifys.get("idCardNum"));
				dataMap.put("phone", bankCardVerifys.get("phone"));
				dataMap.put("ucCardNum", bankCardVerifys.get("ucCardNum"));
			}
		}
		// Type 4 sends verifyType "1", while 1024 and 8192 send "0".
		if(serviceType == 4)
			dataMap.put("verifyType", "1");
		// The coordinate flag is sent only for 4096; isCoordinate has no effect for other types.
		if (serviceType == 4096) {
			String coordinate_str = "";
			if(isCoordinate) coordinate_str = "1";
			else coordinate_str = "0";
			System.out.println("===================coordinate:"  + coordinate_str);
			dataMap.put("coordinate", coordinate_str);
		}

		//------- get result through server  -------
		String callbackUrl = "http://localhost:8080/";
		dataMap.put("callbackUrl", callbackUrl);
		// A fresh random UUID tags each request so its batch result can be fetched with
		// getBatchResult; saving it to PATH_SEQUENCE lets readFromFile return it later.
		String sequence = UUID.randomUUID().toString();
		dataMap.put("sequence", sequence);
		WriteToFile(sequence, PATH_SEQUENCE);


		try {
			// A single image goes in the singular fields, using only the first secondary path;
			// zero or several go in the list fields. Any exception here is printed, and the param
			// is still returned without those paths.
			if (imagePaths.size() == 1) {
				mConnectionParam.imagePath = imagePaths.get(0);
				if(secImagePaths.size() != 0)
					mConnectionParam.secImagePath = secImagePaths.get(0);
			}
			else {
				mConnectionParam.imagePaths = imagePaths;
				mConnectionParam.secImagePaths = secImagePaths;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		mConnectionParam.textMap = dataMap;
		return mConnectionParam;
	}
	
	/**
	 * Wraps the one path in a list and sends it through imagePaths rather than imagePath, unlike
	 * generateParam's single-image case.
	 */
	public static String doUpLoadImg(String serviceType, String filePath){
		ArrayList<String> imagePaths = new ArrayList<String>();
		imagePaths.add(filePath);
		MPRVSPOperation mMPRVSPOperation = new MPRVSPOperation(SERVER_API_UPLOADIMG, null);
		MPRVSPConnectionParam mConnectionParam = new MPRVSPConnectionParam();
		mConnectionParam.textMap = new HashMap<String, String>();
		mConnectionParam.textMap.put("apiKey", APIKEY);
		mConnectionParam.textMap.put("serviceType", serviceType);
		mConnectionParam.imagePaths = imagePaths;
		MPRVSPConnectionResult mRVSPConnectionResult  = mMPRVSPOperation.doImageRec(mConnectionParam);
		System.out.println("Test -------> result: " + mRVSPConnectionResult.result);
		return mRVSPConnectionResult.result;
	}

	public static String doUpLoadImg(String serviceType, ArrayList<String> imagePaths){
		MPRVSPOperation mMPRVSPOperation = new MPRVSPOperation(SERVER_API_UPLOADIMG, null);
		MPRVSPConnectionParam mConnectionParam = new MPRVSPConnectionParam();
		mConnectionParam.textMap = new HashMap<String, String>();
		mConnectionParam.textMap.put("apiKey", APIKEY);
		mConnectionParam.textMap.put("serviceType", serviceType);
		mConnectionParam.imagePaths = imagePaths;
		MPRVSPConnectionResult mRVSPConnectionResult  = mMPRVSPOperation.doImageRec(mConnectionParam);
		System.out.println("Test -------> result: " + mRVSPConnectionResult.result);
		return mRVSPConnectionResult.result;
	}
	
	/**
	 * The sequence should be one that generateParam created, e.g. readFromFile(PATH_SEQUENCE), and
	 * it goes to the batch endpoint chosen by setServerConfig.
	 */
	public static String getBatchResult(String sequence){
		MPRVSPOperation mMPRVSPOperation = new MPRVSPOperation(SERVER_API_BATCH, null);
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("apiKey", APIKEY);
		dataMap.put("sequence", sequence);
		MPRVSPConnectionParam mConnectionParam = new MPRVSPConnectionParam();
		mConnectionParam.textMap = dataMap;
		
		MPRVSPConnectionResult mRVSPConnectionResult  = mMPRVSPOperation.doImageRec(mConnectionParam);
		return mRVSPConnectionResult.result;
	}
	
	/**
	 * Creates any missing parent directories and the file, then replaces its content, because the
	 * stream does not append. IOExceptions are printed and not rethrown.
	 */
	public static void WriteToFile(String value, String path) {
		try {
			File file = new File(path);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream fos;
			fos = new FileOutputStream(path);
			fos.write(value.getBytes());
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the number of bytes available() reports in one read and decodes them as GB2312;
	 * returns "" if opening or reading throws an IOException.
	 */
	public static String readFromFile(String path) {
		String reValue = "";
		File myFile = new File(path);
		FileInputStream inputStream;
		try {
			inputStream = new FileInputStream(myFile);
			int length = inputStream.available();
			byte bytes[] = new byte[length];
			inputStream.read(bytes);
			inputStream.close();
			reValue = new String(bytes, "GB2312");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return reValue;
	}
	
}
