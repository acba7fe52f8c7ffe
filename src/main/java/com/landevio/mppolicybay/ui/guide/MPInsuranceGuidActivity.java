/*
 * A guide menu screen whose four sections each start their own detail activity, while the back
 * button closes it. It uses no presenter: getPresenters returns null and onInitPresenters does
 * nothing.
 */
package com.landevio.mppolicybay.ui.guide;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.landevio.mppolicybay.R;
import com.landevio.mppolicybay.base.BaseActivity;
import com.landevio.mppolicybay.base.IPresenter;

public class MPInsuranceGuidActivity extends BaseActivity implements View.OnClickListener {
	
	private Button mBtnBack;
	private RelativeLayout mLayoutVerify;
	@Override
	public void initView() {
		
		
		mLayoutVerify = (RelativeLayout) findViewById(R.id.layoutVerify);
		mLayoutVerify.setOnClickListener(this);
		
		mBtnBack = (Button) findViewById(R.id.btnBack);
		mBtnBack.setOnClickListener(this);
		
		

		// All three section layouts share the single onClick below with the verify layout and the
		// back button.
		findViewById(R.id.layoutGuideScope).setOnClickListener(this);;
		findViewById(R.id.layoutGuideDoc).setOnClickListener(this);;
		findViewById(R.id.layoutGuideProcess).setOnClickListener(this);;
		
		


		
		


		
		
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.mp_policy_guide_activity;
	}

	@Override
	protected IPresenter[] getPresenters() {
		return null;
	}

	@Override
	protected void onInitPresenters() {


	}

	@Override
	public void onClick(View v) {
		
		Intent intent = null;
		// A new intent is created on each click and the activity stays on the back stack; an id
		// not listed here does nothing.
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;

		case R.id.layoutVerify:
			intent = new Intent(this, MPInsuranceGuideVerifyActivity.class);
			startActivity(intent);
			break;
		case R.id.layoutGuideScope:
			intent = new Intent(this, MPInsuranceScopeActivity.class);
			startActivity(intent);
			break;
			
		case R.id.layoutGuideDoc:
			intent = new Intent(this, MPInsuranceGuideDocActivity.class);
			startActivity(intent);
			break;
		
		case R.id.layoutGuideProcess:
			intent = new Intent(this, MPInsuranceGuideProcessActivity.class);
			startActivity(intent);
			break;
			
		
			
		
		
			
		
		}
		
	}

}
