package com.landevio.mppolicybay.ui.guide;

import android.content.ContentValues;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.landevio.mppolicybay.R;
import com.landevio.mppolicybay.base.BaseActivity;
import com.landevio.mppolicybay.base.IPresenter;
import com.landevio.mppolicybay.db.MPProvider;
import com.landevio.mppolicybay.db.MPUserDetail;
import com.landevio.mppolicybay.util.MPPolicyUtil;

import java.util.Arrays;
import java.util.List;

/**
 * 选择投保城市: 列出 R.array.mp_cn_cityes, 选中的城市存入当前用户的 CITYPOLICY。
 */
public class MPInsuranceCityActivity extends BaseActivity implements MPInsuranceCityContract.View, View.OnClickListener {

    private ListView mListView;
    private List<String> mCitys;

    @Override
    protected int getLayoutResID() {
        return R.layout.mp_policy_insurance_city_activity;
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
        mCitys = Arrays.asList(getResources().getStringArray(R.array.mp_cn_cityes));
        mListView = (ListView) findViewById(R.id.listViewCitys);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setAdapter(new ArrayAdapter<String>(this, R.layout.mp_policy_list_check_item, R.id.tv_name, mCitys));
        final String phoneNum = MPPolicyUtil.readSPBState(this, "username");
        MPUserDetail user = MPProvider.queryUserDetailByUserName(this, phoneNum);
        if (user != null && mCitys.contains(user.cityPolicy)) {
            mListView.setItemChecked(mCitys.indexOf(user.cityPolicy), true);
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContentValues values = new ContentValues();
                values.put(MPProvider.DETAIL_CITYPOLICY, mCitys.get(position));
                MPProvider.updateUserDetail(MPInsuranceCityActivity.this, values, "phone = ?", new String[]{phoneNum});
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            default:
                break;
        }
    }
}
