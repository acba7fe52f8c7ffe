/*
 * Runs an ID card capture screen with one button per card side. Each button starts
 * MPIDCardQualDetectActivity for a result and passes it the side flag (1 front, -1 reverse) along
 * with the mode, save rule, save path and debug flag read from this activity's own intent. When
 * that screen returns RESULT_OK, onActivityResult records which side was taken and shows the
 * bitmap that screen left in its static mBitmap field. Once both sides are recorded it posts a
 * delayed message, and the handler then calls backToActivity, which returns RESULT_OK to the
 * caller and finishes.
 */
package com.landevio.sdk.ext;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.landevio.sdk.mpbasecore.util.MPLog;
import com.landevio.sdk.mpbasecore.util.MPUtils;

/**
 * 拍摄证件质量检测界面
 */
public class MPIDCardQualActivity extends Activity {
    /**
     * Package name that MPUtils.getIdByName uses to resolve layout, view and string ids by name;
     * onCreate sets it before any lookup.
     */
    private String mPackageName;
    private ImageButton mImgBtnCardFront;
    private ImageView mImgIdcardFront;
    private ImageView mImgIdcardReverse;
    private ImageView mImgTakeFrontSuccBg;
    private ImageView mImgTakeReverseSuccBg;
    private ImageButton mImgBtnCardReverse;
    private TextView mTvTakePicFront;
    private TextView mTvTakePicReverse;
    private TextView mTvTakeFrontSucc;
    private TextView mTvTakeReverseSucc;
    private Button mBtnBack;

    private static final String TAG = "MPIDCardOCRActivity";
    /**
     * Request code; onRequestPermissionsResult only reacts when it sees this value.
     */
    private static final int PERMISSION_REQUEST_CAMERA = 0; //请求摄像头
    /**
     * Side flags are sent to the capture screen and read back from its result; showResult compares
     * against the literals 1 and -1, so these values must stay in step with it.
     */
    private static final int FRONT_CARD_FLAG = 1; //身份证正面
    private static final int REVERSE_CARD_FLAG = -1; //身份证反面
    /**
     * Message code for the delayed finish; onDestroy removes any pending copy.
     */
    private static final int MSG_SUCCESS_FINISH = 1;
    /**
     * Request code that onActivityResult matches for results coming back from the capture screen.
     */
    private static final int GO_TO_QUAL_ACTIVITY_REQUSE_CODE = 99;

    /**
     * Milliseconds that backToActivity pauses before finishing.
     */
    private static final long BACK_TO_ACTIVITY_DELAY_TIME = 100;

    /**
     * Nanosecond timestamps, used only to log how long initParams takes.
     */
    private long start, end;

    /**
     * Extra keys shared in both directions with the capture screen; the card flag key is also read
     * from the returned intent.
     */
    private static final String EXTRA_MODE_FLAG_NAME = "modeflag";
    private static final String EXTRA_CARD_FLAG_NAME = "cardflag";
    private static final String EXTRA_SAVE_PATH = "savepath";
    private static final String EXTRA_SAVE_FLAG_NAME = "saveflag";


    private int mFlag; //卡的正反面标志
    private int mModeflag; //拍摄模式
    /**
     * Set once a side's result comes back and never reset here; when both are true the delayed
     * finish is posted.
     */
    private boolean mCardFrontFlag = false;
    private boolean mCardReverseFlag = false;
    /**
     * Save rule forwarded to the capture screen, 1 when the caller passes none.
     */
    private int mSaveFlag = 1;
    private String mSavePath;
    /**
     * Forwarded unchanged under the "debugflag" key.
     */
    private boolean DebugSave = false;


    //正反面都拍摄完成后，延时返回
    private Handler mHandler = new Handler() {
        // The handler is created while the activity is constructed on the main thread, so this
        // runs on the main thread, where finishing the activity is allowed.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SUCCESS_FINISH:
                    backToActivity();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //set param and data
        initParams();
        // On API 23 and up this only shows the permission dialog; the answer arrives later in
        // onRequestPermissionsResult.
        requesPerssion();
        super.onCreate(savedInstanceState);

        //set window param
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//屏幕高亮
        // Window features must be requested before setContentView adds content, otherwise Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏

        //set content view
        mPackageName = getApplicationContext().getPackageName();
        // The layout id is looked up by name, so mPackageName must be assigned first.
        setContentView(MPUtils.getIdByName(mPackageName, "layout", "mp_idcard_activity_idcardquality"));
        //init view
        initView();
    }

