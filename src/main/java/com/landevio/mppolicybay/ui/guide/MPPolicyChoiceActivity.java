/*
 * Base for the single-choice screens. initView loads the subclass's string array into a
 * single-choice list and pre-checks the entry equal to the current user's stored value. A tap
 * writes the chosen entry into the subclass's column of that user's detail row, then closes the
 * screen. The user is the phone number saved in preferences under "username", read once when the
 * view is built.
 */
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
 * 单选列表页(投保城市、保险类型): 列出一个字符串数组, 选中的一项存入当前用户 mp_user_detail 的一列。
 */
public abstract class MPPolicyChoiceActivity extends BaseActivity implements View.OnClickListener {

    private ListView mListView;
    private List<String> mItems;

    /** 数组资源 */
    protected abstract int getArrayResID();

    /** 布局里的 ListView */
    protected abstract int getListViewID();

    /** 存放选择的列 */
    protected abstract String getColumn();

    /** 当前用户已存的选择 */
    protected abstract String getChoice(MPUserDetail user);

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
        // Arrays.asList returns a fixed-size list backed by the array, so items must not be added
        // to or removed from the adapter.
        mItems = Arrays.asList(getResources().getStringArray(getArrayResID()));
        mListView = (ListView) findViewById(getListViewID());
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Each row is the check item layout, with the text placed in tv_name.
        mListView.setAdapter(new ArrayAdapter<String>(this, R.layout.mp_policy_list_check_item, R.id.tv_name, mItems));
        final String phoneNum = MPPolicyUtil.readSPBState(this, "username");
        MPUserDetail user = MPProvider.queryUserDetailByUserName(this, phoneNum);
        // The contains check guards indexOf, which returns -1 for a value not in the array; a null
        // user, or a stored value not in the array, leaves no row checked.
        if (user != null && mItems.contains(getChoice(user))) {
            mListView.setItemChecked(mItems.indexOf(getChoice(user)), true);
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContentValues values = new ContentValues();
                // No header views are added, so the click position indexes mItems directly.
                values.put(getColumn(), mItems.get(position));
                // The row key is the phone number captured when initView ran.
                MPProvider.updateUserDetail(MPPolicyChoiceActivity.this, values, "phone = ?", new String[]{phoneNum});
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
