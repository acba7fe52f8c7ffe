package com.kernal.smartvisionocr.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Storage helpers for the text-recognition engine, whose files live in
 * getSDPath() + "/androidWT/smartVisition/" (see RecogOpera).
 */
public class Utils {
	private static final String ENGINE_DIR = "/androidWT/smartVisition/";
	private static final String ASSET_DIR = "smartVisition";

	/** The external storage directory, or null when none is mounted. */
	public static String getSDPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	/**
	 * Copies the engine files shipped in assets/smartVisition/ into the engine directory, skipping
	 * files already there. Nothing is copied when storage is missing or the assets hold no such files.
	 */
	public static void copyFile(Context context) {
		String sdPath = getSDPath();
		if (sdPath == null) {
			return;
		}
		File dir = new File(sdPath + ENGINE_DIR);
		try {
			String[] names = context.getAssets().list(ASSET_DIR);
			if (names == null || names.length == 0) {
				return;
			}
			dir.mkdirs();
			for (String name : names) {
				File out = new File(dir, name);
				if (out.exists()) {
					continue;
				}
				InputStream in = context.getAssets().open(ASSET_DIR + "/" + name);
				OutputStream os = new FileOutputStream(out);
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					os.write(buf, 0, len);
				}
				in.close();
				os.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
