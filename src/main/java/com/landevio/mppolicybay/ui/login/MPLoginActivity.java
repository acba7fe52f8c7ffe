/*
 * Shows the login screen and forwards user input to MPLoginPresenter, which reports back through
 * the logining, loginSuccess and loginFailed callbacks. Password login hands the trimmed phone
 * number and password straight to the presenter. Face login first asks the presenter whether the
 * number may use it, then starts MPLiveSilentDetectActivity for a result. It parses the returned
 * JSON into an image path and passes that to faceLogin with the number kept in mNum. A successful
 * login opens the user center after a delay and closes this screen.
 */
package com.landevio.mppolicybay.ui.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.landevio.mppolicybay.R;
import com.landevio.mppolicybay.base.BaseActivity;
import com.landevio.mppolicybay.base.IPresenter;
import com.landevio.mppolicybay.ui.regist.MPRegistActivity;
import com.landevio.mppolicybay.ui.user.MPUserCenterActivity;
import com.landevio.mppolicybay.util.MPPolicyUtil;
import com.landevio.sdk.ext.MPLiveSilentDetectActivity;
import com.landevio.sdk.mpbasecore.util.MPLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class MPLoginActivity extends BaseActivity implements MPLoginContract.View, View.OnClickListener{

    private final static String TAG = "MPLoginActivity";

    private final static int SHOW_FACE_HEAD_BACKGOUND = 0x0001;

    private final static int REQUEST_FACE_QUALITY_DETECT = 0x200;

    private Button mBtn_login;

    private Button mBtn_header_back;

    private Button mBtn_face_login;

    private TextView mTv_header_title;

    private TextView mTv_regist;

    private EditText mEdt_phone_num;

    private EditText mEdt_psw;

    private ProgressDialog mPd;
    private String mNum;
    private String mPsw;

    /**
     * Built once when the class loads; the live-detection screen receives it as its save
     * directory.
     */
    private static final String PATH_DIR = Environment.getExternalStorageDirectory() +
            "/Landevio/APP/FaceQualDetect/";

    private MPLoginPresenter mLoginPresenter;


    public MPLoginActivity() {
        // The presenter is built here with this activity as its context, so it exists before
        // getPresenters and onInitPresenters run.
        mLoginPresenter = new MPLoginPresenter(this);
    }

    /**
     * 布局资源
     */
    @Override
    protected int getLayoutResID() {
        return R.layout.mp_login_activity;
    }

    /**
     * 子presenter集合
     */
    @Override
    protected IPresenter[] getPresenters() {
        return new IPresenter[]{mLoginPresenter};
    }

    @Override
    protected void onInitPresenters() {
        // Gives the presenter this activity as its view; every presenter method reports through
        // it, so this must happen before any login call.
        mLoginPresenter.init(this);
    }

    @Override
    public void initView() {
        requesPerssion();
        mTv_header_title = (TextView) findViewById(R.id.tv_header_title);
        mTv_regist  = (TextView) findViewById(R.id.tv_regist);
        mTv_header_title.setText(getString(R.string.login_btn_text));

        mBtn_login = (Button) findViewById(R.id.btn_login);
        mBtn_header_back = (Button) findViewById(R.id.btn_header_back);
        mBtn_face_login = (Button) findViewById(R.id.btn_face_login);

        mEdt_phone_num = (EditText) findViewById(R.id.edt_phone_num);
        mEdt_psw = (EditText) findViewById(R.id.edt_psw);

        mBtn_login.setOnClickListener(this);
        mTv_regist.setOnClickListener(this);
        mBtn_header_back.setOnClickListener(this);
        mBtn_face_login.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Prefills the number saved after the last successful login, and clears the password each
        // time the screen returns to the foreground.
        String name = MPPolicyUtil.readSPBState(getApplicationContext(), "username");
        if (!TextUtils.isEmpty(name)) {
            mEdt_phone_num.setText(name);
        }
        mEdt_psw.setText("");
        super.onResume();
    }

    @Override
    public void logining() {
        mPd = ProgressDialog.show(this, "", "正在登录...");
    }

    @Override
    public void loginSuccess() {
        // Waits 1500 ms before dismissing the dialog, opening the user center and finishing this
        // activity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            // The null check matters because the presenter's local password path calls
            // loginSuccess without calling logining first, so mPd may never have been created.
            if (mPd != null&&mPd.isShowing()) {
                mPd.dismiss();
            }
            // 跳转至个人中心页
            goToActivity(MPLoginActivity.this, MPUserCenterActivity.class);
            finish();
            }
        },1500);


    }

    @Override
    public void loginFailed(String msg_err) {
        if (mPd != null && mPd.isShowing()) {
            mPd.dismiss();
        }
        showToast(msg_err, Toast.LENGTH_SHORT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_face_login:
            mNum = mEdt_phone_num.getText().toString().trim();
            // 未输入手机号时使用sp中保存的用户名
            if (TextUtils.isEmpty(mNum)) {
                mNum = MPPolicyUtil.readSPBState(this, "username");
            }

            // On failure checkFaceLib already reports the reason through loginFailed, so nothing
            // else is done here.
            if (mLoginPresenter.checkFaceLib(mNum)) {
                // 跳转到活体页面
                startFaceDetect();
            }
            break;
        case R.id.btn_login:
            mNum = mEdt_phone_num.getText().toString().trim();
            mPsw = mEdt_psw.getText().toString().trim();
            mLoginPresenter.accountsLogin(mNum, mPsw);
            break;
        case R.id.tv_regist:
            goToActivity(MPLoginActivity.this, MPRegistActivity.class);
            break;
        case R.id.btn_header_back:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result for REQUEST_FACE_QUALITY_DETECT is handled; cancelled or other
        // results are ignored without feedback.
        switch (resultCode) {
        case RESULT_OK:
            if (requestCode == REQUEST_FACE_QUALITY_DETECT) {

                String resLive = data.getStringExtra("result");
                onParseLiveDetectResult(resLive);
            }
            break;
        default:
            break;
        }
    }

    private void onParseLiveDetectResult(String resLive) {
        if (!TextUtils.isEmpty(resLive)) {

            try {
                JSONObject object = new JSONObject(resLive);

                // A result of -2 shows a network-failure toast and stops without calling
                // faceLogin.
                if (object.getInt("result") == -2) {
                    Toast.makeText(this, "网络连接失败，请重新检测", Toast.LENGTH_SHORT).show();
                    return;
                }
                String imagepath = object.getString("imagepath");
                String imagelive01 = object.getString("imagelive01");
                String filePath = "";
                if(!TextUtils.isEmpty(imagepath)) {
                    // The path is the directory plus the file name, e.g. "/dir/" and "a.jpg" give
                    // "/dir/a.jpg"; if imagepath is empty, faceLogin receives an empty path.
                    filePath = imagepath+imagelive01;
                }
                MPLog.i("facelogin", "face " + filePath);

                mLoginPresenter.faceLogin(mNum, filePath);

            } catch (JSONException e) {
                // A malformed result or a missing key only prints the stack trace, so the user
                // gets no message.
                e.printStackTrace();
            }
        }
    }
    
    private void startFaceDetect() {
        Intent liveIntent = new Intent(this, MPLiveSilentDetectActivity.class);
        // Passes the saved directory and the detection options; the outcome comes back to
        // onActivityResult under REQUEST_FACE_QUALITY_DETECT.
        liveIntent.putExtra("saveflag",1);
        liveIntent.putExtra("remotesilent", false);
        liveIntent.putExtra("savepath",PATH_DIR);

        liveIntent.putExtra("voiceflag",false);

        startActivityForResult(liveIntent,REQUEST_FACE_QUALITY_DETECT);

    }

}
