/*
 * Runs action-based liveness detection over a queue of required actions, optionally followed by
 * silent scoring of captured frames. initAlgorithm validates and copies the actions, chooses the
 * action whose captures get saved, and starts the native MPLiveDetectAlgorithm; with flag 0x80 it
 * also starts an MPLiveDetectSilentWrapper. Each executeAlgorithm call sets up the native strategy
 * for the action at the head of the queue, processes one frame, and removes the action once its
 * count is reached. When the priority action succeeds, processPicFromLive pulls up to five
 * captured frames, votes on their silent scores, and may save them as JPEG files and cache them.
 */
package com.landevio.sdk.mplivedetect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;
import com.landevio.sdk.mpbasecore.data.IMPDataCache;
import com.landevio.sdk.mpbasecore.data.MPDataInfo;
import com.landevio.sdk.mpbasecore.data.MPDataProvider;
import com.landevio.sdk.mpbasecore.util.MPAESUtils;
import com.landevio.sdk.mpbasecore.util.MPLog;
import com.landevio.sdk.mpbasecore.util.MPNetUtil;
import com.landevio.sdk.mpbasecore.util.MPUtils;
import com.landevio.sdk.mplivedetect.algorithm.ILiveDetect;
import com.landevio.sdk.mplivedetect.algorithm.MPLiveDetectSilentWrapper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

public class MPLiveDetectAlgWrapper implements ILiveDetect, IMPDataCache<byte[]>{
	private static final String TAG = "MPLiveDetectAlgWrapper";
	private MPLiveDetectAlgorithm mMPLiveDetectAlgorithm;
	/**
	 * Working copy of the configured actions. The head is the action under test, and it is polled
	 * off when MPLiveAction.addCount returns false.
	 */
	private Queue<MPLiveAction> mActionList;
	/**
	 * Result of the latest executeAlgorithm call; processPicFromLive and doDataCache read and
	 * update it.
	 */
	private MPLiveDetectResult mLiveResult;
	private MPLiveDetectSilentWrapper mSilentAlg;
	private MPLiveDetectParam mSilentParam;
	private MPLiveDetectResult mSilentRes;
	/**
	 * Set after the first processPicFromLive call that saves an image, so later calls write no
	 * more files.
	 */
	private boolean mIsSaved = false;
	private boolean mIsSilentAfter = false;
	
