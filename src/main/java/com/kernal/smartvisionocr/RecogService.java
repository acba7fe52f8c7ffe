package com.kernal.smartvisionocr;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bound service for the text-recognition engine: its binder hands each call on to RecogOpera. The
 * engine's start-up (RecogOpera.initOCR) is its licence check; until it returns 0, recognition is
 * refused with that code.
 */
public class RecogService extends Service {
	private RecogOpera recogOpera;
	private int initCode = -1;
	private MyBinder binder = new MyBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		recogOpera = RecogOpera.getInstance(getApplicationContext());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		if (initCode == 0) {
			recogOpera.unInitOCR();
		}
		super.onDestroy();
	}

	public class MyBinder extends Binder {
		public int getInitSmartVisionOcrSDK() {
			initCode = recogOpera.initOCR();
			return initCode;
		}

		public void AddTemplateFile() {
			recogOpera.AddTemplateFile();
		}

		public void SetCurrentTemplate(String templateId) {
			recogOpera.SetCurrentTemplate(templateId);
		}

		public void SetROI(int[] regionPos, int width, int height) {
			recogOpera.SetROI(regionPos, width, height);
		}

		public void LoadStreamNV21(byte[] data, int width, int height) {
			recogOpera.LoadStreamNV21(data, width, height);
		}

		/**
		 * Recognises the loaded frame with the given template. The engine takes no dev code of its
		 * own, so devcode is not used here; a refused start-up refuses every call.
		 */
		public int Recognize(String devcode, String templateId) {
			if (initCode != 0) {
				return initCode;
			}
			recogOpera.SetCurrentTemplate(templateId);
			return recogOpera.Recognize();
		}

		public String GetResults(int[] nCharCount) {
			return recogOpera.GetResults(nCharCount);
		}
	}
}
