/*
 * Drives the claim form screen. Each time it resumes, it loads the current claim record and the
 * policy, bank card and signature state from MPInsuranceClaimPresenter, and shows either a
 * selected text or a prompt beside each entry. Tapping an entry opens the screen that fills it,
 * and the target screen and the "onsubmit" extra depend on whether the presenter already holds a
 * record on submit. The submit button asks the presenter to upload, and the View callbacks show
 * and dismiss a progress dialog and close the screen on success.
 */
package com.landevio.mppolicybay.ui.claims;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landevio.mppolicybay.R;
import com.landevio.mppolicybay.base.BaseActivity;
import com.landevio.mppolicybay.base.IPresenter;
import com.landevio.mppolicybay.db.MPInsuranceRecord;
import com.landevio.mppolicybay.ui.collect.MPInsuranceBillUploadActivity;
import com.landevio.mppolicybay.ui.regist.MPBankCardCompleActivity;
import com.landevio.mppolicybay.util.MPPolicyUtil;

public class MPInsuranceClaimActivity extends BaseActivity implements MPInsuranceClaimContract.View, View.OnClickListener{
    
	private RelativeLayout mLayoutUpload;
	private RelativeLayout mLayoutPolicySel;
	private Button mBtnPreview;
	private Button mBtnBack;
	private TextView mTvInsuredSel;
	/**
	 * Built with the activity as its context while the field is initialised; it receives the
	 * activity as its view later, in onInitPresenters.
	 */
	private MPInsuranceClaimPresenter mMPInsuranceClaimPresenter = new MPInsuranceClaimPresenter(this);
	private MPInsuranceRecord mInsuRecord;
	private ProgressDialog mDialog;
	/**
	 * True when the presenter returned a record on submit. It switches several entries to
	 * different target screens and is passed on as the "onsubmit" extra.
	 */
	private boolean mOnSubmit = false;
	@Override
	public void initView() {

		mLayoutUpload = (RelativeLayout) findViewById(R.id.layoutUpload);
		mLayoutUpload.setOnClickListener(this);
		mLayoutPolicySel = (RelativeLayout) findViewById(R.id.layoutPolicySel);
		mBtnPreview = (Button) findViewById(R.id.btnPreview);
		mBtnPreview.setOnClickListener(this);
		mLayoutPolicySel.setOnClickListener(this);
		mBtnBack = (Button) findViewById(R.id.btnBack);
		mBtnBack.setOnClickListener(this);
		findViewById(R.id.layoutInsuranceBanknum).setOnClickListener(this);
		findViewById(R.id.layoutInsuranceSign).setOnClickListener(this);
		findViewById(R.id.layoutInsured).setOnClickListener(this);
		findViewById(R.id.btnInsuSubmit).setOnClickListener(this);
		mTvInsuredSel = (TextView)findViewById(R.id.tvInsuredSel);
       
		
	}

	private void initData()
	{
		// A record on submit takes priority over the ordinary record, and which one wins sets the
		// mode for every click handled below.
		MPInsuranceRecord insu = mMPInsuranceClaimPresenter.getInsuOnSubmit();
		if(insu != null)
		{
			mInsuRecord = insu;
			mOnSubmit = true;
		}
        else
        {
        	mInsuRecord = mMPInsuranceClaimPresenter.getInsuRecord();
        	mOnSubmit = false;
        }
        
        
        mTvInsuredSel.setText(mMPInsuranceClaimPresenter.getInsuredName());
        // Stores the chosen record's Id under "flowid" through MPPolicyUtil, so other code reading
        // that key sees the record loaded here.
        MPPolicyUtil.saveSPBState(this, "flowid", mInsuRecord.Id);
        TextView tvPolicySelTip = (TextView)findViewById(R.id.tvPolicySelTip);
        // Each tip shows the selected text when the presenter returns a non-null value and the
        // prompt text otherwise.
        tvPolicySelTip.setText(mMPInsuranceClaimPresenter.getPolicyNum() != null ?  "已选择" : "请选择");
        TextView tvBankcardSelTip = (TextView)findViewById(R.id.tvBankcardSelTip);
        tvBankcardSelTip.setText(mMPInsuranceClaimPresenter.getBankNum() != null ? "已选择" : "请选择");
        TextView tvSignSelTip = (TextView)findViewById(R.id.tvSignSelTip);
        tvSignSelTip.setText(mMPInsuranceClaimPresenter.getSign() != null ? "已签名" : "请签名");
        // The preview button is shown only while checkUpload returns true and is removed from the
        // layout otherwise.
        if(mMPInsuranceClaimPresenter.checkUpload())
        {
        	mBtnPreview.setVisibility(View.VISIBLE);
        }
        else
        {
        	mBtnPreview.setVisibility(View.GONE);
        }
		
	}

