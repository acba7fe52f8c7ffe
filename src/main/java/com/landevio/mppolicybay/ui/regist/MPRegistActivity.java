/*
 * Registration screen that serves as the View of MPRegistContract and sends every click through
 * one onClick switch. The register button passes the trimmed phone number and both passwords to
 * MPRegistPresenter. The presenter reports back through registing, registSuccess and registFailed.
 * The progress dialog mPd is shared by these callbacks: registing creates it and the other two
 * dismiss it. The presenter is built when the fields are set up with this activity, then
 * initialised in onInitPresenters.
 */
package com.landevio.mppolicybay.ui.regist;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landevio.mppolicybay.R;
import com.landevio.mppolicybay.base.BaseActivity;
import com.landevio.mppolicybay.base.IPresenter;
import com.landevio.mppolicybay.ui.login.MPLoginActivity;
import com.landevio.mppolicybay.ui.user.MPSettingActivity;

public class MPRegistActivity extends BaseActivity implements MPRegistContract.View, View.OnClickListener{
    private TextView mTv_header_title;
    private TextView mTv_to_login;
    private Button mBtn_regist;
    private Button mBtn_header_back;
    private Button mBtn_to_person_verify;
    private LinearLayout mLl_regist_success;
    private LinearLayout mLl_regist_msg;
    private EditText mEdt_phone_num;
    private EditText mEdt_psw;
    private EditText mEdt_confirm_psw;
    private ImageButton mBtnSet;

    /**
     * Built during field initialisation so that getPresenters and onInitPresenters both get the
     * same instance.
     */
    private MPRegistPresenter mRegistPresenter = new MPRegistPresenter(this);
    private ProgressDialog mPd;

    //服务器设置接口
    private int mErrCount = 0;

    @Override
    protected int getLayoutResID() {
        return R.layout.mp_polocy_regist_activity;
    }

    @Override
    protected IPresenter[] getPresenters() {
        return new IPresenter[]{mRegistPresenter};
    }

    @Override
    protected void onInitPresenters() {
        mRegistPresenter.init(this);
    }

    @Override
    public void initView() {
        mTv_header_title = (TextView) findViewById(R.id.tv_header_title);
        mTv_header_title.setText(getString(R.string.regist_btn_text));
        mTv_to_login = (TextView) findViewById(R.id.tv_to_login);
        mBtn_regist = (Button) findViewById(R.id.btn_regist);
        mBtn_header_back = (Button) findViewById(R.id.btn_header_back);
        mBtn_to_person_verify = (Button) findViewById(R.id.btn_to_person_verify);
        mLl_regist_success = (LinearLayout) findViewById(R.id.ll_regist_success);
        mLl_regist_msg = (LinearLayout) findViewById(R.id.ll_regist_msg);

        mEdt_phone_num = (EditText) findViewById(R.id.edt_phone_num);
        mEdt_psw = (EditText) findViewById(R.id.edt_psw);
        mEdt_confirm_psw = (EditText) findViewById(R.id.edt_confirm_psw);
        mTv_to_login.setOnClickListener(this);
        mBtn_regist.setOnClickListener(this);
        mBtn_header_back.setOnClickListener(this);
        mBtn_to_person_verify.setOnClickListener(this);

        mBtnSet = (ImageButton) findViewById(R.id.btn_setting);
        mBtnSet.setOnClickListener(this);
    }

    /*
     *注册成功
     */
    @Override
    public void registSuccess() {
        // Waits 1500 ms before dismissing the dialog and swapping the form for the success panel.
        // The no-argument Handler posts to the looper of the calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The null check covers a success reported without registing having run first.
                if (mPd != null && mPd.isShowing()) {
                    mPd.dismiss();
                }
                mLl_regist_msg.setVisibility(View.GONE);
                mLl_regist_success.setVisibility(View.VISIBLE);
            }
        }, 1500);
    }

    /*
     *  注册失败
     */
    @Override
    public void registFailed(String errMsg) {
        if (mPd != null && mPd.isShowing()) {
            mPd.dismiss();
        }
        showToast(errMsg, Toast.LENGTH_SHORT);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_header_back:
                finish();
                break;
            case R.id.btn_setting:
                Intent intent = new Intent(this, MPSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_to_person_verify:
            goToActivity(this, MPMsgCompleActivity.class);
                break;
            case R.id.tv_to_login:
                goToActivity(this, MPLoginActivity.class);
                // Closing this screen after opening login keeps registration out of the back
                // stack.
                finish();
                break;
            case R.id.btn_regist:
                String num = mEdt_phone_num.getText().toString().trim();
                String psw = mEdt_psw.getText().toString().trim();
                String confirmpsw = mEdt_confirm_psw.getText().toString().trim();
                // The presenter gets the raw trimmed strings, and any checks on them happen there.
                mRegistPresenter.userRegist(num, psw, confirmpsw);
                mErrCount++;
                // The count grows on every tap. Taps 1 to 8 change nothing, the 9th shows the
                // settings button and resets the count to 0, and 9 more taps are needed to reach
                // it again.
                if (mErrCount > 8) {
                    mBtnSet.setVisibility(View.VISIBLE);
                    mErrCount = 0;
                }
                break;
        }
    }



    @Override
    public void registing() {
        // Each call makes a new dialog and replaces mPd, so only the latest dialog can be
        // dismissed later.
        mPd = ProgressDialog.show(this, "", "请稍等...");
    }
}
