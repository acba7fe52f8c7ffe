/*
 * Shows the screen for completing a user's profile: a list of items built from mTypes, plus a
 * personal verification row. onResume reads the stored username and looks up the user detail. It
 * then saves completion markers in shared preferences, keyed by the item titles, and rebuilds the
 * list adapter. List clicks are routed by position through mTargetMap. A face quality detection
 * result starts face library registration through the regist presenter, whose callbacks show and
 * dismiss a progress dialog.
 */
package com.landevio.mppolicybay.ui.regist;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landevio.mppolicybay.R;
import com.landevio.mppolicybay.base.BaseActivity;
import com.landevio.mppolicybay.base.IPresenter;
import com.landevio.mppolicybay.db.MPProvider;
import com.landevio.mppolicybay.db.MPUserDetail;
import com.landevio.mppolicybay.model.MPBankCardInfo;
import com.landevio.mppolicybay.personverify.MPPolicyPersonVerifyResultActivity;
import com.landevio.mppolicybay.personverify.PersonVerifyActivity;
import com.landevio.mppolicybay.ui.adapter.MPMsgCompleAdapter;
import com.landevio.mppolicybay.ui.guide.MPInsuranceBillTypeActivity;
import com.landevio.mppolicybay.ui.guide.MPInsuranceCityActivity;
import com.landevio.mppolicybay.ui.guide.MPInsuranceCompanyActivity;
import com.landevio.mppolicybay.util.MPPolicyUtil;
import com.landevio.sdk.ext.MPFaceQualityDetectActivity;
import com.landevio.sdk.mpbasecore.util.MPLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 完善信息
 */

