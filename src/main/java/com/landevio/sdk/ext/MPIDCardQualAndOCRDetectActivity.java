/*
 * Runs a full-screen back-camera capture of one side of an ID card and screens images with a
 * quality-detection algorithm agent. An accepted image becomes a Bitmap, and OCR runs on it either
 * locally or through a remote request; the fields go back to the caller as JSON through setResult.
 * In auto mode onPreviewFrame checks preview frames itself, and in manual mode the shutter button
 * starts SavePictureTask. Both paths report through sendDetectResultByHandler to mHandler, which
 * updates the UI and, in auto mode, starts CardOcrTask; its onPostExecute either finishes with the
 * result or restarts detection. The mDetecting flag decides which preview frames are processed,
 * and initParams reads the intent before the base class's onCreate runs.
 */
package com.landevio.sdk.ext;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithmListener;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;
import com.landevio.sdk.mpbasecore.ui.MPAbsAlgorithmActivity;
import com.landevio.sdk.mpbasecore.ui.MPAlgorithmAgent;
import com.landevio.sdk.mpbasecore.ui.MPCamera;
import com.landevio.sdk.mpbasecore.ui.MPPreviewWidget;
import com.landevio.sdk.mpbasecore.util.MPLog;
import com.landevio.sdk.mpbasecore.util.MPUtils;
import com.landevio.sdk.mpidcardocr.MPIDCardInfo;
import com.landevio.sdk.mpidcardocr.MPIDCardOCRInitParam;
import com.landevio.sdk.mpidcardocr.MPIDCardOCRParam;
import com.landevio.sdk.mpidcardqualitydetect.MPIDCardQualDetectParam;
import com.landevio.sdk.mpidcardqualitydetect.MPIDCardQualDetectResult;
import com.landevio.sdk.mpidcardqualitydetect.MPIDCardQualInitParam;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MPIDCardQualAndOCRDetectActivity extends MPAbsAlgorithmActivity
{
    /**
     * Log tag for this activity; its text differs from the class name, so log filters must use
     * this exact string.
     */
    private static final String TAG = "MPIDCardQualDetectActivity";
    private static final String APIKEY_DEFAULT = "YOUR_API_KEY";
    private static final String REQUEST_URL = "http://recognition.example/imageRecognition/serviceAlgForFile";
    
    /**
     * The card side read from the intent is compared against these two values, and the same
     * integer is passed on as faceFlag to both algorithms and as idCardSide in remote requests.
     */
    private static final int CARD_FLAG_FRONT = 1; // 正面
    private static final int CARD_FLAG_REVERSE = -1; // 反面
    
    /**
     * Message codes handled only by mHandler, so the UI updates after a detection run on the
     * handler's thread instead of inside the detection code.
     */
    private static final int MSG_ID_CARD_DETECT_PASS = 0; // 图片检测通过(身份证检测)
    private static final int MSG_ID_CARD_DETECT_UNPASS = 1; // 图片未检测通过(身份证检测)
    private static final int MSG_ID_CARD_DETECT_NO_CARD = 2; // 未检测到身份证(身份证检测)
    private static final int MSG_CAMERA_FLASH_STATE = 3; // 摄像头闪光灯的开启状态
    /**
     * Milliseconds onDetectFailed waits in manual mode before calling onTakePictureAgain, so the
     * failure message stays on screen for 1.5 s.
     */
    private static final long DETECT_FAILED_TAKE_AGAIN_DELAY = 1500; // 图片检测失败，自动重拍的时间间隔

    private static final int MANU_DETECT_ON_PREVIEW = 1; // 手拍模式
    private static final int AUTO_DETECT_ON_PREVIEW = 0; // 自拍模式

    private static final int IMAGE_DATA_FORMAT_FLAG = 6;// RGB_24
    private static final int FRONT_CARD_FLAG = 1; // 正面标志
    private static final int REVERSE_CARD_FLAG = -1; // 反面标志

    private static final boolean USE_SAVE_FILE_METHOD = false;  
    

    private int[] mResultQualities;
    private String mSavePath;
    private int mSaveFlag = 1;
    /**
     * Gate for onPreviewFrame: while true, incoming frames are skipped. processDetect sets it, and
     * onDetectFailed and onTakePictureAgain clear it; after a pass it stays set until OCR fails or
     * the activity finishes.
     */
    private boolean mDetecting = false;
    private boolean mGetFace = true;
    // 是否需要远程获取OCR结果
    private boolean mRequestRemote = false;
    // 是否要求识别字段个数必须匹配
    private boolean needResCheck = true;
    // 姓名、地址和上一张的结果对比是否相同
    private boolean needLastCheck = false;
    /**
     * Name and address from the previous local front-side read. With needLastCheck on,
     * onIDCardOcrFinish2 accepts a read only when its name and address equal these stored values,
     * so a card must be read twice in a row with the same text; both start empty.
     */
    private String mLastName = "";
    private String mLastAdress = "";

    private MPIDCardQualInitParam mInitParam; // SDK 算法图片质量检测检测时的初始化参数
    private MPIDCardQualDetectParam mQualDetectParam; // SDK 算法图片质量检测检测时的输入参数
    private MPIDCardQualDetectResult mResult; // SDK 算法图片质量检测检测时的结果返回
    private MPIDCardQualDetectResult mRes;
    private MPIDCardOCRInitParam mOcrInitParam; // SDK 算法ocr检测算法时的初始化参数
    private MPIDCardOCRParam mOcrParam; // SDK 算法ocr检测算法时的输入参数
    private IMPAlgorithmListener mOcrListener; // SDK 算法ocr检测算法时的结果回调
    private MPAlgorithmAgent mOcrAlgAgent; // SDK 算法ocr检测管理器
    /**
     * Card side from the intent; it selects front or back parsing in the OCR helpers and the image
     * file name in remote mode.
     */
    private int mCard_flag; // 正反面标志
    private int mMode_flag; // 手拍or自拍   0 自拍  1手拍 
    private String mImageflag;
    /**
     * Preview size, read once from the camera on the first frame and reused for every later frame;
     * zero means it has not been read yet.
     */
    private int mWidth;
    private int mHeight;

    private MPCamera mMPCamera;
    private FrameLayout mQualDetectFL;
    private MPPreviewWidget mQualSurfaceView; // SDK预览控件
    private ImageButton mImgBtnQualClose; // 退出按钮
    private ImageButton mImgBtnFinish; // 完成按钮
    private ImageButton mImgBtnTakePic; // 拍照按钮
    private ImageButton mImgBtnFlash; // 摄像头闪光灯开关
    private ImageView mImgQualResIcon; // 质量检测结果提示图标
    private ImageView mImgQualBg; // 质量检测结果提示背景
    private TextView mTvQualResMsg; // 质量检测结果提示文字
    private ImageView mImageShowPhoto;
	
	private Button mBtnTakeAgain; // 重拍按钮

	private ProgressDialog mDialog; // 等待对话框
	private String mApiKey; // 远程识别接口要求的APIKEY
	private String mReqNo; // 远程识别接口要求的第三方业务号, 由第三方提供
	private String mRequestServer; // 远程识别接口调用地址
	private String mCardFrontMsg; // 远程或本地识别获得的正面包含字段信息
    private String mCardReverseMsg; // 远程或本地识别获得的反面包含字段信息
    private int mImgWidth, mImgHeight;   
    /**
     * Image output of the last passed quality check, plus its size. sendDetectResultByHandler
     * stores all three before posting the pass message, and the handler decodes them as 3-byte BGR
     * pixels.
     */
    private byte[] imgout;
    /**
     * Static, so it is shared by all instances of this activity; it holds the last decoded card
     * image, which goes to CardOcrTask and onDetectedSuccess.
     */
    public static Bitmap mBitmap;  //ocr的输入图片
    private String mPackageName;
    
    /**
     * Set from the debugflag extra; when true, detection, OCR and total times in milliseconds are
     * appended to DebugSaveFile.
     */
    private boolean DebugSave=false;
    private long DebugStartTime;
    private String DebugSaveFile=Environment.getExternalStorageDirectory()+"/VisionSdk/APP/idcard/result_ocr.txt";
    
    /**
     * Receives the messages posted by sendDetectResultByHandler and by the flash button. It is
     * created in a field initializer, so it uses the looper of the thread that constructs the
     * activity.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {                
            case MSG_ID_CARD_DETECT_PASS:            	
            	// The preview is stopped before the image is decoded; mDetecting also stays true
            	// on this path, so onPreviewFrame would skip frames anyway.
            	if (mMPCamera != null)
                {
                    mMPCamera.stopPreview();
                }
            	
            	onDetectSuccessState(mMode_flag);
            	// decodeByteArray reads three bytes per pixel, so imgout must hold at least
            	// mImgWidth*mImgHeight*3 bytes; for 1280x720 that is 2,764,800 bytes.
            	mBitmap=decodeByteArray(imgout,mImgWidth,mImgHeight);
            	
            	// Only auto mode starts OCR here. In manual mode the UI shows the take-again and
            	// finish buttons, and the finish button returns only the card side without running
            	// OCR.
            	if(mMode_flag==AUTO_DETECT_ON_PREVIEW)
                {
                	// 图片检测合格,后续工作开始在Task中完成
                    new CardOcrTask().execute(mBitmap);
                }
                break;

            case MSG_ID_CARD_DETECT_UNPASS:
                onDetectFailed(mMode_flag);
                break;

            case MSG_ID_CARD_DETECT_NO_CARD:
                onDetectNoIDCard();
                break;

            case MSG_CAMERA_FLASH_STATE:
                // msg.obj is the boxed result of switchFlash posted by the flash button; true
                // shows the lamp-on drawable and false the lamp-off one.
                Boolean state = (Boolean) msg.obj;
                if (state)
                {
                    mImgBtnFlash.setBackgroundResource(MPUtils.getIdByName(mPackageName, "drawable", "mp_lamp_on"));
                }
                else
                {
                    mImgBtnFlash.setBackgroundResource(MPUtils.getIdByName(mPackageName, "drawable", "mp_lamp_off"));
                }
                break;
            }
        }
    };

    // 处理OCR参数
    private void onProcessOCR(final Bitmap mBitmap)
    {
        // Fills mOcrParam for CardOcrTask. In remote mode the request carries form fields and a
        // file path instead of pixels; in local mode it carries the bitmap's raw pixel bytes. The
        // parameter shadows the static mBitmap field, which is the same object when CardOcrTask
        // calls this.
        if (mRequestRemote)
        {
            mOcrParam = new MPIDCardOCRParam();
            HashMap<String, String> textMap = new HashMap<String, String>();
            textMap.put("apiKey", mApiKey);
            textMap.put("serviceType", "3");
            textMap.put("responseType", "0");
            // svrSeqNo and idCardSide are sent only when a reqno extra was given; without one the
            // request carries just the apiKey, serviceType and responseType fields.
            if (!TextUtils.isEmpty(mReqNo))
            {
                textMap.put("svrSeqNo", mReqNo);
                textMap.put("idCardSide", "" + mCard_flag);
            }
            mOcrParam.textMap = textMap;
            // Only the file name depends on the card side; the directory is mSavePath as set in
            // initParams.
            String s = mCard_flag == CARD_FLAG_FRONT ? "id_card_front.jpg" : "id_card_reverse.jpg";
            mOcrParam.imagePath = mSavePath + File.separator + s; // 图片文件名需要"id_card_front.jpg"/"id_card_reverse.jpg"
        }
        else
        {
            // getByteCount sizes the buffer to the whole pixel array. An ARGB_8888 bitmap of
            // 1280x720, as decodeByteArray makes, takes 4 bytes per pixel, 3,686,400 bytes.
            int bytes = mBitmap.getByteCount();
            ByteBuffer buf = ByteBuffer.allocate(bytes);
            mBitmap.copyPixelsToBuffer(buf);

            mOcrParam = new MPIDCardOCRParam();
            // Face cropping is requested only for the front side and only when the faceflag extra
            // is true; the cropped face is written under mSavePath.
            if (mGetFace && mCard_flag == CARD_FLAG_FRONT)
            {
                mOcrParam.flag = mOcrParam.flag | 1; // 截取人脸
                mOcrParam.faceSavePath = mSavePath;
            }
            else
            {
                mOcrParam.flag = 0;
            }
            mOcrParam.data = buf.array();
            mOcrParam.width = mBitmap.getWidth();
            mOcrParam.height = mBitmap.getHeight();
            mOcrParam.type = 2;
            mOcrParam.faceFlag = mCard_flag;
        }
    }

    // 解析身份证本地识别结果
    private int splitCardMSG(String cardMsg)
    {
        // Counts well-formed fields minus malformed ones. Each comma-separated part that splits on
        // ':' into two or more pieces adds one, and any other part subtracts one. For example
        // "a:1,b:2,c" gives 1 + 1 - 1 = 1, and an empty string is one malformed part, giving -1.
        // checkOcrResult compares this count with 6 for the front and 2 for the back.
        String[] cardInfo = cardMsg.split(",");
        int count = 0; //字段个数
        for (int i = 0; i < cardInfo.length; i++)
        {
        	String info[] = cardInfo[i].split(":");
        	if (info.length <= 1)
        	{
        		count--;
        	}
        	else
        	{
        		count++;
        	}           
        }   
        return count;
    }
        
    
    // 本地识别结果对齐
    private String onIDCardOcrFinish()
    {
        JSONObject allObject = new JSONObject();
        JSONObject object = new JSONObject();
        JSONObject jsonObject1 = new JSONObject();
        JSONObject jsonObject2 = new JSONObject();

        if (mCard_flag == CARD_FLAG_FRONT)
        {
            String[] msg1 = mCardFrontMsg.split(",");
            String[] front = { "name", "gender", "nation", "date_of_birth", "address", "id_number" };
            try
            {
                for (int i = 0; i < msg1.length; i++)
                {
                    String[] msgsplit = msg1[i].split(":");
                    jsonObject1.put(front[i], msgsplit[1]);
                }

                object.put("front_info", jsonObject1);
                allObject.put("idcard_info", object);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            String[] msg2 = mCardReverseMsg.split(",");
            String[] back = { "issued_by", "valid_until" };
            try
            {
                jsonObject2.put(back[0], msg2[0].split(":")[1]);
                jsonObject2.put(back[1], msg2[1].split(":")[1]);
                object.put("back_info", jsonObject2);
                allObject.put("idcard_info", object);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return allObject.toString();
    }
    
    
    // 本地识别结果对齐
    private String onIDCardOcrFinish2()
    {
        // Turns the local OCR text for the current side into {"idcard_info":{"front_info":{...}}}
        // or {"idcard_info":{"back_info":{...}}}. Each 'label:value' part is matched by its
        // label's position in the label array to the English key at the same position, and unknown
        // labels are dropped. Returns null when a part does not split into exactly two pieces
        // while needResCheck is on, or when the last-read check fails.
        JSONObject allObject = new JSONObject();
        JSONObject object = new JSONObject();
        JSONObject jsonObject1 = new JSONObject();
        JSONObject jsonObject2 = new JSONObject();

        if (mCard_flag == CARD_FLAG_FRONT)
        {
            String[] msg1 = mCardFrontMsg.split(",");
            String[] front = { "name", "gender", "nation", "date_of_birth", "address", "id_number" };
            String[] frontName = { "姓名", "性别", "民族", "出生", "住址","身份证号码"};
            
            boolean checkres=true;
            try
            {
                for (int i = 0; i < msg1.length; i++)
                {
                    String[] msgsplit = msg1[i].split(":");
                    // A value that itself contains ':' splits into three or more pieces and is
                    // treated the same as a missing value.
                    if (msgsplit.length != 2)
                    {
                    	if(needResCheck)
                    	{
                    		return null;
                    	}
                    }
                    else
                    {
                    	
                    	int index=searchIdCardInfo(msgsplit[0],frontName);
                    	if(index>=0)
                    	{
                    		// Index 0 is the name and index 4 the address in frontName. A mismatch
                    		// stores the new value and marks this read as rejected, so the next
                    		// read must repeat the same values to pass.
                    		if(needLastCheck)
                            {
	                    		//与上张卡片结果比较				
	                    		if(index==0 && !msgsplit[1].equals(mLastName))
	                    		{
	                    			mLastName=msgsplit[1];
	                    			checkres=false;                    			
	                    		}
	                    		if(index==4 && !msgsplit[1].equals(mLastAdress))
	                    		{
	                    			mLastAdress=msgsplit[1];
	                    			checkres=false;
	                    		}
                            }
                    		jsonObject1.put(front[index], msgsplit[1]);                    		
                    	}                                              
                    }
                }
                
                // This check runs only after the loop, so both mLastName and mLastAdress are
                // already updated on a rejected read when null is returned.
                if(needLastCheck)
                {
                	if(!checkres){
                		return null;// 需要返回null
                	}
                }

                object.put("front_info", jsonObject1);
                allObject.put("idcard_info", object);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            // The back side has no last-read check. On a JSONException the text of whatever
            // allObject holds by then is returned, which is "{}" if the failure came before its
            // final put.
            String[] msg2 = mCardReverseMsg.split(",");
            String[] back = { "issued_by", "valid_until" };
            String[] backName = { "签发机关", "期限" };
            
            try
            {                                
                for (int i = 0; i < msg2.length; i++)
                {
                    String[] msgsplit = msg2[i].split(":");
                    if (msgsplit.length != 2)
                    {
                    	if(needResCheck)
                    	{
                    		return null;
                    	}
                    }
                    else
                    {
                    	int index=searchIdCardInfo(msgsplit[0],backName);
                    	if(index>=0)
                    	{                    		
                    		jsonObject2.put(back[index], msgsplit[1]);
                    	} 
                    }

                }
                
                object.put("back_info", jsonObject2);
                allObject.put("idcard_info", object);
               
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        String res=allObject.toString();
        return res;
    }

    
    /**
     * Linear search returning the first index whose entry equals key, or -1 when none does.
     * Callers use the index in a parallel key array, so both arrays must keep the same order.
     */
    private int searchIdCardInfo(String key,String[] cardinfo)
    {
    	for(int i=0;i<cardinfo.length;i++){
    		if(cardinfo[i].equals(key)){
    			return i;
    		}
    	}
    	return -1;
    }
    
    private String checkOcrResult(MPIDCardInfo mIde)    
    {
        String outMsg=null;
    	
    	// Converts the OCR result into the JSON text returned to the caller, or null. A null info
    	// or an empty idInfoStr yields null. Remote results are parsed as JSON arrays; local
    	// results are text that is trimmed, reformatted and field-counted first.
    	if (mIde != null && !TextUtils.isEmpty(mIde.idInfoStr))
		{            
            if (mRequestRemote)
            {
                try
                {
                    int counts = 0; //字段个数
                    // Only a non-empty array replaces the stored message for the current side.
                    // Stored messages persist across attempts within this activity, so an empty
                    // array falls back to an earlier stored result if one exists.
                    JSONArray jsonObject_ocrResult = new JSONArray(mIde.idInfoStr);
                    if (jsonObject_ocrResult != null)
                    {
                         counts = jsonObject_ocrResult.length();
                    }
                    if (mCard_flag == CARD_FLAG_FRONT && jsonObject_ocrResult != null && counts > 0)
                    {
                         mCardFrontMsg = jsonObject_ocrResult.toString();                         
                    }

                    if (mCard_flag == CARD_FLAG_REVERSE && jsonObject_ocrResult != null && counts > 0)
                    {
                        mCardReverseMsg = jsonObject_ocrResult.toString();
                    }

                    // A length above 2 excludes an empty array's text "[]"; the OCR text is
                    // converted only when at least one side's message is present.
                    if( (mCardFrontMsg!=null && mCardFrontMsg.length()>2) || 
                    		(mCardReverseMsg!=null && mCardReverseMsg.length()>2)) //两个都空才不进入
                    {                    
                    	outMsg=onIDCardOcrNetFinish2();  // 协议对齐   
                    } 
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
             }
             else
             {            	 
                 // Only the text before the first "#$" is kept. When that marker is missing or
                 // starts the string, msg stays empty and the count below becomes -1, so with
                 // needResCheck on the read is rejected.
                 int end=mIde.idInfoStr.indexOf("#$");
                 String msg="";
                 if(end>0){
                	 msg=mIde.idInfoStr.substring(0,end);
                 }
                 
                 // Removes every '$' and turns each '#' into a comma, so "a:1#b:2" becomes
                 // "a:1,b:2" for splitCardMSG and onIDCardOcrFinish2.
                 msg=msg.replace("$", "").replace("#",",");
                 int counts=splitCardMSG(msg);
                 
                 if(mCard_flag==CARD_FLAG_FRONT)
                 {
                	 // With needResCheck on, a front read must contain exactly six well-formed
                	 // fields and a back read exactly two, otherwise null is returned at once.
                	 // With it off, the text is stored only when the count is positive.
                	 if(!needResCheck||counts==6)
                	 {
                		 if(counts>0)mCardFrontMsg=msg;
                	 }  
                	 else			 
                	 {
                		 return outMsg; // 需要返回null
                	 }                	 
                 }
            	                  

                if(mCard_flag==CARD_FLAG_REVERSE)
                {	
                	if(!needResCheck||counts==2)
                    {		
                		if(counts>0)mCardReverseMsg=msg;
                    }
                	else
                	{
                		return outMsg; // 需要返回null
                	}         
                }                 
                                       
            	if((mCardFrontMsg!=null && mCardFrontMsg.length()>2) || 
                		(mCardReverseMsg!=null && mCardReverseMsg.length()>2)) //两个都空才不进入
                {                  
                    outMsg=onIDCardOcrFinish2();   // 协议对齐
                } 
             }
    	}
    	
    	return outMsg;
    }
    
    // 最后统一远程协议
    private String onIDCardOcrNetFinish2()
    {
        // Maps the remote JSON array to the same idcard_info shape as the local path. Each key of
        // each object is matched against the remote field names, which sit at the same positions
        // as the English keys; unknown keys are dropped and each value is read as a String.
        JSONObject allObject = new JSONObject();
        JSONObject object = new JSONObject();
        JSONObject jsonObject1 = new JSONObject();
        JSONObject jsonObject2 = new JSONObject();
          
        String[] front = { "name", "gender","nation", "date_of_birth", "address", "id_number" };
    	String[] frontName = { "ucName","ucSex","ucNat", "ucBirth", "ucAddress","ucNumber"};
    	String[] back = { "issued_by", "valid_until" };
    	String[] backName = { "ucIssueUint", "ucValidDate" };

        // Only the current side's stored message is parsed. If that text is not a valid JSON
        // array, the JSONException is caught and "{}" is returned, which onDetectedSuccess treats
        // as a non-empty result.
        if (mCard_flag == CARD_FLAG_FRONT)
        {
            // 解析自远程返回json结果
            try
            {
                JSONArray jsonObject_ocrResult = new JSONArray(mCardFrontMsg);
                for (int i = 0; i < jsonObject_ocrResult.length(); i++)
                {
                    JSONObject jsonObject_ocrSubResult = jsonObject_ocrResult.getJSONObject(i);
                    for (Iterator iter = jsonObject_ocrSubResult.keys(); iter.hasNext();)
                    {
                        String key = iter.next() + "";
                        String value = (String) jsonObject_ocrSubResult.get(key);
                                               
                        int index=searchIdCardInfo(key,frontName);
                    	if(index>=0)
                    	{
                    		jsonObject1.put(front[index], value);
                    	} 
                    }
                }
                object.put("front_info", jsonObject1);
                allObject.put("idcard_info", object);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            try
            {
                JSONArray jsonObject_ocrResult = new JSONArray(mCardReverseMsg);
  
                for (int i = 0; i < jsonObject_ocrResult.length(); i++)
                {
                    JSONObject jsonObject_ocrSubResult = jsonObject_ocrResult.getJSONObject(i);
                    for (Iterator iter = jsonObject_ocrSubResult.keys(); iter.hasNext();)
                    {
                        String key = iter.next() + "";
                        String value = (String) jsonObject_ocrSubResult.get(key);
                                              
                        int index=searchIdCardInfo(key,backName);
                    	if(index>=0)
                    	{
                    		jsonObject2.put(back[index], value);
                    	} 
                    }
                }
                object.put("back_info", jsonObject2);
                allObject.put("idcard_info", object);

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return allObject.toString();
    }
   
    
    // 由BGR字节数据得到位图(不存本地)
    private Bitmap decodeByteArray(byte[] data, int Width, int Height)
    {
        // Builds an opaque ARGB_8888 bitmap from packed 3-byte pixels stored blue, green, red in
        // row order with no row padding. The bytes 0x10, 0x20, 0x30 become the pixel 0xFF302010.
        // data must hold at least Width*Height*3 bytes, or the loop throws
        // ArrayIndexOutOfBoundsException.
        Bitmap bmp = null;
        int[] imgPixels = new int[Width * Height];

        int pos = 0, cnt = 0;
        for (int i = 0; i < Height; i++)
        {
            for (int j = 0; j < Width; j++)
            {
                int b = (data[pos + 0] & 0xff);
                int g = (data[pos + 1] & 0xff);
                int r = (data[pos + 2] & 0xff);
                int rgb = 0xFF000000 | (r << 16) | (g << 8) | b;
                imgPixels[cnt] = rgb;
                pos = pos + 3;
                cnt++;
            }
        }

        bmp = Bitmap.createBitmap(imgPixels, Width, Height, Bitmap.Config.ARGB_8888);
        return bmp;
    }
    


    // 无身份证时提示
    private void onDetectNoIDCard()
    {
    	mDetecting = false;
        mTvQualResMsg.setText(getStringFromXML(getApplicationContext(), "mp_idcard_guide_qual_msg"));
    }

    // 检测成功时提示
    private void onDetectSuccessState(int modeflag)
    {
    	// Shows the pass text and icon. In manual mode it swaps the shutter button for take-again
    	// and finish, and it re-enables finish because that button's click handler disables it.
    	mTvQualResMsg.setText(getStringFromXML(getApplicationContext(),"mp_idcard_reming_pic_detect_ok"));
        mImgQualResIcon.setBackgroundResource(MPUtils.getIdByName(mPackageName, "drawable", "mp_idcard_icon_qual_succ"));
           
        if (modeflag == MANU_DETECT_ON_PREVIEW)
        {
            mImgBtnTakePic.setVisibility(View.GONE);
            mBtnTakeAgain.setVisibility(View.VISIBLE);
            mImgBtnFinish.setVisibility(View.VISIBLE);
            mImgBtnFinish.setEnabled(true);
        }
    }

    // 检测失败时提示
    private void onDetectFailed(int modeflag)
    {
        // Builds the failure text from the last quality result. A null mResult reads as all zeros
        // and yields no text, so the previous message stays shown. For integrityCheck -2 and
        // illuminationCheck -1 the text is reason 2, a space, then reason 5.
        int integrity_check = mResult != null ? mResult.integrityCheck : 0;
        int illumination_check = mResult != null ? mResult.illuminationCheck : 0;
        int distinct_check = mResult != null ? mResult.distinctCheck : 0;
        int resolution_check = mResult != null ? mResult.resolutionCheck : 0;
        
        String result = "";
        // Any non-zero integrity code adds exactly one reason: -1, -2 and -3 each have their own,
        // and every other value shares reason 4.
        if (integrity_check != 0)
        {
            if (integrity_check == -1)
            {
                result += getStringFromXML(getApplicationContext(), "mp_idcard_detect_fail_reason_1");
            }
            else if (integrity_check == -2)
            {
                result += getStringFromXML(getApplicationContext(), "mp_idcard_detect_fail_reason_2");
            }
            else if (integrity_check == -3)
            {
                result += getStringFromXML(getApplicationContext(), "mp_idcard_detect_fail_reason_3");
            }
            else
            {
                result += getStringFromXML(getApplicationContext(), "mp_idcard_detect_fail_reason_4");
            }
            result += " ";
        }
        if (illumination_check == -1)
        {
            result += getStringFromXML(getApplicationContext(), "mp_idcard_detect_fail_reason_5");
        }
        if (distinct_check == -1)
        {
            result += getStringFromXML(getApplicationContext(), "mp_idcard_detect_fail_reason_6");
        }
        // resolutionCheck values -1 and 1 have separate reasons; 0 or any other value adds
        // nothing.
        if (resolution_check == -1)
        {
            result += getStringFromXML(getApplicationContext(), "mp_idcard_detect_fail_reason_7");
        }
        else if (resolution_check == 1)
        {
            result += getStringFromXML(getApplicationContext(), "mp_idcard_detect_fail_reason_8");
        }

        // Clearing the gate lets auto mode resume on the next preview frame. Manual mode instead
        // shows the warning background and schedules onTakePictureAgain after
        // DETECT_FAILED_TAKE_AGAIN_DELAY.
        mDetecting = false;
        if (!TextUtils.isEmpty(result))
        {
            mTvQualResMsg.setText(result);
            mImgQualResIcon.setBackgroundResource(MPUtils.getIdByName(mPackageName, "drawable", "mp_idcard_icon_qual_msg"));
        }
        if (mMode_flag == MANU_DETECT_ON_PREVIEW)
        {
        	mImgQualBg.setBackgroundResource(MPUtils.getIdByName(mPackageName, "drawable", "mp_idcard_qual_waring_bg"));
        	mImgBtnTakePic.setVisibility(View.GONE);

            // new Handler() binds to the calling thread's looper, so the delayed retry runs on the
            // same thread that called onDetectFailed.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    onTakePictureAgain();
                }
            }, DETECT_FAILED_TAKE_AGAIN_DELAY);
            
        }
    }
    
    /**
     * initParams runs before super.onCreate, so the intent values and mQualDetectParam are already
     * set when the base class does its own setup. requestWindowFeature is called before
     * setContentView, as Android requires, and the views are looked up before initOcr runs.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		initParams();
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持屏幕常亮
        mPackageName = getApplicationContext().getPackageName();
        setContentView(MPUtils.getIdByName(mPackageName, "layout", "mp_idcard_activity_qual_detect"));
        initView();
        initOcr();
        if(DebugSave){
        	DebugStartTime=System.nanoTime();
        }       
	}
    
    private void initOcr()
    {
    	
        // Builds a second agent for OCR, separate from the quality agent in initAlgorithmAgent.
        // Its listener's onAlgorithmInit chooses remote or local mode from mRequestRemote.
        mOcrAlgAgent = new MPAlgorithmAgent(this, 6);
        mOcrListener = new IMPAlgorithmListener() {

            @Override
            public MPAlgorithmInitParam onAlgorithmInit() {
                mOcrInitParam = new MPIDCardOCRInitParam();
                if(mRequestRemote)
                {
                    // Remote mode sets the 2 bit and supplies the server address; local mode
                    // clears the whole flag.
                    mOcrInitParam.flag = mOcrInitParam.flag | 2;  // 远程识别flag
                    mOcrInitParam.serverIpPort = mRequestServer;           
                }
                else
                {
                    mOcrInitParam.flag = 0; // 本地识别
                }
                
                mOcrInitParam.context = getApplicationContext();
                return mOcrInitParam;
            }

            @Override
            public int onAlgorithmFinished(MPAlgorithmResult result) {
            	// CardOcrTask uses the return value of executeAlgorithm, so this callback only
            	// logs.
            	MPLog.d("onAlgorithmFinished", "result=" + result);
                return 0;
            }
            
        };
        
        mOcrAlgAgent.initAlgorithm(mOcrListener);
    }
    
    private void initParams()
    {
    	// Reads each launch option from the intent with its default: front side, auto mode, saving
    	// on, face crop on, last-read check off, field-count check on, local OCR and debug off. An
    	// empty api key, request URL or save path falls back to a default, and the save directory
    	// is created when it does not exist.
    	Intent intent = getIntent();    	       
    	mCard_flag = intent.getIntExtra("cardflag", CARD_FLAG_FRONT); // 默认为正面
    	mMode_flag = intent.getIntExtra("modeflag", AUTO_DETECT_ON_PREVIEW);// 默认自拍
    	mSaveFlag = intent.getIntExtra("saveflag", 1);// 默认进行存盘
    	mGetFace = getIntent().getBooleanExtra("faceflag", true);// 默认去截取人脸
        needLastCheck = getIntent().getBooleanExtra("verify", false);
    	needResCheck = getIntent().getBooleanExtra("emptycheck", true);
    	mRequestRemote = getIntent().getBooleanExtra("remoteflag", false);// 默认本地OCR
    	mSavePath = intent.getStringExtra("savepath");
    	mApiKey = intent.getStringExtra("apikey");
    	mReqNo = intent.getStringExtra("reqno");
    	DebugSave= getIntent().getBooleanExtra("debugflag", false);
    	
    	
    	// 初始化默认值
        if (TextUtils.isEmpty(mApiKey))
		{
		    mApiKey = APIKEY_DEFAULT;
		}              
		mRequestServer = getIntent().getStringExtra("requesturl");
		if (TextUtils.isEmpty(mRequestServer))
		{
		    mRequestServer = REQUEST_URL;
		}
		
	    if (TextUtils.isEmpty(mSavePath))
        {
            mSavePath = Environment.getExternalStorageDirectory()+"/VisionSdk/SDK/pic/";
        }     
        
	    
	    MPLog.d(TAG, "initData()a mMode_flag = " + mMode_flag);
	    
		// mQualDetectParam is created once here and reused; onPreviewFrame overwrites its data,
		// size and detection rectangle for each processed frame.
		mQualDetectParam = new MPIDCardQualDetectParam();		
		mQualDetectParam.type = IMAGE_DATA_FORMAT_FLAG;
		mQualDetectParam.faceFlag = mCard_flag;		
		mImageflag = mCard_flag == CARD_FLAG_FRONT ? "front" : "reverse";							
		mQualDetectParam.savePath = mSavePath;
        
		// 判断待存储路径是否存在
        File file = new File(mSavePath);
        if (!file.exists())
        {
            file.mkdirs();
        }
    }

    /**
     * Builds the quality-detection agent into the base class's mAlgAgent, which processDetect
     * calls.
     */
    @Override
    protected void initAlgorithmAgent() {
        mAlgAgent = new MPAlgorithmAgent(this, 5);
    }

    /**
     * The quality listener supplies mInitParam through constructInitParam and stores each finished
     * result in mResult.
     */
    @Override
    protected void initAlgorithmListener() {
        mListener = new IMPAlgorithmListener() {

            @Override
            public MPAlgorithmInitParam onAlgorithmInit() {
                constructInitParam();
                return mInitParam;
            }

            @Override
            public int onAlgorithmFinished(MPAlgorithmResult result) {
                mResult = (MPIDCardQualDetectResult)result;
                return 0;
            }
            
        };
    }

    /**
     * Only a saveflag of exactly 1 turns on the save bit 0x10; any other value leaves the flag at
     * 0. The edge-overlap, angle, edge and copy checks are all set to 0.
     */
    @Override
    protected void constructInitParam() {
        mInitParam = new MPIDCardQualInitParam();
        if (mSaveFlag == 1)
        {
            mInitParam.flag = mInitParam.flag | 0x10; // 存盘
        }
        else
        {
            mInitParam.flag = 0;
        }
        mInitParam.edgeOverlap = 0;
        mInitParam.angleCheck = 0;// 角度检测
        mInitParam.edgeCheck = 0;// 边沿检测
        mInitParam.copyCheck = 0;// 翻拍检测
        mInitParam.context = getApplicationContext();
    }

    /**
     * A negative init code shows a toast and closes the activity without calling setResult, so the
     * caller gets RESULT_CANCELED.
     */
    @Override
    protected void onAlgorithInit(int nReturnCode) {
        if (nReturnCode < 0) {
            Toast.makeText(this, "Algorithm init fail!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Treats a null or empty OCR string as failure and returns false without finishing. Otherwise
     * it returns the card side and the JSON text as extras with RESULT_OK, finishes, and returns
     * true.
     */
    @Override
    protected boolean onDetectedSuccess(String result, Bitmap imgCapture) {
    	MPLog.d("onDetectedSuccess", "enter MPIDCardQualAndOCRDetectActivity");
    	Intent intent = new Intent();
        intent.putExtra("cardflag", mCard_flag);
        boolean res = false;
        if (TextUtils.isEmpty(result))
		{
        	res = false;
			
		}else{
			res = true;
			intent.putExtra("result", result);
	        setResult(RESULT_OK, intent);
			finish();
		}
        return res;
    }

    /**
     * Empty hook that CardOcrTask calls before it resets the UI after a failed OCR attempt.
     */
    @Override
    protected void onDetectedRestart() {
    }
	
	/**
	 * Writes or appends fileContent, creating the parent directories first. Returns false for a
	 * null or empty path or content, or when an IOException occurs; the exception is otherwise
	 * ignored.
	 */
	private boolean writeFile(String filePathAndName,String fileContent,boolean isAppend){  
        boolean flag = false;  
        if (filePathAndName != null && fileContent != null &&   
                filePathAndName.length() >= 1 && fileContent.length() >= 1) {  
            try {   
                File myFilePath = new File(filePathAndName);  
                File dirFile = myFilePath.getParentFile();  
                if (dirFile != null) {  
                    // 如果目录不存在, 新建目录   
                    if (!dirFile.exists()) {   
                        dirFile.mkdirs();  
                    }  
                }  
  
                if (myFilePath.exists() || myFilePath.createNewFile()) {  
                    BufferedWriter out = new BufferedWriter(new FileWriter(  
                            myFilePath, isAppend));  
                    out.write(fileContent);  
                    out.flush();  
                    out.close();  
  
                    flag = true;  
                }  
            } catch (IOException e) {   
            }  
        }  
  
        return flag;  
    }  
	
    /**
     * Runs OCR off the UI thread. doInBackground builds mOcrParam from the bitmap and calls the
     * OCR agent synchronously. onPostExecute runs on the UI thread, converts the result, and
     * either finishes the activity or restarts detection.
     */
    class CardOcrTask extends AsyncTask<Bitmap, Integer, MPIDCardInfo>
    {
    	
        @Override
        protected MPIDCardInfo doInBackground(Bitmap... params)
        {
        	onProcessOCR(params[0]);          
        	MPLog.d("ocr", "start ocr");
        	long start=System.nanoTime();
            MPIDCardInfo mInfo = (MPIDCardInfo) mOcrAlgAgent.executeAlgorithm(mOcrParam);
            if(DebugSave){
            	// Elapsed nanoseconds divided by 1,000,000 give whole milliseconds, so 250,400,000
            	// ns is logged as 250ms.
            	long end=System.nanoTime()-start;
                writeFile(DebugSaveFile,"ocr time:"+end/1000000+"ms\n",true);
            }
            
            return mInfo;
        }

        @Override
        protected void onPostExecute(MPIDCardInfo result)
        {
        	
            super.onPostExecute(result);
            
            // checkOcrResult returns null for missing or rejected fields, which makes
            // onDetectedSuccess return false.
            String resultOcr=checkOcrResult(result);
            MPLog.d("ocr", "start ocr result="+resultOcr);
            
            boolean userSuc=onDetectedSuccess(resultOcr,mBitmap);
            
            // On success onDetectedSuccess has already called finish; the camera is released here
            // as well.
            if (userSuc)
            {              
               if(DebugSave){
                   long end=System.nanoTime()-DebugStartTime;
                   writeFile(DebugSaveFile,"all time:"+end/1000000+"ms\n",true);
               }
               if (mMPCamera != null)
               {
                   mMPCamera.releaseCamera();
               }
            }
            else
            {
            	// On failure the failure text is shown, mDetecting is cleared inside
            	// onDetectFailed, and the preview restarts so auto mode can examine new frames.
            	onDetectedRestart();
                //图片未检测通过
                onDetectFailed(mMode_flag);
                if (mMPCamera != null)
                {
                    mMPCamera.startPreview();
                }   
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }
    }

    /**
     * Manual-mode detection: shows a spinner the user cannot cancel and runs processDetect on
     * mQualDetectParam, which holds the latest preview frame stored by onPreviewFrame. It hands
     * the result to sendDetectResultByHandler and then dismisses the spinner.
     */
    class SavePictureTask extends AsyncTask<byte[], Integer, MPIDCardQualDetectResult>
    {
        @Override
        protected MPIDCardQualDetectResult doInBackground(byte[]... params)
        {
            MPLog.d(TAG, "doInBackground");
            // processDetect also sets mDetecting, so onPreviewFrame skips frames until the result
            // handling clears it.
            mResult = processDetect(mQualDetectParam);
            return mResult;
        }

        @Override
        protected void onPostExecute(MPIDCardQualDetectResult result)
        {
            super.onPostExecute(result);
            sendDetectResultByHandler(result);
            mDialog.dismiss();
			
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // A fresh dialog is built for each picture and kept in mDialog so that onPostExecute
            // can dismiss it.
            mDialog = new ProgressDialog(MPIDCardQualAndOCRDetectActivity.this);
            mDialog.setTitle(getStringFromXML(getApplicationContext(), "mp_idcard_reming_pic_is_detecting"));
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setCancelable(false);
            mDialog.show();
        }
    }

    /**
     * Looks up each view by resource name in the app package and wires up the buttons. The finish
     * button starts hidden, and the shutter button is visible only in manual mode.
     */
    private void initView()
    {
        mQualSurfaceView = (MPPreviewWidget) findViewById(MPUtils.getIdByName(mPackageName, "id", "qual_detect_surface_view"));
        mQualDetectFL = (FrameLayout) findViewById(MPUtils.getIdByName(mPackageName, "id", "qual_detect_fl"));
        mImgBtnQualClose = (ImageButton) findViewById(MPUtils.getIdByName(mPackageName, "id", "img_btn_qual_close"));
        mImgBtnFinish = (ImageButton) findViewById(MPUtils.getIdByName(mPackageName, "id", "img_btn_finish"));
        mImgBtnTakePic = (ImageButton) findViewById(MPUtils.getIdByName(mPackageName, "id", "img_btn_take_pic"));
        mImgQualResIcon = (ImageView) findViewById(MPUtils.getIdByName(mPackageName, "id", "img_qual_res_icon"));
        mImageShowPhoto = (ImageView) findViewById(MPUtils.getIdByName(mPackageName, "id", "image_show_photo"));
        mImgQualBg = (ImageView) findViewById(MPUtils.getIdByName(mPackageName, "id", "img_qual_bg"));
        mTvQualResMsg = (TextView) findViewById(MPUtils.getIdByName(mPackageName, "id", "tv_qual_res_msg"));
        mBtnTakeAgain = (Button) findViewById(MPUtils.getIdByName(mPackageName, "id", "btn_take_again"));
        mImgBtnFlash = (ImageButton) findViewById(MPUtils.getIdByName(mPackageName, "id", "imgbtn_idcard_flash"));

        mImgBtnFinish.setVisibility(View.GONE);
        // 手拍模式下显示拍照按钮
        mImgBtnTakePic.setVisibility(mMode_flag == MANU_DETECT_ON_PREVIEW ? View.VISIBLE : View.GONE);
        mBtnTakeAgain.setVisibility(View.GONE);

        mImgBtnQualClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {   
            	// Setting the gate first makes onPreviewFrame skip any frame that arrives while
            	// the camera is released and the activity finishes with RESULT_CANCELED.
            	mDetecting = true;
                if (mMPCamera != null)
                {
                    mMPCamera.releaseCamera();
                }
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });

        mImgBtnFinish.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Returns RESULT_OK with only the card side. The button is then disabled and
                // hidden; onDetectSuccessState shows and enables it again after the next pass.
                onDetectPictureFinsh();
                mImgBtnFinish.setEnabled(false);
                mImgBtnFinish.setVisibility(View.GONE);
            }
        });

        mImgBtnTakePic.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MPLog.d(TAG, "is mTakehand");
                if (mMPCamera != null)
                {
                    // The shutter button disables itself until onTakePictureAgain enables it
                    // again. Nothing happens while the camera is null, for example between onPause
                    // and onResume.
                    mMPCamera.takePhoto(mPictureCallback);
                    v.setEnabled(false);
                }
            }
        });

        mBtnTakeAgain.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onTakePictureAgain();
            }
        });

        mImgBtnFlash.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                if (mMPCamera != null)
                {
                    // switchFlash returns the new flash state, which is posted to mHandler to
                    // update the lamp icon.
                    boolean state = mMPCamera.switchFlash();
                    Message.obtain(mHandler, MSG_CAMERA_FLASH_STATE, state).sendToTarget();
                }
            }
        });
    }

    // 再拍一张
    private void onTakePictureAgain()
    {
    	// Resets manual mode for another shot: clears the gate, restarts the preview, and restores
    	// the guide text and background. It also shows an enabled shutter button in place of
    	// take-again and finish.
    	mDetecting = false;
        if (mMPCamera != null)
        {
            mMPCamera.startPreview();
        }
        mTvQualResMsg.setText(getStringFromXML(getApplicationContext(), "mp_idcard_guide_qual_msg"));
        mBtnTakeAgain.setVisibility(View.GONE);
        mImgBtnFinish.setVisibility(View.GONE);
        mImgBtnTakePic.setVisibility(View.VISIBLE);
        mImgBtnTakePic.setEnabled(true);
        mImgQualBg.setBackgroundResource(MPUtils.getIdByName(mPackageName, "drawable", "mp_idcard_qual_bg"));
    }

    // 返回结果并结束
    private void onDetectPictureFinsh()
    {
        // Finishes with RESULT_OK and only the cardflag extra, after releasing the camera.
        Intent intent = new Intent();
        intent.putExtra("cardflag", mCard_flag);
        if (mMPCamera != null)
        {
            mMPCamera.releaseCamera();
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    // 将检测结果通过handler机制传递出来
    private void sendDetectResultByHandler1(MPIDCardQualDetectResult res)
    {
        if (res.status == 0)
        {
            if (mResultQualities[0] == 0 && mResultQualities[1] == 1 && mResultQualities[2] == 1
                    && mResultQualities[3] == 0 && mResultQualities[4] == 0)
            {
                mHandler.sendEmptyMessage(MSG_ID_CARD_DETECT_PASS);
            }
            else
            {
                mHandler.sendEmptyMessage(MSG_ID_CARD_DETECT_UNPASS);
            }
        }
        else
        {
            mHandler.sendEmptyMessage(MSG_ID_CARD_DETECT_NO_CARD);
        }
    }
    
    /**
     * A result passes whenever it is non-null and has non-null dataOut; status and the individual
     * check codes are not consulted here. The image and its size are stored before the message is
     * sent, so the handler reads the matching image.
     */
    private void sendDetectResultByHandler(MPIDCardQualDetectResult res)
    {
        if (res != null && res.dataOut!=null)
        {                            
            MPLog.d(TAG, "res.imgout.length = " + res.dataOut.length);
            // 检测成功后
            MPLog.d(TAG, "sendDetectResultByHandler succ");  
            imgout= res.dataOut;
            mImgWidth=res.width;
            mImgHeight=res.height;
            mHandler.sendEmptyMessage(MSG_ID_CARD_DETECT_PASS);
        }
        else
        {
            // 没有检测成功
            MPLog.d(TAG, "res.imgout == null , detect fail");
            mHandler.sendEmptyMessage(MSG_ID_CARD_DETECT_UNPASS);
        }
    }

    private MPIDCardQualDetectResult processDetect(MPIDCardQualDetectParam dParam)
    {
        mDetecting = true;
        // Runs the quality agent synchronously on the calling thread and casts the result. The
        // gate is set first, so frames that arrive in the meantime are skipped.
        MPIDCardQualDetectResult res = (MPIDCardQualDetectResult) mAlgAgent.executeAlgorithm(dParam);
        return res;
    }

    /**
     * Stops the preview and runs detection in SavePictureTask; if there is no camera, the captured
     * data is dropped.
     */
    Camera.PictureCallback mPictureCallback = new Camera.PictureCallback()
    {
        @Override
        public void onPictureTaken(byte[] data, Camera camera)
        {
            if (mMPCamera != null)
            {
                mMPCamera.stopPreview();
                new SavePictureTask().execute(data);
            }
        }
    };

    /**
     * Creates a back-facing camera at 1280x720 only when none exists, which is the case on first
     * start and after onPause cleared it, then attaches it to the preview widget.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if (mMPCamera == null)
        {
            mMPCamera = new MPCamera(this, this, Camera.CameraInfo.CAMERA_FACING_BACK, 0, 1280, 720);
            mQualSurfaceView.init(mMPCamera);
        }
    }

    /**
     * Stops and releases the camera and clears the field so onResume builds a new one; callbacks
     * that check mMPCamera then leave the camera alone.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        if(mMPCamera != null)
        {
            mMPCamera.stopPreview();
            mMPCamera.releaseCamera();
            mMPCamera = null;
        }
    }

    @Override
    protected void onDestroy()
    {
        MPLog.d(TAG, "onDestroy():" + this);
        super.onDestroy();
    }

    /**
     * Resolves a string resource by name in the app package through MPUtils.getIdByName; the
     * context argument only supplies the Resources.
     */
    private String getStringFromXML(Context context, String name)
    {
        return context.getResources().getString(MPUtils.getIdByName(mPackageName, "string", name));
    }

    /**
     * Receives each preview frame. The preview size is read once. After that, unless mDetecting is
     * set, the frame and a detection rectangle scaled from a 1280x720 mask are written into
     * mQualDetectParam, and auto mode runs detection right here.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera)
    {
    	MPLog.d(TAG, "onPreviewFrame mDetecting = " + mDetecting);
    	
    	// If the camera parameters cannot be read, the frame is dropped and the size is tried
    	// again on the next frame.
    	if (mWidth == 0 || mHeight == 0)
        {
            try
            {
                mWidth = camera.getParameters().getPreviewSize().width;
                mHeight = camera.getParameters().getPreviewSize().height;
            }
            catch (Exception e)
            {
                MPLog.w(TAG, "camera get parameters failed");
                return;
            }
        }
    	if (mDetecting)
        {
            MPLog.d(TAG, "onPreviewFrame  canel , cause of mDetecting = true");
        }
    	else
    	{
    		mQualDetectParam.data = data;
            mQualDetectParam.width = mWidth;
            mQualDetectParam.height = mHeight;
            // 检测区域在遮罩框四周各留出边距
            final int benchmark_w = 1280;
            // The mask is given for a 1280x720 frame and scaled on each axis. Left and top move
            // out by 30 and width and height grow by 60, leaving 30 pixels on every side. At
            // 1280x720 the rectangle is left 185, top 60, width 910, height 600; at 1920x1080 it
            // is left 292, top 105, width 1335, height 870.
            final int benchmark_h = 720;
            final int[] mask = { 215, 90, 850, 540 }; // left,top,width,height
            int top_margin = 20 + 10;
            int detect_margin = 60; // 两侧边距之和
            float scale_w = (float) mWidth/ benchmark_w;
            float scale_h = (float) mHeight / benchmark_h;
            mQualDetectParam.idLeft = ((int)( mask[0] * scale_w)) - top_margin;
            mQualDetectParam.idWidth = ((int)( mask[2] * scale_w)) + detect_margin;
            mQualDetectParam.idTop = ((int)( mask[1] * scale_h)) - top_margin;
            mQualDetectParam.idHeight = ((int)( mask[3] * scale_h)) + detect_margin;
            MPLog.d(TAG, "mMode_flag = "+ mMode_flag +",left=" + mQualDetectParam.idLeft + ",top=" + mQualDetectParam.idTop + ",width=" + mQualDetectParam.idWidth + ",height=" + mQualDetectParam.idHeight);

            MPLog.d(TAG, "mMode_flag = " + mMode_flag);
            
        	// 手动拍摄下不需要实时检测了   
            if (mMode_flag == AUTO_DETECT_ON_PREVIEW)
            {
                // 检测是否合格
            	long start=System.nanoTime();
                // Auto mode only: detection runs synchronously inside this callback and
                // processDetect sets mDetecting. Frames are then skipped until a failure clears
                // the gate, either from the handler or after OCR fails; manual mode only stores
                // the frame.
                mResult = processDetect(mQualDetectParam);
                long end=System.nanoTime()-start;
                MPLog.d(TAG, "detect use time: "+end/1000000+"ms");
                if(DebugSave){
                    writeFile(DebugSaveFile,"detect use time:"+end/1000000+"ms\n",true);
                }
                sendDetectResultByHandler(mResult);
            }
            
            if (mMPCamera != null)
            {
                mMPCamera.addCallbackBuffer(data);
            }
    	}
    }
    
}
