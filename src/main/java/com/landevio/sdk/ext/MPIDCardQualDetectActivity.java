/*
 * Runs a camera preview that checks the image quality of an ID card through an algorithm agent,
 * then returns the cardflag it was started with to the caller. In auto mode, each preview frame
 * that arrives while mDetecting is clear is checked at once inside a crop box scaled from a
 * 1280x720 reference. In manual mode, the shutter starts SavePictureTask, which runs the check off
 * the UI thread. Both paths call sendDetectResultByHandler, which stores the output and posts a
 * pass or fail message for mHandler to act on. mDetecting gates frames: processDetect sets it, and
 * failure, no-card and retake clear it.
 */
package com.landevio.sdk.ext;

import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;
import com.landevio.sdk.mpbasecore.ui.MPAbsAlgorithmActivity;
import com.landevio.sdk.mpbasecore.ui.MPAlgorithmAgent;
import com.landevio.sdk.mpbasecore.ui.MPCamera;
import com.landevio.sdk.mpbasecore.ui.MPPreviewWidget;
import com.landevio.sdk.mpbasecore.util.MPLog;
import com.landevio.sdk.mpbasecore.util.MPUtils;
import com.landevio.sdk.mpidcardqualitydetect.IMPIDCardQualListener;
import com.landevio.sdk.mpidcardqualitydetect.MPIDCardQualDetectParam;
import com.landevio.sdk.mpidcardqualitydetect.MPIDCardQualDetectResult;
import com.landevio.sdk.mpidcardqualitydetect.MPIDCardQualInitParam;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>IDCard质量检测模块. 提供IDCard图片质量检测功能
 * 
 */
public class MPIDCardQualDetectActivity extends MPAbsAlgorithmActivity {
    /** 调试日志 */
    private static final String TAG = "MPIDCardQualDetectActivity";

    /** 算法自动检测启动标识 */
    private static final int AUTO_DETECT_ON_PREVIEW = 0;
    /** 算法手动检测启动标识 */
    private static final int MANU_DETECT_ON_PREVIEW = 1;

    /** 质检失败后，延时再重拍的时间(ms) */
    private static final long DETECT_FAILED_TAKE_AGAIN_DELAY = 1500;

    /** 响应的消息ID : 质检合格*/
    private static final int MSG_ID_CARD_DETECT_PASS = 0;
    /** 响应的消息ID : 质检不合格*/
    private static final int MSG_ID_CARD_DETECT_UNPASS = 1;
    /** 响应的消息ID : 未识别到身份证*/
    private static final int MSG_ID_CARD_DETECT_NO_CARD = 2;
    /** 响应的消息ID : 闪光灯状态设置*/
    private static final int MSG_CAMERA_FLASH_STATE = 3;

    /** 质检合格后解码得到的图像 */
    public static Bitmap mBitmap;

    /** 质量检测结果 */
    private MPIDCardQualDetectResult mRes;
    /** 质量检测结果 */
    private MPIDCardQualDetectResult mResult;
    /** 质量检测参数 */
    private MPIDCardQualDetectParam  mQualDetectParam;

    /** 图片测试保存路径 */
    private String mSavePath;
    /** 图片测试保存标识  1:保存 0:不保存*/
    private int mSaveFlag = 1;
    /** 正反面标识 */
    private int mCard_flag; 
    /** 质检模式标识 自动=AUTO_DETECT_ON_PREVIEW ,手动=MANU_DETECT_ON_PREVIEW*/    
    private int mMode_flag;
    /** 卡片类型 */
    private int mCertType = 1;
    /** 是否正在检测 */
    private boolean mDetecting = false;

    /** 质检内部参数*/
    private MPIDCardQualInitParam mInitParam;
    /** 质检内部参数*/
    private byte[] imgout;
    /** 质检内部参数*/
    private int mImgWidth, mImgHeight;

    /** 预览尺寸 */
    private int mWidth, mHeight;
    /** 应用包名 */
    private String mPackageName;
    /** 摄像头 */
    private MPCamera mMPCamera;
    /** 检测进度对话框 */
    private ProgressDialog mDialog;