public class MPMsgCompleActivity extends BaseActivity implements MPRegistContract.View, View.OnClickListener,
        MPBankcardContract.View{

    private final static String TAG = "MPMsgCompleActivity";
    /**
     * onActivityResult acts on a successful result only when its request code equals this value.
     */
    private final static int REQUEST_FACE_QUALITY_DETECT = 0x200;
    private Button mBtn_header_back;
    private TextView mTv_header_title;
    private ListView mLv_user_msg_list;
    //项目标题
    private static List<String> mTypes = new ArrayList<>();
    //点击时的跳转路由。偏移量对应的跳转目标
    private static HashMap<Integer,Class<?>> mTargetMap = new HashMap<>();

    static {
        // The titles are also shared preference keys, because onResume saves markers under
        // mTypes.get(0) and mTypes.get(1), so their order matters.
        mTypes.add("银行卡");
        mTypes.add("你的保险公司");

        // Keys are list positions; a clicked position with no entry shows a toast with its title
        // instead of navigating.
        mTargetMap.put(0, MPBankCardCompleActivity.class);
        mTargetMap.put(1, MPInsuranceCompanyActivity.class);
        mTargetMap.put(2, MPInsuranceBillTypeActivity.class);
        mTargetMap.put(3, MPInsuranceCityActivity.class);
    }

    private MPMsgCompleAdapter mMsgCompleAdapter;
    /**
     * Both presenters are built at field initialisation with this activity as the view;
     * getPresenters hands them to the base class and onInitPresenters initialises them.
     */
    private MPBankcardPresenter mMPBankcardPresenter = new MPBankcardPresenter(this);
    private MPRegistPresenter mRegistPresenter = new MPRegistPresenter(this);
    private ProgressDialog mPd;

    private RelativeLayout mRl_person_verify;
    private TextView mTv_person_verify_status;
    private MPUserDetail mUser;

    @Override
    protected int getLayoutResID() {
        return R.layout.mp_polocy_msg_comple_activity;
    }

    @Override
    protected IPresenter[] getPresenters() {
        return new IPresenter[]{mRegistPresenter,mMPBankcardPresenter};
    }

    @Override
    protected void onInitPresenters() {
        mRegistPresenter.init(this);
        mMPBankcardPresenter.init(this);
    }

    @Override
    public void initView() {
        mTv_header_title = (TextView) findViewById(R.id.tv_header_title);
        mTv_header_title.setText(getString(R.string.mp_policy_msg_comple_text));
        mBtn_header_back = (Button) findViewById(R.id.btn_header_back);
        mBtn_header_back.setOnClickListener(this);

        mRl_person_verify = (RelativeLayout)findViewById(R.id.rl_person_verify);
        mRl_person_verify.setOnClickListener(this);
        mTv_person_verify_status = (TextView)findViewById(R.id.tv_person_verify_status);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //读取用户账号
        String phoneNum = MPPolicyUtil.readSPBState(getApplicationContext(), "username");

        // mUser is null when no detail row is found; the status reads 已认证 only when both flags
        // equal "1", so idVerifyFlag "1" with liveVerifyFlag "0" shows 未认证.
        mUser = MPProvider.queryUserDetailByUserName(this, phoneNum);
        if(mUser != null && mUser.idVerifyFlag.equals("1") && mUser.liveVerifyFlag.equals("1")){
            mTv_person_verify_status.setText("已认证");
        }else {
            mTv_person_verify_status.setText("未认证");
        }

        // Saves 已完善 when at least one card is returned, otherwise an empty string, so removing all
        // cards clears the bank card marker on the next resume.
        List<MPBankCardInfo> banks = mMPBankcardPresenter.getUnselectBank();
        if (banks.size() > 0) {
            MPPolicyUtil.saveSPBState(this, mTypes.get(0), "已完善");
        } else {
            MPPolicyUtil.saveSPBState(this, mTypes.get(0), "");
        }
        // The company marker is only ever set here, never cleared.
        String company = MPPolicyUtil.readSPBState(this, "insurance_company");
        if (!TextUtils.isEmpty(company)) {
            MPPolicyUtil.saveSPBState(this, mTypes.get(1), "已完成");
        }

        // The adapter is recreated on every resume, after the markers above have been saved.
        mLv_user_msg_list = (ListView) findViewById(R.id.lv_user_msg_list);
        mMsgCompleAdapter = new MPMsgCompleAdapter(this, mTypes);
        mLv_user_msg_list.setAdapter(mMsgCompleAdapter);
        mLv_user_msg_list.setOnItemClickListener(mOnItemClickListener);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_person_verify:
                //如果已认证信息，则进入认证详情，否则，进入认证界面
                if(mUser != null && mUser.idVerifyFlag.equals("1") && mUser.liveVerifyFlag.equals("1")){
                    // A verified user goes to the result screen, with ext1 sent as idinfo and
                    // pathIdFace as liveinfo.
                    Intent intent = new Intent(this, MPPolicyPersonVerifyResultActivity.class);
                    intent.putExtra("idinfo", mUser.ext1);
                    intent.putExtra("liveinfo", mUser.pathIdFace);
                    startActivity(intent);
                }else{
                    // Any other case, including a missing user detail, opens the verification
                    // flow.
                    Intent intent = new Intent(this, PersonVerifyActivity.class);
                    startActivity(intent);
                }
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
        MPLog.d(TAG,"onActivityResult()-> resultCode = " + resultCode);
        // Only RESULT_OK is handled; cancelled or failed results are logged and ignored.
        switch (resultCode) {
            case RESULT_OK:
                //负责人脸图像质量检测
                if(requestCode == REQUEST_FACE_QUALITY_DETECT){
                    // The saved image path is passed, together with the stored username, to
                    // creatFaceLib, and the outcome arrives through registing, registSuccess or
                    // registFailed.
                    String savePath = data.getStringExtra("FaceQualDetectSavePath");
                    MPLog.d(TAG,"onActivityResult()-> savePath = " + savePath);
                    //驱动注册
                    String phoneNum = MPPolicyUtil.readSPBState(getApplicationContext(), "username");
                    mRegistPresenter.creatFaceLib(phoneNum, savePath);
                }
                break;
            default:
                break;
        }
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // For example, position 1 maps to the company screen and is opened through
            // goToActivity, while position 0 is handled specially below.
            Class<?> target = mTargetMap.get(position);
            if (target == null) {
                showToast(mTypes.get(position), Toast.LENGTH_LONG);
            }else {
                if(position == 5){
                    //进入人脸质量检测界面
                    Intent intent = new Intent(MPMsgCompleActivity.this, MPFaceQualityDetectActivity.class);
                    startActivityForResult(intent,REQUEST_FACE_QUALITY_DETECT);
                }else if(position == 0){
                    // Uses the same two-flag check as onResume, against the mUser loaded on the
                    // last resume.
                    if(mUser == null || !mUser.idVerifyFlag.equals("1") || !mUser.liveVerifyFlag.equals("1")){
                        Toast.makeText(MPMsgCompleActivity.this, "请先进行实名认证", Toast.LENGTH_SHORT).show();
                    }else{
                        Intent intent = new Intent(MPMsgCompleActivity.this, MPBankCardCompleActivity.class);
                        // Opens the bank card screen with canselect set to false.
                        intent.putExtra("canselect", false);
                        startActivity(intent);
                    }
                }else{
                    goToActivity(MPMsgCompleActivity.this, target);
                }
            }
        }
    };

    /**
     * Dismisses the dialog that registing showed, then refreshes the list if the adapter exists.
     */
    @Override
    public void registSuccess() {
        if (mPd != null && mPd.isShowing()) {
            mPd.dismiss();
        }
        if (mMsgCompleAdapter != null) {
            mMsgCompleAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void registFailed(String errMsg) {
        // The dialog is dismissed before the error toast is shown.
        if (mPd != null && mPd.isShowing()) {
            mPd.dismiss();
        }
        showToast(errMsg, Toast.LENGTH_LONG);
    }

    @Override
    public void registing() {
        // The dialog is kept in mPd so that the success and failure callbacks can dismiss it.
        mPd = ProgressDialog.show(this, "", "请稍等...");
    }

    /**
     * Bank card presenter callbacks need no handling on this screen.
     */
    @Override
    public void onFail(String msg) {

    }

    @Override
    public void onUploadSuccess(String msg) {

    }

    @Override
    public void onUpdate() {

    }
}
