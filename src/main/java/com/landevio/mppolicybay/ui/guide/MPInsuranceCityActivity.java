/*
 * Insured city screen: gives MPPolicyChoiceActivity the city array, its layout and list view, the
 * CITYPOLICY column to write, and the user field used to pre-check the saved city.
 */
package com.landevio.mppolicybay.ui.guide;

import com.landevio.mppolicybay.R;
import com.landevio.mppolicybay.db.MPProvider;
import com.landevio.mppolicybay.db.MPUserDetail;

/**
 * 选择投保城市: 列出 R.array.mp_cn_cityes, 选中的城市存入当前用户的 CITYPOLICY。
 */
public class MPInsuranceCityActivity extends MPPolicyChoiceActivity implements MPInsuranceCityContract.View {

    @Override
    protected int getLayoutResID() {
        return R.layout.mp_policy_insurance_city_activity;
    }

    @Override
    protected int getArrayResID() {
        return R.array.mp_cn_cityes;
    }

    @Override
    protected int getListViewID() {
        return R.id.listViewCitys;
    }

    @Override
    protected String getColumn() {
        return MPProvider.DETAIL_CITYPOLICY;
    }

    /**
     * Compared with the array entries as an exact string, so a stored value not in the array
     * leaves no row checked.
     */
    @Override
    protected String getChoice(MPUserDetail user) {
        return user.cityPolicy;
    }
}
