/*
 * Captures a handwritten signature. Touches on an ImageView are drawn as red line segments into an
 * off-screen bitmap, which is created on the first touch and shown in the view again after every
 * move. The save button writes that bitmap as a JPEG to the "savepath" extra, or to a default
 * under external storage, and returns RESULT_OK with the path in "signaturePath". Nothing can be
 * saved until a move event has drawn something. The reset button swaps in a blank bitmap and
 * clears that state.
 */
package com.landevio.sdk.ext;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.landevio.sdk.mpbasecore.util.MPUtils;

import java.io.File;
import java.io.FileOutputStream;

@SuppressLint("HandlerLeak")
public class MPSignatureActivity extends Activity {
    public static final String TAG = MPSignatureActivity.class.getSimpleName();
    /**
     * Target file used when the caller passes no "savepath" extra.
     */
    private static final String PATH_SIGNATURE = Environment.getExternalStorageDirectory() + "/"
            + "Landevio" + "/" + "PersonVerify" + "/" + "signature.jpg";

    private Button mBtnBack;
    private ImageView mIvCanvas;
    private Button mBtnSave;
    private Button mBtnResume;
    /**
     * Stays null until the first touch; resumeCanvas only resets when it exists.
     */
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Paint mPaint;
    private TextView mTvSignature;

    /**
     * Becomes true only when a move event draws a line, so a tap with no movement does not count
     * as a signature.
     */
    private boolean mFlagSignature = false;
    private String mSavePath;
    private String mPackageName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//屏幕高亮

        mPackageName = getApplicationContext().getPackageName();
        setContentView(MPUtils.getIdByName(mPackageName, "layout", "mp_signature_activity"));

        mSavePath = getIntent().getStringExtra("savepath");
        if (TextUtils.isEmpty(mSavePath)) {
            mSavePath = PATH_SIGNATURE;
        }

        initView();

        // The paint is only used by the touch listener, so setting it up after initView is early
        // enough.
        mPaint = new Paint();
        mPaint.setStrokeWidth(5);
        mPaint.setColor(Color.RED);
    }

    private void initView() {
        mIvCanvas = (ImageView) findViewById(MPUtils.getIdByName(mPackageName, "id", "iv_canvas"));
        mTvSignature = (TextView) findViewById(MPUtils.getIdByName(mPackageName, "id", "tv_signature"));
        mBtnBack = (Button) findViewById(MPUtils.getIdByName(mPackageName, "id", "btn_signature_back"));
        mBtnSave = (Button) findViewById(MPUtils.getIdByName(mPackageName, "id", "btn_signature_save"));
        mBtnResume = (Button) findViewById(MPUtils.getIdByName(mPackageName, "id", "btn_signature_resume"));

        mBtnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mFlagSignature) {
                    if (!saveBitmap()) {
                        // When saving fails the screen stays open; saveBitmap has already shown a
                        // toast.
                        return;
                    }
                    // Reuses the launch intent, so the caller's own extras come back alongside
                    // signaturePath.
                    Intent intent = MPSignatureActivity.this.getIntent();
                    intent.putExtra("signaturePath", mSavePath);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(MPSignatureActivity.this, "请先提交签名", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mBtnResume.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resumeCanvas();
            }
        });

        mBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mIvCanvas.setOnTouchListener(mTouch);
    }

    /**
     * 重置画布
     */
    protected void resumeCanvas() {
        //已经开始签名时才重置
        if (null != mBitmap) {
            //生成新的图片
            mBitmap = Bitmap.createBitmap(mIvCanvas.getWidth() - 4, mIvCanvas.getHeight() - 4, Bitmap.Config.ARGB_8888);
            //创建画布
            mCanvas = new Canvas(mBitmap);
            // Fills the new bitmap with the same opaque light background as the first-touch
            // canvas.
            mCanvas.drawARGB(255, 244, 246, 251);
            // Resetting requires new strokes before save is accepted again.
            mFlagSignature = false;
            //重新设置图片
            mIvCanvas.setImageBitmap(mBitmap);
            //显示文本
            mTvSignature.setVisibility(View.VISIBLE);
        }
    }

    /**
     * startX and startY live in the listener, so the last point carries over from one touch event
     * to the next.
     */
    private OnTouchListener mTouch = new OnTouchListener() {
        //上一个触摸点，跨事件保留
        float startX;
        float startY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x, y;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN://手指按下
                    // Created lazily at the first touch, when the view has been laid out and
                    // getWidth is no longer 0; the bitmap is 4 pixels smaller than the view in
                    // each dimension.
                    if (null == mBitmap) {//生成一个画布
                        mBitmap = Bitmap.createBitmap(mIvCanvas.getWidth() - 4, mIvCanvas.getHeight() - 4, Bitmap.Config.ARGB_8888);
                        mCanvas = new Canvas(mBitmap);
                        mCanvas.drawARGB(255, 244, 246, 251);
                        mTvSignature.setVisibility(View.GONE);
                    }
                    startX = event.getX();//获取手指按下时的x坐标
                    startY = event.getY();//获取手指按下时的y坐标
                    break;
                case MotionEvent.ACTION_MOVE://手指按下后移动
                    mFlagSignature = true;
                    x = event.getX();//获取手指按下后移动时的x坐标
                    y = event.getY();//获取手指按下后移动时的y坐标
                    // Draws from the previous point to the current one, then moves the previous
                    // point forward; for example, a down at (10,10) and moves to (14,12) and then
                    // (20,15) draw (10,10)-(14,12) and then (14,12)-(20,15), giving one unbroken
                    // stroke.
                    mCanvas.drawLine(startX, startY, x, y, mPaint);//实现画线显示
                    startX = event.getX();//获取手指按下后移动时的x坐标，实现实时显示轨迹不跳跃
                    startY = event.getY();//获取手指按下后移动时的y坐标，实现实时显示轨迹不跳跃
                    mIvCanvas.setImageBitmap(mBitmap);//重新设置图片
                    mTvSignature.setVisibility(View.GONE);
                    break;
                case MotionEvent.ACTION_UP://手指离开
                    break;
            }

            // Consuming ACTION_DOWN makes the view keep receiving the move and up events of the
            // same gesture.
            return true;//处理事件结束
        }
    };

    /**
     * Returns true only if the file was opened and compress ran without an exception; otherwise it
     * shows a toast and returns false.
     */
    protected boolean saveBitmap() {
        boolean ret = false;
        FileOutputStream fos = null;
        try {
            File file = new File(mSavePath);
            // Creates any missing parent folders so the output stream can open the file.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            // Opening the stream truncates an existing file, so an earlier signature at this path
            // is overwritten.
            fos = new FileOutputStream(file);
            // Quality 100 keeps JPEG compression at its lowest loss.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            ret = true;
        } catch (Exception e) {
            Toast.makeText(MPSignatureActivity.this, "保存图片失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } finally {
            // Closes the stream on both the success and the failure path.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }
}