	private String mSavePicPath;
	private String mSavePicName;
	private String mWaterText;
	private int mFlag;
	private int mWidth;
	private int mHeight;
	private MPDataInfo mDataInfo;
	private Context mContext;
	/**
	 * A silent score counts as a pass when 0 <= score < this value. It is replaced by the frame
	 * param's scoreThresh each time the silent vote is reset.
	 */
	private float mScoreThresh = 0.59f;
	//日志相关
    private boolean debugFlag = false;
    private String debugSaveFile;
    /**
     * Action type whose success triggers capture retrieval, set by getPriSaveAction; -1 when none
     * was found.
     */
    private int mPriorityActionSave = -2;
	public MPLiveDetectAlgWrapper()
	{
		mMPLiveDetectAlgorithm = new MPLiveDetectAlgorithm();
	}
	// The action detector that MPLiveDetectAlgAdapter picks when flag 0x40 is not set.
	private MPLiveDetectInitParam mInitParam;
	public MPLiveDetectAlgWrapper(MPAlgorithmInitParam initParam)
	{
		this();
		mInitParam = (MPLiveDetectInitParam)initParam;
	}
	@Override
	public int initLiveDetect()
	{
		return initAlgorithm(mInitParam);
	}
	@Override
	public MPLiveDetectResult doLiveDetect(MPLiveDetectParam param)
	{
		return executeAlgorithm(param);
	}
	@Override
	public int releaseLiveDetect()
	{
		releaseAlgorithm();
		return 0;
	}
	/**
	 * Returns -1 without touching the native algorithm when the param is null or any action is
	 * invalid. Otherwise it returns the native init code.
	 */
	public int initAlgorithm(MPLiveDetectInitParam initParam)
	{
		int res = -1;
		if(initParam == null)
		{
			MPLog.w(TAG, "initAlgorithm->param is null");
			return res;
		}
		//日志相关
		debugFlag = initParam.debug;
		debugSaveFile = initParam.debugSaveFile;
		
		mFlag = initParam.flag;
		mSavePicPath = initParam.savePicPath;
		mSavePicName = initParam.savePicName;
		mWaterText = initParam.waterText;
		mContext = initParam.context;
		if(!checkActionValid(initParam.liveActions))
		{
			MPLog.w(TAG, "initAlgorithm->action is invalid");
			return res;
		}
		// The actions are copied into new MPLiveAction objects built from type and count, so the
		// progress counted here is kept in objects separate from the caller's queue.
		coptyAcitons(initParam.liveActions);
		mPriorityActionSave = getPriSaveAction();
		if(TextUtils.isEmpty(initParam.modelPath))
		{
			// The default model directory is written back into the caller's init param.
			initParam.modelPath = MPUtils.getSDKRootDir() + "LiveDetect/model";
		}
		res = mMPLiveDetectAlgorithm.initAlgorithm(initParam.modelPath, initParam.lisensePath,initParam.context);	
		if((mFlag & 0x80) > 0)
		{
			mIsSilentAfter = true;
			mSilentAlg = new MPLiveDetectSilentWrapper(initParam);
			mSilentAlg.initAlgorithm();
		}else{
			mIsSilentAfter = false;
		}
		return res;
	}
	private void coptyAcitons(Queue<MPLiveAction> actions)
	{
		mActionList = new LinkedList<>();
		MPLiveAction olda = null;
		MPLiveAction act = null;
		for (Iterator<MPLiveAction> iterator = actions.iterator(); iterator.hasNext();)
		{
			olda = iterator.next();
			act = new MPLiveAction(olda.getActionType(), olda.getActionCount());
			mActionList.add(act);
		}
	}
	/**
	 * True only when the queue is non-null, non-empty, and every action passes both the type check
	 * and the count check.
	 */
	private boolean checkActionValid(Queue<MPLiveAction> actions)
	{
		boolean res = false;
		if(actions == null || actions.size() == 0)
		{
			return res;
		}
		
		for (Iterator<MPLiveAction> iterator = actions.iterator(); iterator.hasNext();)
		{
			MPLiveAction act = iterator.next();
			if(act.isActionValid() && act.isActionCountValid())
			{
				continue;
			}
			return res;
		}
		return true;
	}
	public void releaseAlgorithm()
	{
		mMPLiveDetectAlgorithm.releaseAlgorithm();
		// mSilentAlg exists only when init ran with flag 0x80, which mIsSilentAfter records.
		if(mIsSilentAfter)
		{
			mSilentAlg.releaseAlgorithm();
		}
	}
	
	/**
	 * Maps an action type, used as an index from 0 to 3, to the code given to the native strategy;
	 * for example, type 1 sends 3.
	 */
	private final static int[] mActionTypes = {2, 3, 6, 0};
	
