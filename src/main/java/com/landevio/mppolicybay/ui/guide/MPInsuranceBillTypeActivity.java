/*
 * Insurance type screen: gives MPPolicyChoiceActivity the type array, its layout and list view,
 * the TYPEPOLICY column to write, and the user field used to pre-check the saved type.
 */
package com.landevio.mppolicybay.ui.guide;

import com.landevio.mppolicybay.R;
import com.landevio.mppolicybay.db.MPProvider;
import com.landevio.mppolicybay.db.MPUserDetail;

/**
 * 选择保险类型: 列出 R.array.mp_policy_types, 选中的类型存入当前用户的 TYPEPOLICY。
 */
public class MPInsuranceBillTypeActivity extends MPPolicyChoiceActivity implements MPInsuranceBillTypeContract.View {

    @Override
    protected int getLayoutResID() {
        return R.layout.mp_policy_insurance_type_activity;
    }

    @Override
    protected int getArrayResID() {
        return R.array.mp_policy_types;
    }

    @Override
    protected int getListViewID() {
        return R.id.listViewInsuType;
    }

    @Override
    protected String getColumn() {
        return MPProvider.DETAIL_TYPEPOLICY;
    }

    /**
     * Compared with the array entries as an exact string, so a stored value not in the array
     * leaves no row checked.
     */
    @Override
    protected String getChoice(MPUserDetail user) {
        return user.typePolicy;
    }
}
