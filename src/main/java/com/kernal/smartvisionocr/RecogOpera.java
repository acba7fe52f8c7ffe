/*
 * Thin wrapper that forwards each call to one smartvisionAPI engine and adds nothing else.
 * getInstance caches the first instance, so every caller of it shares the same engine and its
 * loaded templates and image. Engine data and the template file are both read from the same
 * smartVisition directory on the SD card.
 */
package com.kernal.smartvisionocr;

import android.content.Context;

import com.kernal.smartvisionocr.utils.Utils;
import com.wintone.smartvision.smartvisionAPI;

public class RecogOpera {
	private static RecogOpera single = null;
	private smartvisionAPI api;
	private Context context;

	/**
	 * Not synchronized, and the context from the first call is kept; later contexts are ignored.
	 * The public constructor still allows separate instances with their own engine.
	 */
	public static RecogOpera getInstance(Context context) {
		if (single == null) {
			single = new RecogOpera(context);
		}
		return single;
	}

	public RecogOpera(Context context) {
		this.context = context;
		api = new smartvisionAPI();

	}

	public int initOCR() {
		// 初始化OCR
		String pntWTPENPDAPath = Utils.getSDPath()
				+ "/androidWT/smartVisition/";
		// 开始初始化
		int response = api.svInitOcrEngine(pntWTPENPDAPath, "");
		System.out.println("初始化返回值:" + response);
		return response;
	}

	public void unInitOCR() {
		api.svUninitOcrEngine();
	}

	public void SetROI(int[] regionPos, int width, int height) {
		api.svSetROI(regionPos, width, height);
	}

	public void LoadStreamNV21(byte[] ImageStreamNV21, int Width, int Height) {
		api.svLoadStreamNV21(ImageStreamNV21, Width, Height);
	}

	public void LoadImageFile(String jstrImagePath) {
		api.svLoadImageFile(jstrImagePath);
	}

	public void AddTemplateFile() {
		// 加载模版文件
		String TemplatePath = Utils.getSDPath()
				+ "/androidWT/smartVisition/SZHY.xml";
		// Template path is fixed and lies in the same directory that initOCR passes to the engine.
		api.svAddTemplateFile(TemplatePath);

	}

	public void SetCurrentTemplate(String jstrTempalgeID) {
		api.svSetCurrentTemplate(jstrTempalgeID);
	}

	public void RemoveTemplate(String jstrTempalgeID) {
		api.svRemoveTemplate(jstrTempalgeID);
	}

	public void svSaveImage(String jstrSaveImageFileName) {
		api.svSaveImage(jstrSaveImageFileName);
	}

	public void RemoveAllTemplates() {
		api.svRemoveAllTemplates();
	}

	public int Recognize() {
		int response = api.svRecognize();
		return response;
	}

	public String GetResults(int[] nCharCount) {
		// Trims surrounding whitespace from the engine text; a null from svGetResults would throw
		// here.
		String result = api.svGetResults(nCharCount).trim();
		return result;
	}

	public void svGetResLinePos(int[] LeftUpPoint, int[] RightDownPoint) {
		api.svGetResLinePos(LeftUpPoint, RightDownPoint);
	}

	public void svSaveImageResLine(String jstrSaveImageFileName) {
		api.svSaveImageResLine(jstrSaveImageFileName);
	}

}