	@SuppressLint("NewApi")
	public MPLiveDetectResult executeAlgorithm(MPLiveDetectParam param)
	{
		MPLog.d(TAG, "executeAlgorithm-> enter");
		// Returns null, not a result object, while the native algorithm cannot work.
		if (mMPLiveDetectAlgorithm.canAlgorithmWorked() == false)
		{
			MPLog.d(TAG, "executeAlgorithm->algorithm not inited");
			MPLog.d("Landevio", "LiveDetect  executeAlgorithm code=-2, no authority  ");
			
			return null;
		}
		mLiveResult = new MPLiveDetectResult();
		// An empty queue means every action has finished: status 3 with liveResult -99.
		if (mActionList.size() == 0)
		{
			mLiveResult.status = 3;
			mLiveResult.liveResult = -99;
			return mLiveResult;
		}
		
		MPLiveAction curAction = mActionList.peek();
		int actionType = curAction.getActionType();
		int actionValid = mActionTypes[actionType];
		int actionParam = -1;
		int[] liveActions = new int[] { actionValid, actionParam};
		int[] liveResults = new int[] { 1, 1 };
		// isOpt is 1 for the priority-save action. For that action, a native result of 1 goes
		// through capture retrieval instead of advancing the count directly.
		int isOpt = mPriorityActionSave == actionType ? 1 : 0;
		mMPLiveDetectAlgorithm.setLDStrategy(liveActions, liveResults, isOpt);
		//设置人脸大概框到算法
		if(param.faceLeft > 0 && param.faceTop > 0)
		{
			int[] markRectInt = new int[4];
			markRectInt[0] = param.faceLeft;
			markRectInt[1] = param.faceTop;
			markRectInt[2] = param.faceWidth;
			markRectInt[3] = param.faceHeight;
			mMPLiveDetectAlgorithm.SetFaceMark(markRectInt, param.overlap);
			MPLog.i("executeAlgorithm","set mark="+param.faceLeft+","+param.faceTop+","+param.faceWidth+","+param.faceHeight);
		}
		
		//人脸最小比例
		mMPLiveDetectAlgorithm.SetFaceMinRatio(param.minface, param.cutTopRatio, param.cutLeftRatio);
        	        
		 //设置抓拍参数
        float facesz=10.0f;
        float blursz=25.0f;
        float pitcycle=0.05f;
        float pitvel=95.0f;
		// Fixed capture settings go to the native algorithm before every frame.
		mMPLiveDetectAlgorithm.SetFaceCaptureParam(facesz, blursz, pitcycle, pitvel);
		
		int[] actionCount = new int[1];
		int[] faceRect = new int[4];
		if(debugFlag)
		{
			StringBuffer sb = new StringBuffer();
			sb.append("start action(0-张嘴闭嘴 1-摇头 2-仰头低头 3-眨眼 ):" + actionType).append("\n");
			sb.append("set face mark:" + param.faceLeft+","+param.faceTop+","+param.faceWidth+","+param.faceHeight).append("\n");
			sb.append("facemin:" + param.minface).append("\n");
			sb.append("cuttop:" + param.cutTopRatio).append("\n");
			sb.append("cutleft:" + param.cutLeftRatio).append("\n");
			writeFile(debugSaveFile,sb.toString(),true);
		}
		// faceRect and actionCount are output arrays that the native call fills.
		int res = mMPLiveDetectAlgorithm.liveDetectProcess(param.data, param.width, param.height, param.type, param.rotate, null, faceRect, actionCount);
		MPLog.d(TAG, "after liveDetectProcess faceRect="+faceRect[0]+","+faceRect[1]+","+faceRect[2]+","+faceRect[3]+";iActionCount="+actionCount[0]+",detFlag="+res);
		
		// Status 1 is the default for a processed frame; the checks below may change it.
		mLiveResult.status = 1;
		mLiveResult.liveResult = res;
		mLiveResult.currentAction = actionType;
		mLiveResult.currentActionCount = curAction.getCurrentCount();
		mLiveResult.faceRect = Arrays.copyOf(faceRect, faceRect.length);
		if(debugFlag)
        {
			StringBuffer sb = new StringBuffer();
			sb.append("alg return:" + res).append("\n");
			writeFile(debugSaveFile,sb.toString(),true);
        }

		// A result of 2 always advances the current action. A result of 1 advances it only for
		// non-priority actions. When addCount returns false, the action is removed from the queue.
		if((res == 1 && isOpt != 1)||(res == 2))
		{
			if (!curAction.addCount())
			{
				mActionList.poll();
			}
		}
		
		// For the priority action, a result of 1 advances the count only if captures were found.
		// With silent checking on, found captures whose vote is not 1 turn the result into status
		// -1 and liveResult -10.
		if (res == 1 && isOpt == 1)
		{
			if (mIsSilentAfter)
			{
				mSilentAlg.resetVote();
				mSilentParam = new MPLiveDetectParam();
				// The vote is reset and the threshold is taken from this frame's param before any
				// captures are scored.
				mScoreThresh = param.scoreThresh;
			}
			boolean succ = processPicFromLive(mSavePicPath, mSavePicName);
			MPLog.d("[live]", "save live pictures ");
			if (succ && !curAction.addCount())
			{
				mActionList.poll();
			}

			if (!succ)
			{
				MPLog.d("[live]", "no image");
				// With no capture, status stays 1 and the action is not advanced, so the next
				// frame tries again.
				mLiveResult.status = 1;
			}
			else if (mIsSilentAfter && (mSilentRes == null || mSilentRes.voteResult != 1))
			{
				MPLog.d("[live]", "silent check not ok");
				mLiveResult.status = -1;
				mLiveResult.liveResult = -10;
			}
		}
		if (res == -1)
		{
			// A native result of -1 is reported as failure: status -1, liveResult -10.
			mLiveResult.status = -1;
			mLiveResult.liveResult = -10;
		}
		
		return mLiveResult;
	}
	/*获取优先保存图片的动作类型。
	 * 优先级顺序为： 3、0、1、2
	 */
	private int getPriSaveAction()
	{
		int actionSave = -1;
		int actionSIndex = 4;
		MPLiveAction currentLA = null;
		int[] arrIndex = { 3, 0, 1, 2 };
		int curIndex = 0;
		int index = -1;
		for (Iterator<MPLiveAction> iterator = mActionList.iterator(); iterator.hasNext();)
		{
			MPLiveAction act = iterator.next();
			curIndex = act.getActionType();
			index = searchIndex(curIndex, arrIndex);
			if (index < actionSIndex)
			{
				actionSIndex = index;
				currentLA = act;
			}

		}
		if (currentLA != null)
		{
			MPLog.d(TAG, "priority save action =" + currentLA.getActionType());
			actionSave = currentLA.getActionType();
		}
		else
		{
			MPLog.d(TAG, "priority action error");
		}
		return actionSave;
	}
	
