/*
 * Lists the insurance companies as rows built by hand inside a container, not in a ListView, and
 * marks the company saved in preferences as activated. Tapping a row stores that company in two
 * places, preferences and the current user's detail row, then closes the screen. The user's detail
 * row is found by the phone number saved under "username". The back button only closes the screen.
 */
package com.landevio.mppolicybay.ui.guide;

import android.content.ContentValues;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landevio.mppolicybay.R;
import com.landevio.mppolicybay.base.BaseActivity;
import com.landevio.mppolicybay.base.IPresenter;
import com.landevio.mppolicybay.db.MPProvider;
import com.landevio.mppolicybay.util.MPCommon;
import com.landevio.mppolicybay.util.MPPolicyUtil;

/**
 * 选择你的保险公司: R.array.mp_companys 每项一行放进 ll_company。选中的公司存入
 * MPCommon.SP_KEY_COMPANY(完善信息和个人中心读它)和当前用户的 COMPANYPOLICY。
 */
public class MPInsuranceCompanyActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutResID() {
        return R.layout.mp_policy_insurance_company_activity;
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
        ViewGroup layoutCompany = (ViewGroup) findViewById(R.id.ll_company);
        // The starting mark comes from the preference copy, not from the database column.
        String current = MPPolicyUtil.readSPBState(this, MPCommon.SP_KEY_COMPANY);
        for (String company : getResources().getStringArray(R.array.mp_companys)) {
            View row = LayoutInflater.from(this).inflate(R.layout.mp_policy_list_check_item, layoutCompany, false);
            ((TextView) row.findViewById(R.id.tv_name)).setText(company);
            // The activated state gives the row its checked look; the match is an exact string
            // comparison against the saved name.
            row.setActivated(company.equals(current));
            // onClick reads the company name back from this tag.
            row.setTag(company);
            row.setOnClickListener(this);
            layoutCompany.addView(row);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            finish();
        } else if (v.getTag() instanceof String) {
            String company = (String) v.getTag();
            MPPolicyUtil.saveSPBState(this, MPCommon.SP_KEY_COMPANY, company);
            ContentValues values = new ContentValues();
            values.put(MPProvider.DETAIL_COMPANYPOLICY, company);
            // Preferences are written before the database row, which is keyed by the phone number
            // saved under "username"; finish runs after both writes.
            MPProvider.updateUserDetail(this, values, "phone = ?",
                    new String[]{MPPolicyUtil.readSPBState(this, "username")});
            finish();
        }
    }
}
