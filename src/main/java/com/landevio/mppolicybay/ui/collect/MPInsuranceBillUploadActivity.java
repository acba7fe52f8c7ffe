/*
 * Menu screen that opens one of three hospital document screens from its three layout rows and
 * passes the "onsubmit" flag from its own intent on to each. Its presenter is built at field
 * initialisation, returned from getPresenters and given this activity as view in onInitPresenters;
 * the screen itself calls none of the presenter's methods.
 */
package com.landevio.mppolicybay.ui.collect;

import android.content.Intent;
import android.view.View;

import com.landevio.mppolicybay.R;
import com.landevio.mppolicybay.base.BaseActivity;
import com.landevio.mppolicybay.base.IPresenter;

public class MPInsuranceBillUploadActivity extends BaseActivity implements MPInsuranceBillUploadContract.View, View.OnClickListener{
    /**
     * Constructed with this activity as context; it gets its view only when init runs in
     * onInitPresenters.
     */
    private MPInsuranceBillUploadPresenter mMPInsuranceBillUploadPresenter = new MPInsuranceBillUploadPresenter(this);
    /**
     * Defaults to false when the launching intent has no "onsubmit" extra.
     */
    private boolean mOnSubmit = false;

    @Override
    public void initView() {
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.layoutProveHospital).setOnClickListener(this);
        findViewById(R.id.layoutMediHospital).setOnClickListener(this);
        findViewById(R.id.layoutBillsHospital).setOnClickListener(this);
    }

    @Override
    protected void parseArgumentsFromIntent(Intent argIntent) {
        mOnSubmit = argIntent.getBooleanExtra("onsubmit", false);
        super.parseArgumentsFromIntent(argIntent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.mp_policy_insurance_bill_activity;
    }

    @Override
    protected IPresenter[] getPresenters() {
        return new IPresenter[]{mMPInsuranceBillUploadPresenter};
    }

    @Override
    protected void onInitPresenters() {
        mMPInsuranceBillUploadPresenter.init(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnBack:
                finish();
                break;

            // Each of the three rows starts a different screen, all with the same "onsubmit"
            // value.
            case R.id.layoutProveHospital:
                Intent intent1 = new Intent(this, MPInsuranceHospitalProveActivity.class);
                intent1.putExtra("onsubmit", mOnSubmit);
                startActivity(intent1);
                break;

            case R.id.layoutMediHospital:
                Intent intent2 = new Intent(this, MPInsuranceHospitalMediActivity.class);
                intent2.putExtra("onsubmit", mOnSubmit);
                startActivity(intent2);
                break;

            case R.id.layoutBillsHospital:
                Intent intent3 = new Intent(this, MPInsuranceHospitalBillsActivity.class);
                intent3.putExtra("onsubmit", mOnSubmit);
                startActivity(intent3);
                break;

            default:
                break;
        }
    }
}
