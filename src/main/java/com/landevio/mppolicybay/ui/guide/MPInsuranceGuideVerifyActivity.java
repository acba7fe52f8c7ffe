/*
 * A static verification guide page with no presenter, where the only action is the back button,
 * which closes the activity.
 */
package com.landevio.mppolicybay.ui.guide;

import android.view.View;
import android.widget.Button;

import com.landevio.mppolicybay.R;
import com.landevio.mppolicybay.base.BaseActivity;
import com.landevio.mppolicybay.base.IPresenter;

public class MPInsuranceGuideVerifyActivity extends BaseActivity implements View.OnClickListener {
	
	
	private Button mBtnBack;
	@Override
	public void initView() {
		mBtnBack = (Button) findViewById(R.id.btnBack);
		mBtnBack.setOnClickListener(this);
	
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.mp_policy_insurance_guide_verify_activity;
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
		
	
		// The switch handles only btnBack, so clicks from any other view do nothing.
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
			
		
		
			
		
		}
		
	}

}