    /** 界面控件 */
    private MPPreviewWidget mQualSurfaceView;
    /**
     * Every widget below is looked up by resource name in initView, so they stay null until
     * onCreate has run initView. mHandler and the click handlers use them without null checks.
     */
    private ImageButton mImgBtnQualClose;
    private ImageButton mImgBtnFinish;
    private ImageButton mImgBtnTakePic;
    private ImageButton mImgBtnFlash;
    private ImageView mImgQualResIcon;
    private ImageView mImgQualBg;
    private TextView mTvQualResMsg;
    private Button mBtnTakeAgain;

 
    /** 自定义消息处理类 */
    private Handler mHandler = new Handler() {
        // A Handler built with no arguments binds to the looper of the thread that creates the
        // activity, so these cases run on the UI thread even when a result was posted from the
        // preview callback or the background task.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_ID_CARD_DETECT_PASS :
                // Stopping preview ends the frame flow; mDetecting is still true from
                // processDetect, so any frames still queued are skipped as well.
                if (mMPCamera != null) {
                    mMPCamera.stopPreview();
                }
                // The UI updates first. The decode that follows reads imgout, mImgWidth and
                // mImgHeight, which sendDetectResultByHandler set just before posting this
                // message.
                onDetectSuccessState(mMode_flag);

                //将返回数据解码为位图
                mBitmap = decodeByteArray(imgout, mImgWidth, mImgHeight);
                // 自动状态下，释放摄像头 并 返回结果
                if (mMode_flag == AUTO_DETECT_ON_PREVIEW) {
                    // Auto mode ends here by releasing the camera and finishing with RESULT_OK.
                    // Manual mode instead waits for the finish or retake button that
                    // onDetectSuccessState shows.
                    mMPCamera.releaseCamera();
                    onDetectedSuccess(null, mBitmap);
                }
                break;

            case MSG_ID_CARD_DETECT_UNPASS :
                //停顿后继续预览
                onDetectFailed(mMode_flag);
                break;

            case MSG_ID_CARD_DETECT_NO_CARD :
                onDetectNoIDCard();
                break;

            case MSG_CAMERA_FLASH_STATE :
                // msg.obj carries the boxed state that switchFlash returned: true selects the
                // lamp-on drawable, false the lamp-off one.
                boolean state = (Boolean) msg.obj;
                if (state) {
                    mImgBtnFlash.setBackgroundResource(MPUtils.getIdByName(
                            mPackageName, "drawable", "mp_lamp_on"));
                } else {
                    mImgBtnFlash.setBackgroundResource(MPUtils.getIdByName(
                            mPackageName, "drawable", "mp_lamp_off"));
                }
                break;
            }
        }
    };

	/**
	 * 将BGR数据构造为Bitmap对象
	 */
    private Bitmap decodeByteArray(byte[] data, int imgWidth, int imgHeight) {
    	// Expects packed 3-byte pixels in blue, green, red order with no row padding, so data must
    	// hold at least imgWidth*imgHeight*3 bytes.
    	int imgprewidth = imgWidth*imgHeight;
        int[] imgPixels = new int[imgprewidth];
        int pos = 0;
        int index = 0;
        for (int i = 0; i < imgHeight; i++) {
            for (int j = 0; j < imgWidth; j++) {
                int b = data[pos + 0] & 0xff;
                int g = data[pos + 1] & 0xff;
                int r = data[pos + 2] & 0xff;
                int a = 0xff;
                // Packs one opaque ARGB pixel; for example, bytes b=0x0A, g=0x14, r=0x1E become
                // 0xFF1E140A.
                int temp = a << 24 | r << 16 | g << 8 | b;
                imgPixels[index] = temp;

                // pos advances three bytes per pixel while index advances one pixel, so pos always
                // equals 3*index.
                pos = pos + 3;
                index++;
            }
        }
        // The int array is exactly width*height long, matching what createBitmap needs for a
        // bitmap of that size.
        Bitmap imgv = Bitmap.createBitmap(imgPixels, imgWidth, imgHeight,
                Bitmap.Config.ARGB_8888);
        return imgv;
    }

    /** 没有识别到 */
    private void onDetectNoIDCard() {
        // 出错后，把检测标志改为false 成功后可以重新检测
        mDetecting = false;
        // With mDetecting cleared just above, the guide prompt shows again and the next preview
        // frame in auto mode is checked.
        mTvQualResMsg
                .setText(getStringFromXML(getApplicationContext(),"mp_idcard_guide_qual_msg"));
    }

    /** 表示测试成功状态 */
    private void onDetectSuccessState(int modeflag) {
        // The pass text and icon are set in both modes; only the button changes below depend on
        // the mode.
        mTvQualResMsg
                .setText(getStringFromXML(getApplicationContext(),"mp_idcard_reming_pic_detect_ok"));

        // 设置质检提示图标
        mImgQualResIcon.setBackgroundResource(MPUtils.getIdByName(mPackageName,"drawable", "mp_idcard_icon_qual_succ"));

        // 手动状态下，发现质量检测合格后，弹出完成钮可用,隐藏拍照钮
        if (modeflag == MANU_DETECT_ON_PREVIEW) {
            // The finish button is re-enabled here because its own click handler disables it after
            // one use.
            mImgBtnTakePic.setVisibility(View.GONE);
            mBtnTakeAgain.setVisibility(View.VISIBLE);
            mImgBtnFinish.setVisibility(View.VISIBLE);
            mImgBtnFinish.setEnabled(true);
        }
    }

    /**
     * 表示测试失败状态
     * @param modeflag 质检模式标识
     */
    private void onDetectFailed(int modeflag) {

        // 输出检测不合格信息
        int integrity_check = mResult != null ? mResult.integrityCheck : 0;
        // A null mResult makes every check 0, so no reason is added and the message text keeps its
        // previous value.
        int illumination_check = mResult != null ? mResult.illuminationCheck : 0;
        int distinct_check = mResult != null ? mResult.distinctCheck : 0;
        int resolution_check = mResult != null ? mResult.resolutionCheck : 0;

        String result = "";
        // Integrity adds exactly one reason: -1, -2 and -3 each map to their own string, and any
        // other nonzero value maps to a fourth. A trailing space separates it from later reasons.
        if (integrity_check != 0) {
            if (integrity_check == -1) {
                result += getStringFromXML(getApplicationContext(),"mp_idcard_detect_fail_reason_1");
            } else if (integrity_check == -2) {
                result += getStringFromXML(getApplicationContext(),"mp_idcard_detect_fail_reason_2");
            } else if (integrity_check == -3) {
                result += getStringFromXML(getApplicationContext(),"mp_idcard_detect_fail_reason_3");
            } else {
                result += getStringFromXML(getApplicationContext(),"mp_idcard_detect_fail_reason_4");
            }
            result += " ";
        }
        // The later checks add text only for the listed codes, so reasons accumulate; for example,
        // integrity -1 with illumination -1 gives reason 1, a space, then reason 5.
        if (illumination_check == -1) {
            result += getStringFromXML(getApplicationContext(),"mp_idcard_detect_fail_reason_5");
        }
        if (distinct_check == -1) {
            result += getStringFromXML(getApplicationContext(),"mp_idcard_detect_fail_reason_6");
        }
        // Resolution fails in both directions: -1 and 1 map to different reasons, and 0 adds
        // nothing.
        if (resolution_check == -1) {
            result += getStringFromXML(getApplicationContext(),"mp_idcard_detect_fail_reason_7");
        } else if (resolution_check == 1) {
            result += getStringFromXML(getApplicationContext(),"mp_idcard_detect_fail_reason_8");
        }

        // 出错后，把检测标志改为false 成功后可以重新检测
        mDetecting = false;

        // 显示检测失败的信息
        if (!TextUtils.isEmpty(result)) {
            mTvQualResMsg.setText(result);
        }

        // 手动状态下，发现质量检测不合格后，提示并隐藏拍照钮，延时后重拍
        if (mMode_flag == MANU_DETECT_ON_PREVIEW) {
            // In auto mode, clearing mDetecting above is all that happens, so the next frame is
            // checked straight away. In manual mode, the retry waits
            // DETECT_FAILED_TAKE_AGAIN_DELAY, 1500 ms.
            mImgQualBg.setBackgroundResource(MPUtils.getIdByName(mPackageName,
                    "drawable", "mp_idcard_qual_waring_bg"));
            // 自动返回再次拍
            mImgBtnTakePic.setVisibility(View.GONE);
            // This Handler is built on the UI thread, so the delayed onTakePictureAgain also runs
            // on the UI thread.
            Handler handler = new Handler();
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    onTakePictureAgain();
                }
            };
            handler.postDelayed(run, DETECT_FAILED_TAKE_AGAIN_DELAY);
        }
    }

    /**
     * initData runs before super.onCreate, so the intent values, including mSaveFlag and mCertType
     * that constructInitParam reads, are already set when the base class begins its own setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	initData();
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 设置全屏幕
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 设置屏幕常亮
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // mPackageName must be set before setContentView and initView, because every layout, view,
        // drawable and string lookup resolves names through it.
        mPackageName = this.getApplicationContext().getPackageName();
        // 设置主内容页
        setContentView(MPUtils.getIdByName(mPackageName, "layout", "mp_idcard_activity_qual_detect"));

  
        
     // 控件初始化
        initView();

        // DebugStartTime marks activity creation; sendDetectResultByHandler logs the time from
        // here to a passing result.
        if (mDebugFlag)
            DebugStartTime = System.nanoTime();

    }

    /** 参数初始化 */ 
    private void initData() {
    	// 接收初始化参数
        Intent intent = getIntent();
        // 质检参数 正反面标识
        mCard_flag = intent.getIntExtra("cardflag", 1);
        // 质检参数 质检模式标识 自动=AUTO_DETECT_ON_PREVIEW ,手动=MANU_DETECT_ON_PREVIEW
        mMode_flag = intent.getIntExtra("modeflag", AUTO_DETECT_ON_PREVIEW);
        // 质检参数 图片测试保存标识  1:保存 0:不保存
        mSaveFlag = intent.getIntExtra("saveflag", 1);
        // 质检参数 图片测试保存路径
        mSavePath = intent.getStringExtra("savepath");
        // 质检参数 指定卡片的类型
        mCertType = intent.getIntExtra("certtype", 1);
        // 质检参数 是否启动debug
        mDebugFlag = getIntent().getBooleanExtra("debugflag", false);
      
        // 定义默认保存路径
        if (TextUtils.isEmpty(mSavePath)) {
            // Intent defaults are cardflag 1, modeflag auto, saveflag 1, certtype 1 and debugflag
            // false. A missing or empty savepath falls back to a pic folder under external
            // storage.
            mSavePath = Environment.getExternalStorageDirectory().toString() + "/Landevio/SDK" + "/pic/";
        }

        MPLog.d(TAG, "initData()a mMode_flag = " + mMode_flag);

        // 配置质量检测需要的参数
        mQualDetectParam = new MPIDCardQualDetectParam();
        // faceFlag and savePath stay fixed for the activity's lifetime. onPreviewFrame writes the
        // frame data and crop box into this same object before each check.
        mQualDetectParam.faceFlag = mCard_flag;
        mQualDetectParam.savePath = mSavePath;

        // 没有图片保存的文件夹就创建该文件夹
        File file = new File(mSavePath);
        if (!file.exists()) {
            file.mkdirs();
        }
       
        // When debugging, the timing and result log moves into the save folder in place of the
        // field's default path.
        if (mDebugFlag)
            DebugSaveFile = mSavePath + File.separator + "result_ocr.txt";
    }
   


    /** 初始化View */ 
    private void initView() {
        //绑定控件+事件
        // 预览界面
        mQualSurfaceView = (MPPreviewWidget) findViewById(MPUtils.getIdByName(mPackageName,"id", "qual_detect_surface_view"));
        // 取消、关闭按钮
        mImgBtnQualClose = (ImageButton) findViewById(MPUtils.getIdByName(mPackageName,"id", "img_btn_qual_close"));
        // 完成按钮
        mImgBtnFinish = (ImageButton) findViewById(MPUtils.getIdByName(mPackageName,"id", "img_btn_finish"));
        // 拍照按钮
        mImgBtnTakePic = (ImageButton) findViewById(MPUtils.getIdByName(mPackageName,"id", "img_btn_take_pic"));
        // 质检提示图标
        mImgQualResIcon = (ImageView) findViewById(MPUtils.getIdByName(mPackageName,"id", "img_qual_res_icon"));
        // 质检提示背景
        mImgQualBg = (ImageView) findViewById(MPUtils.getIdByName(mPackageName,"id", "img_qual_bg"));
        // 质检提示文字
        mTvQualResMsg = (TextView) findViewById(MPUtils.getIdByName(mPackageName,"id", "tv_qual_res_msg"));
        
        //重拍按钮
        mBtnTakeAgain = (Button) findViewById(MPUtils.getIdByName(mPackageName,"id","btn_take_again"));
        // 闪光灯按钮
        mImgBtnFlash = (ImageButton) findViewById(MPUtils.getIdByName(mPackageName,"id", "imgbtn_idcard_flash"));
    

        // All three action buttons start hidden; only manual mode reveals the shutter, at the end
        // of this method.
        mImgBtnFinish.setVisibility(View.GONE);
        mImgBtnTakePic.setVisibility(View.GONE);
        mBtnTakeAgain.setVisibility(View.GONE);

        mImgBtnQualClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting mDetecting first keeps onPreviewFrame from starting another check while
                // the activity closes with RESULT_CANCELED.
                mDetecting = true;
                if (mMPCamera != null) {
                    mMPCamera.releaseCamera();
                }
                Intent intent = new Intent();
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            }
        });

        mImgBtnFlash.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // switchFlash returns the new state, and the icon change is routed through
                // mHandler with that value.
                if (mMPCamera != null) {
                    //切换闪光灯并设置对应图标
                    boolean state = mMPCamera.switchFlash();
                    Message msg = Message.obtain(mHandler,MSG_CAMERA_FLASH_STATE, Boolean.valueOf(state));
                    msg.sendToTarget();
                }
            }
        });

        mImgBtnFinish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // After one click the button is disabled and hidden, so the result is set only
                // once; onDetectSuccessState re-enables it on the next pass.
                onDetectPictureFinsh();
                mImgBtnFinish.setEnabled(false);
                mImgBtnFinish.setVisibility(View.GONE);
            }
        });

         // 拍照按钮事件
        mImgBtnTakePic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                MPLog.d(TAG, "is mTakehand");
                if (mMPCamera != null) {
                    // The shutter stays disabled until onTakePictureAgain re-enables it, so only
                    // one capture and one SavePictureTask run at a time.
                    mMPCamera.takePhoto(mPictureCallback);
                    view.setEnabled(false);
                }
            }
        });
         // 重拍按钮事件
        mBtnTakeAgain.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onTakePictureAgain();
            }
        });
      //根据传入参数选择显示拍照模块
        if (mMode_flag == MANU_DETECT_ON_PREVIEW) {
            mImgBtnTakePic.setVisibility(View.VISIBLE);
        }
    }
    /**
     *重拍函数
     *开启预览摄像头，并重置按钮
     */
    private void onTakePictureAgain() {
        // 如果是自动检测，则只要把停顿标志去掉就可以了
        // 如果是手动检测，则需要预览，同时更新对话框界面
        mDetecting = false;
        // Used by the retake button and by the delayed retry after a manual failure. It always
        // restores the manual-mode buttons, whatever the mode.
        if (mMPCamera != null) {
            mMPCamera.startPreview();
        }
        mTvQualResMsg
                .setText(getStringFromXML(getApplicationContext(),
                        "mp_idcard_guide_qual_msg"));
        // 手动检测还原拍照图标，同时不可见完成按钮
        mBtnTakeAgain.setVisibility(View.GONE);
        mImgBtnFinish.setVisibility(View.GONE);
        mImgBtnTakePic.setVisibility(View.VISIBLE);
        mImgBtnTakePic.setEnabled(true);
        // Replaces the warning background that onDetectFailed set in manual mode.
        mImgQualBg.setBackgroundResource(MPUtils.getIdByName(mPackageName,
                "drawable", "mp_idcard_qual_bg"));
    }
    //完成按钮响应事件
    private void onDetectPictureFinsh() {
        // Only cardflag goes into the result intent; the passing image stays in the static mBitmap
        // for the caller to read.
        Intent intent = new Intent();
        intent.putExtra("cardflag", mCard_flag);
        if (mMPCamera != null) {
            mMPCamera.releaseCamera();
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
    /**
     * 用Handler发送申请结果
     * 成功则将质检结果转入消息
     * 否则直接发送失败消息
     */
    private void sendDetectResultByHandler(MPIDCardQualDetectResult res) {
        // A pass means only a non-null result with non-empty dataOut; status and the individual
        // checks are not consulted here. A null result or empty output always posts the unpass
        // message.
        if (res != null && res.dataOut != null && res.dataOut.length > 0) {
        	
        	if(mDebugFlag)
        	{
        		// Elapsed time since onCreate, converted from nanoseconds to whole milliseconds by
        		// dividing by 1000000.
        		long overTime = System.nanoTime() - DebugStartTime;
        		this.writeFile(DebugSaveFile, "quality time:" + overTime/1000000 + "ms\n", true);
        	}
        		
            MPLog.d(TAG, "res.imgout.length = " + res.dataOut.length);
            MPLog.d(TAG, "sendDetectResultByHandler succ");

            // These fields carry the output to mHandler, which reads them later on the UI thread,
            // so they must be set before the message is sent.
            imgout = res.dataOut;
            mImgWidth = res.width;
            mImgHeight = res.height;
            mHandler.sendEmptyMessage(MSG_ID_CARD_DETECT_PASS);

        } else {
            MPLog.d(TAG, "res.imgout == null , detect fail");
            mHandler.sendEmptyMessage(MSG_ID_CARD_DETECT_UNPASS);
        }
    }

    /**
     * Default debug log path; initData replaces it when debugflag is true.
     */
    private String DebugSaveFile = Environment.getExternalStorageDirectory()
    		+ "/Landevio/APP/idcard/result_ocr.txt";
    private long DebugStartTime;
    /**
     * Field initializers run when the object is built, before onCreate, so the value initData
     * reads from the intent is not overwritten.
     */
    private boolean mDebugFlag = false;
    // 调试用：缓存预览图像数据
    private boolean mDebugImageCache = false; 
    /**
     * Evaluated once when the activity object is built, so all raw frames cached in one session
     * share one timestamp folder.
     */
    private String mDebugDir = getNowTimeyyMMddHHmmss(); 
    /**
     * Appended to debug file names so that two images saved within the same second get distinct
     * names.
     */
    private int mDebugCount = 0;
    
    /**
     * 将数据字符串写入文件
     * @param filePath 文件存放路径
     * @param fileContent  字符串
     * @param append   是否追加 true:追加
     */ 
	private boolean writeFile(String filePath, String fileContent, boolean append) {   	

        // A null or empty path or content returns false without touching the disk.
        if (filePath == null  || 
        		fileContent == null || 
            filePath.length() < 1 || 
            fileContent.length() < 1) {
            return false;
        }

        try
        {
	    	File file=new File(filePath);
	    	File dir=file.getParentFile();
	    	
	    	// Missing parent folders are created first so that FileWriter can open the file.
	    	if (dir != null && !dir.exists()) {
	    		dir.mkdirs();
	    	}
	    	
        	// append true adds to the end of an existing file and false truncates it; an
        	// IOException anywhere returns false.
        	if (file.exists() || file.createNewFile()) {
        		BufferedWriter bufWriter = null;
 	            bufWriter = new BufferedWriter(new FileWriter(file, append)); 
	            bufWriter.write(fileContent); 
	            bufWriter.flush();
	            bufWriter.close();
	            bufWriter = null;
	            return true;
        	} else
        		return false;
        } catch (IOException e)
        {
	    	return false;
	    }	    
    }

    /**
     * 质量检测详细方法
     * @param dParam  质检参数类 
     * @return 图像质检结果类  
     */
    private MPIDCardQualDetectResult processDetect(MPIDCardQualDetectParam dParam) {
    	// 标记正在检测
    	mDetecting = true;
        // 执行算法
        MPIDCardQualDetectResult res = (MPIDCardQualDetectResult) mAlgAgent.executeAlgorithm(dParam);
        // mDetecting was set before the call and stays true afterwards. Only the failure, no-card
        // and retake paths clear it, so after a pass no further frames are checked.
        return res;
    }

    /**
     * The camera is created only when none exists. onPause releases it and sets it to null, so
     * each resume after a pause builds a fresh MPCamera and gives it to the preview widget.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mMPCamera == null) {
            // The 1280 and 720 passed here match the reference size that onPreviewFrame scales the
            // crop box from.
            mMPCamera = new MPCamera(this, this, 0,0, 1280,720);
            mQualSurfaceView.init(mMPCamera);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The field is set to null after release so that the null checks elsewhere skip camera
        // calls while the activity is paused.
        if (mMPCamera != null) {
            mMPCamera.stopPreview();
            mMPCamera.releaseCamera();
            mMPCamera = null;
        }
    }

    @Override
    protected void onDestroy() {
        MPLog.d(TAG, "onDestroy():" + this);
        super.onDestroy();
    }

    /**
     * 从资源配置XML中获得字符串值
     * @param context   上下文
     * @param name      string资源ID名字
     */
    private String getStringFromXML(Context context, String name) {
        // Resolves the string by name inside this app's package, so it depends on mPackageName
        // having been set in onCreate.
        return context.getResources().getString(MPUtils.getIdByName(mPackageName,"string", name));
    }

    // 照片摄录回调接口
    Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Stopping preview first stops onPreviewFrame from rewriting mQualDetectParam while
            // the task runs.
            mMPCamera.stopPreview();
            new SavePictureTask().execute(data);
        }

    };

    // 手动拍照后执行质检的异步任务
    class SavePictureTask extends AsyncTask<byte[], Integer, MPIDCardQualDetectResult> {

        @Override
        protected MPIDCardQualDetectResult doInBackground(byte[]... params) {
            MPLog.d(TAG, "doInBackground");   
            // Runs the blocking check off the UI thread using the shared mQualDetectParam, and
            // keeps the result in mResult, where onDetectFailed reads the reasons.
            mResult = processDetect(mQualDetectParam);
            
            return mResult;
        }

        @Override
        protected void onPostExecute(MPIDCardQualDetectResult result) {
            // Runs on the UI thread: it hands the result on, then closes the dialog opened in
            // onPreExecute.
            super.onPostExecute(result);
            //发送结果到Handler
            sendDetectResultByHandler(result);
            //关闭进度对话框
            mDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mDialog = new ProgressDialog(MPIDCardQualDetectActivity.this);
            mDialog.setTitle(getStringFromXML(getApplicationContext(),"mp_idcard_reming_pic_is_detecting"));
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The dialog is not cancelable, so it cannot be dismissed while the check is running.
            mDialog.setCancelable(false);
            mDialog.show();
        }

    }
    
    /**
     * preview的画面一帧帧的传递过来，进行相应的质量检测，并回馈结果
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The preview size is read once and cached. If the parameters cannot be read, this frame
        // is dropped and the next frame tries again.
        if (mWidth == 0 || mHeight == 0) {
            try {
                mWidth = camera.getParameters().getPreviewSize().width;
                mHeight = camera.getParameters().getPreviewSize().height;
                MPLog.d(TAG, "camera width=" + mWidth + ",height=" + mHeight);
            } catch (Exception e) {
                MPLog.w(TAG, "camera get parameters failed");
                return;
            }
        }
        
        //按相对于720P下的身份证框位置，换算出当前分辨率下身份证的检测区域
        if (mDetecting) {
            // Frames that arrive while a check is running, or after a pass, are skipped.
            MPLog.d(TAG, "onPreviewFrame  canel , cause of mDetecting = true");
        } else {
            mQualDetectParam.data = data;
            mQualDetectParam.width = mWidth;
            mQualDetectParam.height = mHeight;
            
            // The card guide box is defined for 1280x720 as left 215, top 90 and size 850x540. It
            // is scaled by the preview's ratio and padded by 30 pixels on each side. At a 1280x720
            // preview this gives left 185, top 60, width 910 and height 600.
            int nStandardWidth = 1280;
            int nStandardHeight = 720;
            int left = 215;
            int top = 90;
            int width = 850;
            int height = 540;
            
            int dleft = 30;
            int dright = 30;
            
            int sw = mWidth;
            int sh = mHeight;
            
            float dnwidth = (float)sw/nStandardWidth;
            float dnheight = (float)sh/nStandardHeight;
            mQualDetectParam.idLeft = (int)(left*dnwidth) - dleft;
            mQualDetectParam.idWidth = (int)(width*dnwidth) + dright + dleft;
            // Top is shifted by dleft; since dleft and dright are both 30, the vertical padding
            // matches the horizontal padding.
            mQualDetectParam.idTop = (int)(top*dnheight)  - dleft;
            mQualDetectParam.idHeight = (int)(height*dnheight) + dright + dleft;
            
            MPLog.d(TAG, "mMode_flag = " + mMode_flag + ",left=" + mQualDetectParam.idLeft + ",top=" + mQualDetectParam.idTop + ",width=" + mQualDetectParam.idWidth + ",height=" + mQualDetectParam.idHeight);
            
            
            // Only auto mode checks frames here. In manual mode the frame just refreshes
            // mQualDetectParam, which SavePictureTask later uses.
            if (mMode_flag == AUTO_DETECT_ON_PREVIEW) {
            	// 图像数据缓存，便于算法测试
            	if (mDebugFlag && mDebugImageCache) {
            		// Raw frame caching needs both mDebugFlag and mDebugImageCache. Files go under
            		// test, then the session timestamp folder, inside the save path.
            		String timeStamp = getNowTimeyyMMddHHmmss();
            		String testPath = mSavePath + '/' + "test" + '/' + mDebugDir + '/' + timeStamp + '_' + (mDebugCount++) + ".jpg";  
                    MPUtils.saveYuvDataToJpeg(data, mWidth, mHeight, null, testPath);
	        	}
	            long startTime = System.nanoTime();
                // Runs synchronously on the preview callback's thread; mDetecting stays set until
                // mHandler handles the result.
                mResult = processDetect(mQualDetectParam);  
                long endTime = System.nanoTime() - startTime;
                if (mResult != null) {
                	String debugInfo = "IDCardQualDetect  executeAlgorithm code=" + mResult.status
                		+ ", alg time=" + endTime/1000000 + "hs"
                		+ ", integrity=" + mResult.integrityCheck
            	        + ",illumination=" + mResult.illuminationCheck
            	        + ",distinct=" + mResult.distinctCheck
            	        + ",resolution=" + mResult.resolutionCheck
            	        + ",gemetric=" + mResult.gemetricCheck
            	        + ",copyCheckScore=" + mResult.copyCheckScore
            	        + ",scoreDistinct=" + mResult.scoreDistinct
            	        + ",scoreDistinct2=" + mResult.scoreDistinct2;
                
                	MPLog.d("Landevio", debugInfo);
                
                	// 识别成功的图像数据保存下来，便于后续算法调试
                	if (mDebugFlag && (mResult != null) && (mResult.dataOut != null) && (mResult.dataOut.length > 0)) {
	                	// In debug mode, passing frames are saved as JPEG in a folder named after
	                	// copyCheck, and both the path and the summary line are appended to the
	                	// debug log.
	                	String timeStamp = getNowTimeyyMMddHHmmss();
	                	String testPath = mSavePath + '/' + "test" + '/' + mResult.copyCheck + '/' + timeStamp + '_' + (mDebugCount++) + ".jpg";
	                	MPUtils.saveYuvDataToJpeg(data, mWidth, mHeight, null, testPath);
	                	this.writeFile(DebugSaveFile, testPath + "\n", true);
	                	this.writeFile(DebugSaveFile, debugInfo + "\n", true);
                	}
                }
           
                // Called even when mResult is null, and in that case it posts the unpass message.
                sendDetectResultByHandler(mResult);
                
            } 
            
            // Returns the frame buffer to the camera so it can be filled with a later frame.
            if (mMPCamera != null)
            	mMPCamera.addCallbackBuffer(data);
        }
    }

	/**
	 * @param filePath 要保存的路径及文件名称
	 * @param bitmap 
	 * @return int 是否保存成功
	 */
	private int saveBitmapToFile(String filePath, Bitmap bitmap) {
		// Creates the parent folder if needed, then writes the bitmap as JPEG at quality 90. It
		// returns 0 on success and -1 if opening or compressing throws.
		File Dir = new File(filePath);
		if (!Dir.getParentFile().exists()) {
			Dir.getParentFile().mkdirs();
		}
		
		int result = 0;
		FileOutputStream output = null;		
		try {
			output = new FileOutputStream(new File(filePath));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
			result = 0;
		} catch (Exception e) {
			result = -1;
			e.printStackTrace();
		} finally {
			// The stream is closed in finally whether or not compress succeeded.
			if (null != output) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
    /**
     * 获取当前时间
     * @return  当前时间字符串
     * */
	public String getNowTimeyyMMddHHmmss() {
		// Produces 12 digits, two each for year, month, day, hour, minute and second, in the
		// default time zone. Because it only resolves to the second, callers add mDebugCount.
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
		Date nowdate = new Date();
		String nowtimestr = sdf.format(nowdate);
		return nowtimestr;
	}

	@Override
	protected void initAlgorithmAgent() {
		// Builds the agent that processDetect calls through mAlgAgent.
		mAlgAgent = new MPAlgorithmAgent(this, 5);
	}

	@Override
	protected void initAlgorithmListener() {
	        // onAlgorithmInit supplies the mInitParam built by constructInitParam;
	        // onAlgorithmFinished stores the delivered result in mResult and returns 0.
	        mListener = new IMPIDCardQualListener() {

	            @Override
	            public MPAlgorithmInitParam onAlgorithmInit() {
	                constructInitParam();
	                return mInitParam;
	            }

	            @Override
	            public int onAlgorithmFinished(MPAlgorithmResult result) {
	                mResult = (MPIDCardQualDetectResult) result;

	                return 0;
	            }
	        };
		
	}

	@Override
	protected void constructInitParam() {

        // A new object is built on each call. With saveflag 1, bit 0x10 is set in flag; any other
        // value clears flag to 0. certType comes from the intent, and copyCheck is always 0.
        mInitParam = new MPIDCardQualInitParam();
        if (mSaveFlag == 1) {
            mInitParam.flag = mInitParam.flag | 0x10;
        } else {
            mInitParam.flag = 0;
        }
        mInitParam.certType = mCertType;
        mInitParam.context = getApplicationContext();     
        mInitParam.copyCheck = 0;

	}

	@Override
	protected void onAlgorithInit(int result) {
        // Any negative init result shows a toast and closes the activity without calling
        // setResult.
        if (result < 0) {
            Toast.makeText(this, "Algorithm init fail!", Toast.LENGTH_SHORT).show();
            finish();
        }
	}

	@Override
	protected boolean onDetectedSuccess(String imgPath, Bitmap imgCapture) {
        // mHandler calls this on an auto pass. Like the finish button, it returns RESULT_OK with
        // cardflag and leaves the image in mBitmap.
        Intent intent = new Intent();
        intent.putExtra("cardflag", mCard_flag);
        setResult(Activity.RESULT_OK, intent);
        finish();
        return true;
	}

	/**
	 * Does nothing; retakes here go through onTakePictureAgain instead.
	 */
	@Override
	protected void onDetectedRestart() {

		
	}
  
}
