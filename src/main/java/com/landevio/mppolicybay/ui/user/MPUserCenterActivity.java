/*
 * User-center hub that shows the current user's name, verification state, profile completeness and
 * avatar, and routes taps to the claim, guide, profile, capture, search, record and settings
 * screens. A single MPUserCenterPresenter is returned from getPresenters and handed this activity
 * as its view in onInitPresenters. onResume pulls the display values from that presenter each time
 * the screen comes forward, and the presenter may later push a downloaded avatar back through
 * updateAvatar. The back key is intercepted to ask for confirmation before finishing.
 */
package com.landevio.mppolicybay.ui.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.landevio.mppolicybay.R;
import com.landevio.mppolicybay.base.BaseActivity;
import com.landevio.mppolicybay.base.IPresenter;
import com.landevio.mppolicybay.ui.claims.MPInsuranceClaimActivity;
import com.landevio.mppolicybay.ui.collect.MPBillCaptureActivity;
import com.landevio.mppolicybay.ui.guide.MPInsuranceGuidActivity;
import com.landevio.mppolicybay.ui.record.MPBillsSearchActivity;
import com.landevio.mppolicybay.ui.record.MPCliamsRecordActivity;
import com.landevio.mppolicybay.ui.regist.MPMsgCompleActivity;

import java.io.File;

public class MPUserCenterActivity extends BaseActivity implements MPUserCenterContract.View, View.OnClickListener {

    private ImageView mImgUserFace;
    private TextView mTvUserName;
    private TextView mTvStatusVeri;
    private TextView mTvFullInfo;

    private RelativeLayout mLayoutInfoComplete;
    private RelativeLayout mLayoutGuide;
    private RelativeLayout mLayoutClaim;
    /**
     * Created at field initialisation with this activity as its Context; its view is set
     * separately in onInitPresenters.
     */
    private MPUserCenterPresenter mUserCenterPresenter = new MPUserCenterPresenter(this);

    @Override
    protected int getLayoutResID() {
        return R.layout.mp_policy_user_my_activity;
    }

    @Override
    protected IPresenter[] getPresenters() {
        return new IPresenter[] {
                mUserCenterPresenter
        };
    }

    @Override
    protected void onInitPresenters() {
        mUserCenterPresenter.init(this);
    }

    @Override
    public void initView() {
        // The settings button gets its own listener; the other tappable views all share this
        // activity's onClick.
        ImageButton btn_setting = (ImageButton) findViewById(R.id.btn_setting);
        btn_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MPUserCenterActivity.this, MPSettingActivity.class);
                startActivity(intent);
            }
        });
        mLayoutClaim = (RelativeLayout) findViewById(R.id.layoutClaim);
        mLayoutClaim.setOnClickListener(this);

        mLayoutGuide = (RelativeLayout) findViewById(R.id.layoutGuide);
        mLayoutGuide.setOnClickListener(this);

        mLayoutInfoComplete = (RelativeLayout) findViewById(R.id.layoutInfoComplete);
        mLayoutInfoComplete.setOnClickListener(this);

        findViewById(R.id.tv_policy_bill_capture).setOnClickListener(this);
        findViewById(R.id.tv_bingli_capture).setOnClickListener(this);
        findViewById(R.id.tv_bills_search).setOnClickListener(this);

        findViewById(R.id.rl_claims_record).setOnClickListener(this);
        findViewById(R.id.imgUserFace).setOnClickListener(this);
        //init user info
        mTvUserName = (TextView) findViewById(R.id.tvUserName);
        mTvStatusVeri = (TextView) findViewById(R.id.tvStatusVeri);
        mTvFullInfo = (TextView) findViewById(R.id.tvFullInfo);
        mImgUserFace = (ImageView) findViewById(R.id.imgUserFace);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Text is refreshed on every resume so changes made on the screens opened from here show
        // when the user returns.
        mTvUserName.setText(mUserCenterPresenter.getUserName());
        // Shows verified only when the presenter finds both the ID and live verification flags set
        // to "1".
        mTvStatusVeri.setText(mUserCenterPresenter.getUserVerifyStatus() ? "已实名认证" : "待实名认证");
        // Completeness depends on ID verification, a stored image of type "5" and a saved
        // insurance company, all checked by the presenter.
        mTvFullInfo.setText(mUserCenterPresenter.getUserComplete() ? "已完善资料" : "请完善资料");
        // getFace either returns a stored path or returns null while it starts a background
        // download that later calls updateAvatar.
        String facePath = mUserCenterPresenter.getFace();
        //判断头像文件是否存在
        if (facePath != null) {
            // A stored path is only loaded when the file is still on disk, so a missing file
            // leaves the current image as it is.
            if (new File(facePath).exists()) {
                Glide.with(this).load(mUserCenterPresenter.getFace()).into(mImgUserFace);
            }
        }
    }
    @Override
    public void success() {

    }

    /**
     * Pressing back shows a non-cancelable confirm dialog instead of leaving; returning true
     * consumes the key so the base class never sees it. Other keys go to the default handling.
     */
    public boolean onKeyDown(int keyCode,KeyEvent event){
        if(keyCode==KeyEvent.KEYCODE_BACK){

            AlertDialog.Builder dialogBulider = new AlertDialog.Builder(this);
            dialogBulider
                    .setTitle("提示")
                    .setMessage("是否退出?")
                    .setCancelable(false)
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    MPUserCenterActivity.this.finish();
                                }
                            })
                    .setNegativeButton("取消", null)
            ;
            AlertDialog dialog=dialogBulider.create();
            Window dialogWindow=dialog.getWindow();
            dialogWindow.setGravity(Gravity.CENTER);
            // getButton is called after show(), because the dialog's buttons are created when it
            // is shown.
            dialog.show();
            Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            btnPositive.setTextSize(18);
            btnPositive.setTextColor(Color.parseColor("#1DA6DD"));
            Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            btnNegative.setTextSize(18);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // One handler for all shared click targets, dispatched on view ID; an ID without a case
        // passes through the switch with no effect.
        switch (v.getId()) {
            case R.id.layoutInfoComplete: {
                Intent intent = new Intent(MPUserCenterActivity.this, MPMsgCompleActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.layoutGuide: {
                Intent intent = new Intent(MPUserCenterActivity.this, MPInsuranceGuidActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.layoutClaim: {
                Intent intent = new Intent(MPUserCenterActivity.this, MPInsuranceClaimActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.rl_claims_record:{
                Intent intent = new Intent(MPUserCenterActivity.this, MPCliamsRecordActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.tv_policy_bill_capture:{
                Intent intent = new Intent(MPUserCenterActivity.this, MPBillCaptureActivity.class);
                // Both capture entries open the same screen and differ only in the "type" string
                // extra they pass.
                intent.putExtra("type", "录入保单");
                startActivity(intent);
            }
            break;
            case R.id.tv_bingli_capture:{
                Intent intent = new Intent(MPUserCenterActivity.this, MPBillCaptureActivity.class);
                intent.putExtra("type", "录入病厉");
                startActivity(intent);
            }
            break;
            case R.id.tv_bills_search:{
                Intent intent = new Intent(MPUserCenterActivity.this, MPBillsSearchActivity.class);
                startActivity(intent);
            }
            break;
        }
    }

    @Override
    public void updateAvatar(String avatar) {
        Glide.with(this).load(avatar).into(mImgUserFace);
    }
}
