/*
 * Shows the verification status screen through BaseActivity's hooks. getLayoutResID names the
 * layout and initView looks up the views. The activity supplies no presenters, and its only action
 * is the back button, which finishes the activity.
 */
package com.landevio.mppolicybay.personverify;

import android.view.View;
import android.widget.TextView;

import com.landevio.mppolicybay.R;
import com.landevio.mppolicybay.base.BaseActivity;
import com.landevio.mppolicybay.base.IPresenter;

public class MPPolicyVerifyDetailActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutResID() {
        return R.layout.mp_policy_personverify_detail_activity;
    }

    @Override
    protected IPresenter[] getPresenters() {
        return null;
    }

    @Override
    protected void onInitPresenters() {

    }

    @Override
    protected void initView() {

        findViewById(R.id.btnBack).setOnClickListener(this);

        // 验证状态显示控件
        TextView tvIdVerify = (TextView) findViewById(R.id.tvIdVerifyRes);
        TextView tvLiveVerify = (TextView) findViewById(R.id.tvLiveVerifyRes);
        TextView tvFaceVerify = (TextView) findViewById(R.id.tvIdFaceVerifyRes);
        TextView tvBankcardVerify = (TextView) findViewById(R.id.tvBankcardVerifyRes);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; a click from any other view falls to default and does
        // nothing.
        switch(v.getId()){
            case R.id.btnBack :
                finish();
                break;
            default:
                break;
        }
    }

}