    //初始化数据
    private void initParams() {
        MPLog.d(TAG, "initData()");
        start = System.nanoTime();
        //获取传入的参数
        mSaveFlag = getIntent().getIntExtra(EXTRA_SAVE_FLAG_NAME, 1);
        mModeflag = getIntent().getIntExtra(EXTRA_MODE_FLAG_NAME, 0);
        mSavePath = getIntent().getStringExtra(EXTRA_SAVE_PATH);
        DebugSave = getIntent().getBooleanExtra("debugflag", false);

        //如果没有设置存储路径，设定默认
        if (TextUtils.isEmpty(mSavePath)) {
            // Default folder under external storage, ending in a slash, passed on to the capture
            // screen as is.
            mSavePath = Environment.getExternalStorageDirectory() + "/Landevio/APP/idcard/";
        }

        //end time
        end = System.nanoTime() - start;
        // Integer division turns nanoseconds into whole milliseconds; 2,500,000 ns logs 2.
        MPLog.d(TAG, "init step 2 preference save data use time = " + (end / 1000000) + "hs");
    }

    private void initView() {
        mImgBtnCardFront = (ImageButton) findViewById(MPUtils.getIdByName(mPackageName, "id", "img_btn_card_front"));
        mImgIdcardFront = (ImageView) findViewById(MPUtils.getIdByName(mPackageName, "id", "img_idcard_front"));
        mImgIdcardReverse = (ImageView) findViewById(MPUtils.getIdByName(mPackageName, "id", "img_idcard_reverse"));
        mImgTakeFrontSuccBg = (ImageView) findViewById(MPUtils.getIdByName(mPackageName, "id", "img_take_front_succ_bg"));
        mImgTakeReverseSuccBg = (ImageView) findViewById(MPUtils.getIdByName(mPackageName, "id", "img_take_reverse_succ_bg"));
        mImgBtnCardReverse = (ImageButton) findViewById(MPUtils.getIdByName(mPackageName, "id", "img_btn_card_reverse"));
        mTvTakePicFront = (TextView) findViewById(MPUtils.getIdByName(mPackageName, "id", "tv_take_pic_front"));
        mTvTakePicReverse = (TextView) findViewById(MPUtils.getIdByName(mPackageName, "id", "tv_take_pic_reverse"));
        mTvTakeFrontSucc = (TextView) findViewById(MPUtils.getIdByName(mPackageName, "id", "tv_take_front_succ"));
        mTvTakeReverseSucc = (TextView) findViewById(MPUtils.getIdByName(mPackageName, "id", "tv_take_reverse_succ"));
        mBtnBack = (Button) findViewById(MPUtils.getIdByName(mPackageName, "id", "titleBackBtn"));

        // Success badges stay hidden until a side's result arrives; showResult makes them visible.
        mImgTakeFrontSuccBg.setVisibility(View.GONE);
        mImgTakeReverseSuccBg.setVisibility(View.GONE);
        mTvTakeFrontSucc.setVisibility(View.GONE);
        mTvTakeReverseSucc.setVisibility(View.GONE);

        mBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the caller with the default RESULT_CANCELED.
                finish();
            }
        });

        /**
         * 拍摄身份证正面
         */
        mImgBtnCardFront.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any earlier success text before the front side is captured.
                mTvTakeFrontSucc.setVisibility(View.GONE);
                //跳转到采集界面,拍摄身份证正面
                goToQualActivity(FRONT_CARD_FLAG);
            }
        });

        /**
         * 拍摄身份证反面
         */
        mImgBtnCardReverse.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mTvTakeReverseSucc.setVisibility(View.GONE);
                //跳转到采集界面，拍摄身份证反面
                goToQualActivity(REVERSE_CARD_FLAG);
            }
        });
    }


    //页面跳转,采集图像界面
    private void goToQualActivity(int card_flag) {
        Intent intent = new Intent(MPIDCardQualActivity.this, MPIDCardQualDetectActivity.class);
        intent.putExtra(EXTRA_CARD_FLAG_NAME, card_flag);  //传递卡正反面的标志
        intent.putExtra(EXTRA_MODE_FLAG_NAME, mModeflag); //传递拍摄的模式
        intent.putExtra(EXTRA_SAVE_FLAG_NAME, mSaveFlag); //传递保存的规则
        intent.putExtra(EXTRA_SAVE_PATH, mSavePath); //传递保存的路径
        intent.putExtra("debugflag", DebugSave);
        // The result is handled in onActivityResult under request code 99.
        startActivityForResult(intent, GO_TO_QUAL_ACTIVITY_REQUSE_CODE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    //请求权限
    private void requesPerssion() {
        // Below API 23, permissions are granted at install time, so startDetect runs straight
        // away.
        if (isMarshmallow()) {
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                // checkSelfPermission是用来检测是否授权过
                shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                // Camera and storage are requested together under code 0; later only the camera
                // entry is checked.
                requestPermissions(
                        new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                        PERMISSION_REQUEST_CAMERA);

            } else {
                startDetect();

            }
        } else {
            startDetect();
        }
    }

    private void startDetect() {
    }


    private static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT
                >= Build.VERSION_CODES.M;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // An empty grantResults array means the request was interrupted; index 0 is the camera
        // entry because it came first in the request.
        if (requestCode == PERMISSION_REQUEST_CAMERA
                && grantResults.length != 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startDetect();
            } else {
                // On denial only a toast is shown and the screen stays open.
                Toast.makeText(this, "camera permisson fail", Toast.LENGTH_SHORT).show();
            }
        }
    }


    //结束本页面 ，返回主页
    private void backToActivity() {
        //set intent and back to the OCR Activity
        Intent intent = new Intent();
        // Tells the caller the flow finished: RESULT_OK with a "result" extra of 0.
        intent.putExtra("result", 0);
        setResult(RESULT_OK, intent);
        // Blocks the calling thread for 100 ms before finish.
        SystemClock.sleep(BACK_TO_ACTIVITY_DELAY_TIME);
        MPIDCardQualActivity.this.finish();
    }


    // 进入质量评价界面，并且获取采集到的身份证正面或者反面的结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and any result other than RESULT_OK are ignored, so the side flags
        // stay unchanged.
        switch (requestCode) {
            case GO_TO_QUAL_ACTIVITY_REQUSE_CODE:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        //获取到身份证正反标志
                        mFlag = data.getIntExtra(EXTRA_CARD_FLAG_NAME, 0);
                        MPLog.d(TAG, "onActivityResult flag = " + mFlag);
                        if (mFlag == 0) {
                            MPLog.d(TAG, "onActivityResult -> flag = 0 ,take pic fail");
                        }
                        // A value of 1 marks the front side; any other value sets the reverse
                        // flag.
                        if (mFlag == 1) {
                            mCardFrontFlag = true;
                        } else {
                            mCardReverseFlag = true;
                        }
                        // The image is not carried in the intent but read from a static field of
                        // the capture activity; if it is null the side is still recorded, but no
                        // preview appears.
                        if (MPIDCardQualDetectActivity.mBitmap != null) {
                            Bitmap bitmap = MPIDCardQualDetectActivity.mBitmap;
                            //判断界面显示成功信息
                            showResult(mFlag, bitmap);
                        } else {
                            MPLog.d(TAG, "onActivityResult -> MPIDCardQualDetectActivity.mBitmap is null");
                        }
                        // Example: the front result sets only mCardFrontFlag; a later reverse
                        // result makes both true, and 3000 ms after that the handler finishes the
                        // screen.
                        if (mCardFrontFlag && mCardReverseFlag) {
                            mHandler.sendEmptyMessageDelayed(MSG_SUCCESS_FINISH, 3000);
                        }
                        return;
                }
        }
    }

    /**
     * For flag 1, swaps the front button and prompt for the success badge, text and preview; -1
     * does the same on the reverse side; any other value changes nothing.
     */
    private void showResult(int flag, Bitmap bitmap) {
        if (flag == 1) {
            mImgBtnCardFront.setVisibility(View.GONE);
            mTvTakePicFront.setVisibility(View.GONE);
            mImgTakeFrontSuccBg.setVisibility(View.VISIBLE);
            // The success text is looked up by resource name.
            mTvTakeFrontSucc.setText(getStringFromXML(getApplicationContext(), "mp_idcard_take_pic_succ"));
            mTvTakeFrontSucc.setVisibility(View.VISIBLE);
            mImgIdcardFront.setImageBitmap(bitmap);
        }
        if (flag == -1) {
            mImgBtnCardReverse.setVisibility(View.GONE);
            mTvTakePicReverse.setVisibility(View.GONE);
            mImgTakeReverseSuccBg.setVisibility(View.VISIBLE);
            mTvTakeReverseSucc.setText(getStringFromXML(getApplicationContext(), "mp_idcard_take_pic_succ"));
            mTvTakeReverseSucc.setVisibility(View.VISIBLE);
            mImgIdcardReverse.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops a pending finish message so the handler cannot call backToActivity after the
        // activity is destroyed.
        mHandler.removeMessages(MSG_SUCCESS_FINISH);
        super.onDestroy();
    }

    /**
     * Resolves the string id by name within mPackageName rather than the context's package, then
     * reads it from the context's resources.
     */
    private String getStringFromXML(Context context, String key) {
        Resources r = context.getResources();
        return r.getString(MPUtils.getIdByName(mPackageName, "string", key));
    }
}