	@Override
	protected void onResume() {
		
		// Runs on every resume, not just once, so returning from any screen opened below refreshes
		// the tips, the preview button and the mode.
		initData();
		super.onResume();
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.mp_policy_claim_activity;
	}

	@Override
	protected IPresenter[] getPresenters() {
		return new IPresenter[]
		{
				mMPInsuranceClaimPresenter
		};
	}

	@Override
	protected void onInitPresenters() {
		mMPInsuranceClaimPresenter.init(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnPreview:
			{
				Intent intent = new Intent(this,
						MPInsuranceClaimDetailActivity.class);
				startActivity(intent);
			   
			}
			break;
		case R.id.layoutInsured:
			{
				if(mOnSubmit)
				{
					Intent intent = new Intent(this,
							MPInsuranceClaimDetailActivity.class);
					startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(this,
							MPInsuredSelActivity.class);
					startActivity(intent);
				}
	            
			}
			break;
		case R.id.layoutPolicySel:
			{
				if(mOnSubmit)
				{
					Intent intent = new Intent(this,
							MPInsurancePolicyNumSelActivity.class);
					intent.putExtra("onsubmit", mOnSubmit);
					startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(this,
							MPInsurancePolicySelActivity.class);
					startActivity(intent);
				}
				
				
			}
			break;
		case R.id.layoutUpload:
		   {
			   Intent intent = new Intent(this,
						MPInsuranceBillUploadActivity.class);
			   intent.putExtra("onsubmit", mOnSubmit);
				startActivity(intent);
		   }
			break;
		case R.id.layoutInsuranceBanknum:
			{
				if(mOnSubmit)
				{
					Intent intent = new Intent(this,
							MPBankCardCompleActivity.class);
					intent.putExtra("onsubmit", mOnSubmit);
					startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(this,
							MPBankCardCompleActivity.class);
					 intent.putExtra("onsubmit", false);
					startActivity(intent);
				}
			   
			}
			break;
		case R.id.layoutInsuranceSign:
			{
				if(mOnSubmit)
				{
					Intent intent = new Intent(this,
							MPInsuranceSignActivity.class);
					intent.putExtra("onsubmit", mOnSubmit);
					startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(this,
							MPInsuranceSignActivity.class);
					startActivity(intent);
				}
			   
			}
			break;
		case R.id.btnInsuSubmit:
			// upload returns nothing, so the screen reacts only through the View callbacks below.
			mMPInsuranceClaimPresenter.upload();
		  break;
		default:
			break;
		}
	}
	
	 @Override
     public void onUploadSuccess() {
         Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
         if (null != mDialog) {
             mDialog.dismiss();
         }
         // The activity finishes right after, so the dialog reference is not kept for another
         // upload.
         finish();
     }
	 
	 @Override
	    public void onUploadFail(String errMsg) {

	        Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
	        if (null != mDialog) {
	            mDialog.dismiss();
	            // Clearing the reference lets the next onStartUpload build and show a new dialog.
	            mDialog = null;
	        }
	    }
	 
	 @Override
	    public void onStartUpload() {

	        // An existing dialog is left as it is, so repeated start calls show only one. The user
	        // cannot cancel it, so only the success or failure callback removes it.
	        if (null == mDialog) {
	            mDialog = new ProgressDialog(this);
	            mDialog.setTitle("正在上传");
	            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	            mDialog.setCancelable(false);
	            mDialog.show();
	        }
	    }

}
