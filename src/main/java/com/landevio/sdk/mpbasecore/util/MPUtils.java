/*
 * Static helpers for an SDK. They build paths under the external-storage root, copy bundled assets
 * into that directory tree, keep small values in one private SharedPreferences file, draw
 * watermarks on bitmaps, and turn raw BGR, RGBA and NV21 frames into JPEG bytes. The SDK root is
 * static state. It is computed when the class loads and can be replaced by setSDKRootDir, so
 * copyAssetsSubDirToSDKSubDir writes under whichever root was set last. Calling setSDKRootDir
 * before copying puts the assets in a per-package folder. All preference readers and writers share
 * one file, so their keys share one namespace. The two rotation helpers are private and are
 * reached only through getByteFormYUV420.
 */
package com.landevio.sdk.mpbasecore.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MPUtils
{
	private static final String TAG = "MPUtils";

	/**
	 * Evaluated once, when the class loads. If external storage is not mounted, getStoragePath
	 * returns null and string concatenation gives a path that starts with the text "null".
	 */
	private static final String MP_ROOT_DIR = getStoragePath() + "/Landevio/";
	/**
	 * Not final. setSDKRootDir replaces it, and every later getSDKRootDir call and asset copy uses
	 * the new value.
	 */
	private static String MP_SDK_ROOT_DIR = MP_ROOT_DIR + "SDK/";

	private static final String MP_SDK_PREFERENCE = "landevio_sdk_preference";

	public static String getSDKRootDir()
	{
		return MP_SDK_ROOT_DIR;
	}
	
	/**
	 * 将sdk资源目录设为按包名区分的子目录
	 * @param cntxt
	 * @return 新的sdk资源目录
	 */
	public static String setSDKRootDir(Context cntxt)
	{
		// Rebuilds the path from a fresh storage lookup rather than from MP_ROOT_DIR, so the
		// storage state is read again at call time. For example, package x.y gives
		// <storage>/Landevio/SDK/x.y/.
		MP_SDK_ROOT_DIR = getStoragePath() + "/Landevio/" + "SDK/" + cntxt.getPackageName() + "/";
		
		return MP_SDK_ROOT_DIR;
	}

	/**
	 * 
	 * @param imgData
	 * @param dirPath
	 * @param fileName
	 */
	public static void saveFile(byte[] imgData, String dirPath, String fileName)
	{
		File file = new File(dirPath);
		// mkdir creates only the last path segment, so the parent of dirPath must already exist
		// for the write below to succeed.
		if (!file.exists())
		{
			file.mkdir();
		}
		
		File filePath = new File(dirPath, fileName);
		FileOutputStream fos = null;
		try 
		{
			// An existing file with the same name is truncated and overwritten.
			fos = new FileOutputStream(filePath.getPath());
			fos.write(imgData);
			fos.flush();

			MPLog.d(TAG, "savePic finish");
		} 
		catch (Exception ex) 
		{
			// Failures are only logged, so callers get no signal that the file was not written.
			MPLog.e(TAG, "savePic->exception:" + ex);
		}
		finally
		{
			try 
			{
				fos.close();
			} catch (Exception e) 
			{
				MPLog.e(TAG, "savePic->close stream exception:" + e);
			}
		}
	}
	
	/**
	 * 根据类名得到相应资源的id
	 * @param packageName
	 * @param className
	 * @param name
	 * @return
	 */
	public static int getIdByName(String packageName, String className, String name)
	{
		// Stays zero when no nested class matches or when one of the caught reflection errors
		// occurs.
		int id = 0;
		
		try
		{
			// Loads the generated R class of the given package and walks its nested resource
			// classes.
			Class[] clazz = Class.forName(packageName + ".R").getClasses();
			Class<?> desireClass = null;
			for (int i = 0; i < clazz.length; i++)
			{
				Class<?> _class = clazz[i];
				// Nested class binary names have the form outer$inner, so element 1 of the split
				// is the simple name. For example, x.y.R$layout gives layout.
				String s = _class.getName().split("\\$")[1];
				if (s.equals(className))
				{
					desireClass = clazz[i];
					break;
				}
			}
			
			if (desireClass != null)
			{
				// Reads a static int field, so the object argument is ignored.
				id = desireClass.getField(name).getInt(desireClass);
			}
		}
		catch (ClassNotFoundException e)
		{
			MPLog.e(TAG, "getIdByName->ClassNotFoundException:" + e);
		}
		catch (IllegalArgumentException e)
		{
			MPLog.e(TAG, "getIdByName->IllegalArgumentException:" + e);
		}
		catch (SecurityException e)
		{
			MPLog.e(TAG, "getIdByName->SecurityException:" + e);
		}
		catch (IllegalAccessException e)
		{
			MPLog.e(TAG, "getIdByName->IllegalAccessException:" + e);
		}
		catch (NoSuchFieldException e)
		{
			MPLog.e(TAG, "getIdByName->NoSuchFieldException:" + e);
		}
		
		return id;
	}

	/**
	 * sdk资源文件从assets->sdk资源目录
	 * @param assetSubDir
	 * @param sdkSubDir
	 * @return
	 */
	public static boolean copyAssetsSubDirToSDKSubDir(Context cntxt, String assetSubDir, String sdkSubDir)
	{
		// A null or empty sdkSubDir copies straight into the root. Any other value is appended
		// with no separator, and the root already ends with a slash.
		String workingPath = MP_SDK_ROOT_DIR + (TextUtils.isEmpty(sdkSubDir) ? "" : sdkSubDir);
		return copyAssetsFileDir(cntxt, assetSubDir, workingPath);
	}

	/**
	 * 递归复制assets目录到指定目录
	 * @param cntxt
	 * @param assetSubDir
	 * @param sdSubDir
	 * @return
	 */
	private static boolean copyAssetsFileDir(Context cntxt, String assetSubDir, String sdSubDir)
	{
		// False if listing fails. Otherwise true, unless an I/O error or a failed subfolder copy
		// stops the loop early.
		boolean rtnVal = false;

		String[] fileNames = null;

		try {
			// An IOException while listing returns false before any directory is created.
			fileNames = cntxt.getResources().getAssets().list(assetSubDir);
		} catch (IOException e1) {
			return rtnVal;
		}

		File mWorkingPath = new File(sdSubDir);
		if (!mWorkingPath.exists())
		{
			// A failed mkdirs is only logged. The FileOutputStream calls below then throw
			// FileNotFoundException, which makes the result false.
			if (!mWorkingPath.mkdirs()) {
				MPLog.w(TAG, "copyAssetsFileDir -> mkdirs fail");
			}
		}

		rtnVal = true;
		for (int i = 0; i < fileNames.length; i++) {
			try {
				String fileName = fileNames[i];
				// The presence of a dot is the only test that separates files from folders, so an
				// asset file without an extension is recursed into as a folder.
				if (fileName.contains(".")) {
					File outFile = new File(mWorkingPath, fileName);
					// Any existing copy is deleted first, so each run replaces the files.
					if (outFile.exists())
						outFile.delete();

					InputStream in = null;
					OutputStream out = null;
					try {
						// At the asset root the bare name is opened, because joining with an empty
						// prefix would produce a leading slash.
						if (assetSubDir.length() != 0)
							in = cntxt.getAssets().open(assetSubDir + "/" + fileName);
						else
							in = cntxt.getAssets().open(fileName);
						out = new FileOutputStream(outFile);

						// Transfer bytes from in to out
						byte[] buf = new byte[1024];
						int len;
						// Copies in 1 KB chunks until read returns -1 at end of stream.
						while ((len = in.read(buf)) > 0) {
							out.write(buf, 0, len);
						}
					} finally {
						// The nested finally still closes out when closing in throws.
						try {
							if (in != null)
								in.close();
						} finally {
							if (out != null)
								out.close();
						}
					}
				} else {
					// The asset path gets a slash separator only below the asset root. The target
					// path gets the folder name plus a trailing slash, and below the root it also
					// gets an extra leading slash.
					if (assetSubDir.length() == 0)
						rtnVal = copyAssetsFileDir(cntxt, fileName, sdSubDir + fileName + "/");
					else
						rtnVal = copyAssetsFileDir(cntxt, assetSubDir + "/" + fileName, sdSubDir + "/" + fileName + "/");
					// A failed subfolder copy skips the remaining siblings and passes false up the
					// recursion.
					if (!rtnVal)
						break;
				}
			} catch (FileNotFoundException e) {
				// A missing asset or an output file that cannot be opened ends the whole loop.
				// Files copied so far stay on disk.
				e.printStackTrace();
				rtnVal = false;
				break;
			} catch (IOException e) {
				e.printStackTrace();
				rtnVal = false;
				break;
			}
		}

		return rtnVal;
	}

	/**
	 * 
	 * @param cntxt
	 * @param key
	 * @return
	 */
	public static boolean readCopyStates(Context cntxt, String key)
	{
		SharedPreferences syscfg = cntxt.getSharedPreferences(MP_SDK_PREFERENCE,
																Context.MODE_PRIVATE);
		// Defaults to false, so a key that was never saved reads as not copied.
		return syscfg.getBoolean(key, false);
	}

	/**
	 * 
	 * @param cntxt
	 * @param key
	 * @param isCopy
	 */ 
	public static void saveCopyStates(Context cntxt, String key, boolean isCopy)
	{
		SharedPreferences syscfg = cntxt.getSharedPreferences(MP_SDK_PREFERENCE,
																Context.MODE_PRIVATE);
		// commit writes synchronously and blocks the caller until the preference file is written.
		syscfg.edit().putBoolean(key, isCopy).commit();
	}
	
	/**
	 * 读取某一个键值对
	 * @param cntxt
	 * @param key
	 * @return
	 */
	public static String readKey(Context cntxt, String key)
	{
		SharedPreferences syscfg = cntxt.getSharedPreferences(MP_SDK_PREFERENCE,
															Context.MODE_PRIVATE);
		// Returns null when the key is absent.
		return syscfg.getString(key, null);
	}
	
	/**
	 * 保存键值对信息
	 * @param cntxt
	 * @param key
	 * @param value
	 */
	public static void saveKey(Context cntxt, String key, String value)
	{
		SharedPreferences syscfg = cntxt.getSharedPreferences(MP_SDK_PREFERENCE,
															Context.MODE_PRIVATE);
		// Per SharedPreferences.Editor, a null value removes the key.
		syscfg.edit().putString(key, value).commit();
	}
	
	private static String getStoragePath()
	{
		String path = null;
		// Only the mounted state counts. Read-only or absent storage gives null.
		final boolean sdcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		
		if (sdcardExist)
		{
			//外置存储路径
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		
		return path;
	}
	
	/**
	 * 读取某一个键值对
	 * @param cntxt
	 * @param key
	 * @return
	 */
	public static int readKeyInt(Context cntxt, String key)
	{
		SharedPreferences syscfg = cntxt.getSharedPreferences(MP_SDK_PREFERENCE,
															Context.MODE_PRIVATE);
		// A missing key gives 0, which cannot be told apart from a stored 0.
		return syscfg.getInt(key, 0);
	}
	
	/**
	 * 保存键值对信息
	 * @param cntxt
	 * @param key
	 * @param value
	 */
	public static void saveKeyInt(Context cntxt, String key, int value)
	{
		SharedPreferences syscfg = cntxt.getSharedPreferences(MP_SDK_PREFERENCE,
															Context.MODE_PRIVATE);
		syscfg.edit().putInt(key, value).commit();
	}
	
	/**
	 * 读取某一个键值对
	 * @param cntxt
	 * @param key
	 * @return
	 */
	public static boolean readKeyBoolean(Context cntxt, String key)
	{
		SharedPreferences syscfg = cntxt.getSharedPreferences(MP_SDK_PREFERENCE,
															Context.MODE_PRIVATE);
		// Unlike readCopyStates, a missing key reads as true here, although both use the same
		// file.
		return syscfg.getBoolean(key, true);
	}
	
	/**
	 * 保存键值对信息
	 * @param cntxt
	 * @param key
	 * @param value
	 */
	public static void saveKeyBoolean(Context cntxt, String key, Boolean value)
	{
		SharedPreferences syscfg = cntxt.getSharedPreferences(MP_SDK_PREFERENCE,
															Context.MODE_PRIVATE);
		// The Boolean is auto-unboxed, so a null value throws NullPointerException.
		syscfg.edit().putBoolean(key, value).commit();
	}
	
	/**
	 * 添加文字水印
	 * @param src 原图片
	 * @param watermark 水印文字
	 * @param mTxtx,mTxty 水印位置(未使用)
	 * @param fSize 字体大小
	 * @param WContextColor 文字颜色
	 * @return
	 */
	 public static Bitmap addTextWatermark(Bitmap src, String watermark, int mTxtx, int mTxty, float fSize, int WContextColor){

	      if (src == null) {
	          return null;

	      }

	      int w = src.getWidth();

	      int h = src.getHeight();

	      Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);//创建新图片。

	      Canvas cv = new Canvas(newb);

	      cv.drawBitmap(src, 0, 0, null);//在 0，0坐标开始画入原图片
	      
	      //draw backgroud
	      Paint paint_bg = new Paint();
	      paint_bg.setStyle(Paint.Style.FILL);
	      paint_bg.setColor(Color.WHITE);
	      // White band inset 20 px from the left and right edges, spanning from 80 px to 20 px
	      // above the bottom. For example, a 640x480 image gets a rectangle from (20,400) to
	      // (620,460).
	      cv.drawRect(20, h-80, w-20, h-20, paint_bg);

	      TextPaint textPaint = new TextPaint();
	      textPaint.setColor(WContextColor);
	      textPaint.setTextSize(fSize);
	      textPaint.setAntiAlias(true);
	      // Text is centred and wraps within w - 80 px. After the translate it sits 20 px inside
	      // the band on each side (560 px wide for a 640 px image). Text taller than 60 px runs
	      // past the band's bottom edge.
	      StaticLayout layout = new StaticLayout(watermark, textPaint, w - 80, 
	                            Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);

	      // save and restore limit the translation to the text draw.
	      cv.save();
	      cv.translate(40, h - 80);
	      layout.draw(cv);
	      cv.restore();
	      return newb;
	 }


	 /**
	  * 加图片水印
	  * @param src 要加水印图片
	  * @param watermark 水印图片
	  * @param paddingLeft 水印的左边的位置
	  * @param paddingTop 水印的顶部位置
	  * @return 使用canvas绘制的新图片。
	  */
	 public static Bitmap addWatermark(Bitmap src, Bitmap watermark,
	     int paddingLeft, int paddingTop)
	 {
	     if (src == null || watermark == null)// 得到该两张图以后才能继续。
	     {
	         return null;
	     }
	     int w = src.getWidth();// 得到背景图宽
	     int h = src.getHeight();// 得到背景图高
	     int wh = watermark.getHeight();// 得到水印层高
	     Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);// 创建和背景一样大小的底图。
	     Canvas cv = new Canvas(newb);// 把新建的底图放到canvas中。
	     // 在canvas中绘制原图
	     cv.drawBitmap(src, 0, 0, null);// Paint使用null。
	     // 在canvas中绘制水印层
	     cv.drawBitmap(watermark, paddingLeft, paddingTop, null);

	     cv.save(Canvas.ALL_SAVE_FLAG);
	     cv.restore();
	     return newb;
	 }
	 
	 public static void saveYuvDataToJpeg(byte[] data, int imgWidth, int imgHeight, Rect bmpRect, String filePath)
	 {
		 try {
			 // data must be NV21 with at least imgWidth*imgHeight*3/2 bytes. Null strides mean the
			 // rows are tightly packed.
			 YuvImage image = new YuvImage(data, ImageFormat.NV21, imgWidth, imgHeight, null);
			 File file = new File(filePath);
			 // A path with no parent makes getParentFile return null, and the resulting
			 // NullPointerException is not one of the caught types.
			 if (!file.getParentFile().exists())
			 {
				 file.getParentFile().mkdirs();
			 }
			 
			 if ( !file.exists())
			 {
				 file.createNewFile();
			 }

			 FileOutputStream fos  = new FileOutputStream(file);
			 // A null bmpRect encodes the whole frame. Otherwise only that crop is encoded.
			 // Quality is 60 in both cases.
			 if (bmpRect == null)
			 {
				 image.compressToJpeg(new Rect(0, 0, imgWidth, imgHeight), 60, fos);
			 }
			 else
			 {
				 image.compressToJpeg(bmpRect, 60, fos);
			 }

			 fos.flush();
			 fos.close();
		 } 
		 catch(FileNotFoundException e){
			 e.printStackTrace();
		 } 
		 catch(IOException e){
			 e.printStackTrace();
		 }
	 }
	 
	/**
	 * 将三分量的bgr数据转成指定格式
	 * 
	 * @param frame_buffer
	 *            bmp的三分量数据
	 * @return byte类型的bitmap
	 */
	public static byte[] getByteFromBGR(byte[] frame_buffer, int imgWidth,
			int imgHeight) {
		// pos walks the source at 3 bytes per pixel in B, G, R order, and index walks the output
		// at one int per pixel. frame_buffer needs at least width*height*3 bytes.
		int pos = 0;
		int index = 0;
		int[] pixels = new int[imgWidth * imgHeight];
		for (int i = 0; i < imgHeight; i++) {
			for (int j = 0; j < imgWidth; j++) {
				int B = (frame_buffer[pos + 0]) & 0xFF;
				int G = (frame_buffer[pos + 1]) & 0xFF;
				int R = (frame_buffer[pos + 2]) & 0xFF;
				// Packs an opaque ARGB pixel. For example, B=0x10, G=0x20, R=0x30 gives
				// 0xFF302010.
				int C = 0xFF << 24 | R << 16 | G << 8 | B;
				pixels[index] = C;
				pos = pos + 3;
				index++;
			}
		}
		Bitmap tempBitmap;
		tempBitmap = Bitmap.createBitmap(pixels, imgWidth, imgHeight,
				android.graphics.Bitmap.Config.ARGB_8888);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG at quality 90. The alpha channel is dropped.
		tempBitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		byte[] myByte = baos.toByteArray();
		return myByte;
	}
	
	/**
	 * 将四分量的rgba数据转成指定格式
	 * 
	 * @param frame_buffer
	 *            bmp的四分量数据
	 * @return byte类型的bitmap
	 */
	public static byte[] getByteFromRGB(byte[] frame_buffer, int imgWidth, int imgHeight) {
		int pos = 0;
		int index = 0;
		int[] pixels = new int[imgWidth*imgHeight];
		for (int i = 0; i < imgHeight; i++) {
			for (int j = 0; j < imgWidth; j++) {
				int R = (frame_buffer[pos + 0]) & 0xFF;
				int G = (frame_buffer[pos + 1]) & 0xFF;
				int B = (frame_buffer[pos + 2]) & 0xFF;
				// The alpha byte is not masked, but shifting it into the top 8 bits pushes out its
				// sign extension. For example, R=1, G=2, B=3, A=0x80 gives 0x80010203.
				int C = (frame_buffer[pos + 3]) << 24 | R << 16 | G << 8 | B;
				pixels[index] = C;
				pos = pos + 4;
				index++;
			}
		}
		Bitmap tempBitmap;
		tempBitmap = Bitmap.createBitmap(pixels, imgWidth, imgHeight,
				android.graphics.Bitmap.Config.ARGB_8888);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		tempBitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		byte[] myByte = baos.toByteArray();

		return myByte;
	}
	
	/**
	 * 将yuv420sp(NV21)数据按旋转方向转成jpeg
	 * 
	 * @param frame_buffer
	 *            NV21数据
	 * @return jpeg数据
	 */
	public static byte[] getByteFormYUV420(byte[] frame_buffer, int imgWidth, int imgHeight, int rotation)
	{
		int width = imgWidth;
		int height = imgHeight;
		// Only 1 and 3 change the data. 1 applies rotateYUV420spRotateNegative90 and swaps width
		// and height. 3 then also applies rotateYUV420spNegative180. 0, 2 and any other value
		// encode the frame unchanged.
		switch (rotation)
		{
			case 1:
				frame_buffer = rotateYUV420spRotateNegative90(frame_buffer, imgWidth, imgHeight);
				width = imgHeight;
				height = imgWidth;
				break;
	
			case 3:
				frame_buffer = rotateYUV420spRotateNegative90(frame_buffer, imgWidth, imgHeight);
				// Gets the original dimensions, but it only reverses width*height luma bytes and
				// the chroma pairs after them, so the swap makes no difference to the sizes.
				frame_buffer = rotateYUV420spNegative180(frame_buffer, imgWidth, imgHeight);
				width = imgHeight;
				height = imgWidth;
				break;
			case 0:
			case 2:
			default:
		}	
		
		YuvImage image = new YuvImage(frame_buffer, ImageFormat.NV21, width, height, null);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Encodes the full frame at quality 80.
		image.compressToJpeg(new Rect(0, 0, width, height), 80, baos);
		return baos.toByteArray();
	}
	
	public static byte[] convertBitmap2Byte(Bitmap bitmap)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG at quality 100. A null bitmap throws NullPointerException.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}
	
	public static Bitmap convertByte2Bitmap(byte[] data)
	{
		Bitmap bitmap = null;
		if (data == null)
		{
			return null;
		}
		
		// decodeByteArray returns null when the bytes are not a decodable image.
		bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		return bitmap;
	}
	
	private static byte[] rotateYUV420spRotateNegative90(byte[] srcData, int srcWidth, int srcHeight) 
	{
		byte[] dstData = new byte[srcData.length];

		int nWidth = 0, nHeight = 0;
		int wh = 0;
		int uvHeight = 0;
		// nWidth and nHeight are zero, so for any nonzero size this sets wh to the luma size and
		// uvHeight to half the rows.
		if(srcWidth != nWidth || srcHeight != nHeight)
		{
			wh = srcWidth*srcHeight;
			uvHeight = srcHeight>>1; // uvHeight = height / 2
		}

		//旋转Y
		int k = 0;
		// Each pass emits source column srcWidth-1-i from top to bottom as one output row. For
		// example, 2x2 luma [a b / c d] becomes [b d / a c].
		for(int i=0; i<srcWidth; i++)
		{
			int nPos = srcWidth - 1;
			for(int j=0; j<srcHeight; j++)
			{
				dstData[k] = srcData[nPos - i];
				k++;
				nPos += srcWidth;
			}
		}

		//旋转UV
		for(int i=0; i<srcWidth; i+=2)
		{
			int nPos = wh + srcWidth - 1;
			for(int j=0; j<uvHeight; j++)
			{
				dstData[k] = srcData[nPos - i - 1];
				dstData[k+1] = srcData[nPos - i];
				k += 2;
				nPos += srcWidth;
			}
		}

		return dstData;
	}
	
	private static byte[] rotateYUV420spNegative180(byte[] srcData, int srcWidth, int srcHeight) 
	{
		// Output size assumes a full NV21 frame of width*height*3/2 bytes.
		byte[] dst = new byte[srcWidth * srcHeight * 3 / 2];
		int i = 0;
		int count = 0;
		// Reversing the luma byte by byte rotates that plane 180 degrees.
		for (i = srcWidth * srcHeight - 1; i >= 0; i--) 
		{
			dst[count] = srcData[i];
			count++;
		}

		i = srcWidth * srcHeight * 3 / 2 - 1;
		// Chroma pairs are copied from the end backwards with each pair's byte order kept, so V
		// stays before U. For example, 4x2 luma (12 bytes in total) takes source bytes 10,11 and
		// then 8,9.
		for (i = srcWidth * srcHeight * 3 / 2 - 1; i > srcWidth
				* srcHeight; i -= 2) 
		{
			dst[count++] = srcData[i - 1];
			dst[count++] = srcData[i];
		}
		return dst;
	}
}
