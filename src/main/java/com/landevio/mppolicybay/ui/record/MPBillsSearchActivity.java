/*
 * Shows the bill search screen, whose only wiring is a header title set from a string resource and
 * a back button that closes the activity; it uses no presenter.
 */
package com.landevio.mppolicybay.ui.record;

import android.view.View;
import android.widget.TextView;

import com.landevio.mppolicybay.R;
import com.landevio.mppolicybay.base.BaseActivity;
import com.landevio.mppolicybay.base.IPresenter;

/**
 * 保单查询页面
 */
public class MPBillsSearchActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = MPBillsSearchActivity.class.getSimpleName();

	@Override
	protected int getLayoutResID() {
		return R.layout.mp_policy_bills_search_activity;
	}

	@Override
	protected IPresenter[] getPresenters() {
		// No presenter backs this screen, so null is returned here rather than an array.
		return null;
	}

	@Override
	protected void onInitPresenters() {

	}

	@Override
	protected void initView() {
		TextView title = (TextView) findViewById(R.id.tv_header_title);
		title.setText(getString(R.string.bills_search_text));
		findViewById(R.id.btn_header_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_header_back:
			finish();
			break;
		default:
			break;
		}

	}

}