			/**
			 * Returns the first position of a in srcarr, or -1 when it is absent.
			 */
			private int searchIndex(int a, int[] srcarr)
			{
				for (int i = 0; i < srcarr.length; i++)
				{
					if (srcarr[i] == a)
						return i;
				}
				return -1;
			}
	    	/*
	 *从活体算法获取抓拍图片（最多5帧），开启静默活体时逐帧打分投票，
	 *并保存优先动作对应的图片。
	 */
			
			private boolean processPicFromLive(String savepicpath,String savepicname)
			{
				int istart = 0;
				
				if (TextUtils.isEmpty(savepicpath) || TextUtils.isEmpty(savepicname))
				{
					MPLog.d("[live]", "save path error");
					return true;
				}
				
			        
				if(makeDir(savepicpath)==null)
				{
					//没有SD卡或者文件路径创建失败
					MPLog.d("[live]", "make dir path error");
					return false;
				}
				boolean isOK = false;
				int imgFlag = -1;
				byte[] imagebyte = null;
				int[] imgInfo = new int[7];
				boolean haveSave = false;
				int countSilentSucc = 0;
				int i = istart;
				// Capture indices run from 0 to 4, and the loop stops at the first empty capture.
				for (; i < 5; i++)
				{
					if(debugFlag)
		            {
		            	StringBuffer sb = new StringBuffer();
		            	sb.append("get image for live").append("\n");
		    			writeFile(debugSaveFile,sb.toString(),true);
		            }
					imagebyte = mMPLiveDetectAlgorithm.GetFaceCapture(i, imgInfo);
					if (imagebyte==null || imagebyte.length<=0)
					{
						Log.d("mIsSilentAfter", "no image data");
						break;
					}
					isOK = true;
					
					if (mIsSilentAfter)
					{
						if(debugFlag)
			            {
			            	StringBuffer sb = new StringBuffer();
			            	sb.append("start silent live detect").append("\n");
			    			writeFile(debugSaveFile,sb.toString(),true);
			            }
						Log.d("mIsSilentAfter", "imageinfo="+imgInfo[2]+","+imgInfo[3]+","+imgInfo[0]+","+imgInfo[1]);
						// Captured frames are scored as type 1 (RGB) with rotation 0; imgInfo
						// holds the width, height and face box in slots 0 to 5.
						mSilentParam.flag = 0;
						mSilentParam.data = imagebyte;
						mSilentParam.length = imagebyte.length;
						mSilentParam.width = imgInfo[0];        //图像宽度
						mSilentParam.height = imgInfo[1];       //图像高度
						mSilentParam.faceLeft = imgInfo[2];          //人脸矩形的左边位置
						mSilentParam.faceTop = imgInfo[3];          //人脸矩形的上边位置
						mSilentParam.faceWidth = imgInfo[4];         //人脸矩形的宽度
						mSilentParam.faceHeight = imgInfo[5];        //人脸矩形的高度
						mSilentParam.type = 1;    //像素格式
						mSilentParam.rotate = 0;  //旋转0度
						mSilentRes = mSilentAlg.executeAlgorithm(mSilentParam);
						MPLog.i("checkLiveSilentLocal", "score="+mSilentRes.score);
						if(debugFlag)
			            {
			            	StringBuffer sb = new StringBuffer();
			            	sb.append("result silent live detect:").append("\n");
							sb.append("score=" + mSilentRes.score).append("\n");
			    			writeFile(debugSaveFile,sb.toString(),true);
			            }
						if (mSilentRes.score >= 0 && mSilentRes.score < mScoreThresh)
						{
							countSilentSucc++;
						}
						//投票
						if (i>=2 &&  countSilentSucc > (i/2))
						{
							mSilentRes.voteResult = 1;
						}
					}
					if (imagebyte!=null && imagebyte.length>0 && !mIsSaved)
					{	
						//判断是否是当前动作优先抓拍的图片.
						imgFlag = mPriorityActionSave;

						// This method runs only for the priority action, so in practice the test
						// depends on flag bit 0x10.
						if (imgFlag == mLiveResult.currentAction && (mFlag & 0x10) > 0)
						{
							MPLog.d("[live]", "save image file, file.length=" + imagebyte.length+",imginfo="+imgInfo[0]+","+imgInfo[1]+","+imgInfo[2]);
							// mWidth and mHeight are set here because doDataCache reads them to
							// convert the frame.
							mWidth = imgInfo[0];
							mHeight = imgInfo[1];
							savePicFile(imagebyte, imagebyte.length, savepicpath + File.separator + savepicname + "_" + i + ".jpg", imgInfo[0], imgInfo[1]);
							doDataCache(imagebyte);

							haveSave = true;
						}
					}
				}
				if (i == 0)
				{
					isOK = false;
				}
				if (haveSave)
				{
					mIsSaved = true;
				}	
				if (mIsSilentAfter)
				{
					if(mSilentRes != null)
					{
						// The last silent result's vote is copied into the live result.
						mLiveResult.voteResult = mSilentRes.voteResult;
					}
				}
				return isOK;
 
			}
			/**
			 * Reads width*height packed 3-byte pixels in B, G, R order and builds opaque ARGB
			 * ints; for example, bytes 10, 20, 30 give 0xFF1E140A. A watermark is drawn at x 0, y
			 * height-60 when mWaterText is set. Returns 0 whatever the save does.
			 */
			private int savePicFile(byte[] argb, int oldlen, String filepath, int imagewidth, int imageheight)
			{

				int n = 3 * imagewidth * imageheight;
				int[] pixels = new int[imagewidth * imageheight];
			    int alpha = 0xFF << 24; 
			    //转换图像格式
			    int index = 0;
			    int u2b = 0;
			    int u2g = 0;
			    int u2r = 0;
			    for (int i = 0; i < n;)
			    {
		
			    	u2b = argb[i+0] & 0xFF;
			    	u2g = argb[i+1] & 0xFF;
			    	u2r = argb[i+2] & 0xFF;
			    	
			        pixels[index] = alpha | ((u2r << 16) & 0x00FF0000) |
			                ((u2g << 8) & 0x0000FF00) | (u2b & 0x000000FF);
			        i += 3;
			        index++ ;
			    }

			    //生成bitmap
				Bitmap bmp = Bitmap.createBitmap(pixels, imagewidth, imageheight, Bitmap.Config.ARGB_8888);
				if(!TextUtils.isEmpty(mWaterText))
				{
					bmp = MPUtils.addTextWatermark(bmp, mWaterText, 0, bmp.getHeight() - 60, 30, Color.BLACK);
				}
				saveBitmapToFile(filepath, bmp);
				return 0;

			}
	    
	    
	    /**
	     * Writes a JPEG at quality 70. Returns -1 if opening or compressing throws, otherwise 0;
	     * the stream is flushed and closed in finally.
	     */
	    public int saveBitmapToFile(String path, Bitmap mBitmap)
	    {
	        FileOutputStream fos = null;
	        try
	        {
	            fos = new FileOutputStream(new File(path));
	            mBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	            return -1;
	        }
	        finally
	        {
	            if (fos != null)
				{
					try
					{
						fos.flush();
						fos.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
	        }
	        return 0;
	    }  
	    private boolean isSdcardExist()
		{
			return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); 
		}
	    /**
	     * Returns savepath when external storage is mounted and the directory exists or is
	     * created; otherwise returns null.
	     */
	    private String makeDir(String savepath)
		{
			String strpath = savepath;
			if (!isSdcardExist())// 如果不存在 
			{
				strpath=null;
			}
			else
			{
				// 打开文件 
				File file = new File(savepath);
				if (!file.exists())// 如果不存在，就建立这么一个文件夹 
				{
					if (!file.mkdirs())
					{
						strpath=null;
					}
				}
			}
			return strpath;
		}
	    /**
	     * Appends or overwrites text for the debug log, creating parent directories and the file.
	     * Returns false for a null or empty url or content, or on IOException.
	     */
	    private static boolean writeFile(String url, String fileContent, boolean append)
	    {
	        boolean re = false;
	        if(url != null && fileContent != null && url.length()>= 1 && fileContent.length() >= 1)
	        {
		        try
		        {
		            File f = new File(url);
		            File p = f.getParentFile();
		            if(p != null && !p.exists()) 
		            	p.mkdirs();
		            if(f.exists() || f.createNewFile())
		            {
		            	BufferedWriter output = new BufferedWriter(new FileWriter(f, append));
		            	output.write(fileContent);
		            	output.flush();
		            	output.close();
		            	re = true;
		            }
		        }
		        catch (IOException e)
		        {
		        }
	        }
	        else
	        {
	        	re = false;
	        }
	        return re;
	    }
	    
	    /**
	     * Stores one AES-encrypted image via MPDataProvider, tagged "action_live" with the current
	     * status as its result code. The BGR data is converted using mWidth and mHeight.
	     * Exceptions from encryption or insertion are swallowed.
	     */
	    @Override
	    public void doDataCache(byte[] result)
	    {
	        mDataInfo = new MPDataInfo();
	        mDataInfo.uid = UUID.randomUUID().toString();
	        mDataInfo.algType = "action_live";
	        mDataInfo.resultCode = mLiveResult.status + "";
	        mDataInfo.captureTime = MPNetUtil.getCurrentTime(null);
	        byte[] imgd = MPUtils.getByteFromBGR(result, mWidth, mHeight);
	        try
	        {
	            mDataInfo.imgData1 = MPAESUtils.encrypt("AES_KEY_PLACEHOLDER", imgd);
	            MPDataProvider.insertData(mContext, mDataInfo);
	        }
	        catch (Exception e)
	        {

	        }

	    }	
}
