/*
 * Shows a read-only summary of one insurance claim flow, identified by a flow id from the
 * launching intent or, if that is empty, from stored preferences. initView asks the presenter for
 * the insured user's details, a policy image with parsed text, three image lists, a bank card and
 * a signature, all keyed by that flow id. It writes them into the layout and disables the inputs
 * it fills. Each of the three lists gets an inner adapter that draws its images with a marker tied
 * to status "2". Each list is then stretched to its full content height, so it shows every row
 * instead of scrolling on its own.
 */
package com.landevio.mppolicybay.ui.claims;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.landevio.mppolicybay.R;
import com.landevio.mppolicybay.base.BaseActivity;
import com.landevio.mppolicybay.base.IPresenter;
import com.landevio.mppolicybay.db.MPImageInfo;
import com.landevio.mppolicybay.db.MPUserDetail;
import com.landevio.mppolicybay.model.MPBankCardInfo;
import com.landevio.mppolicybay.model.MPHospitalInfo;
import com.landevio.mppolicybay.util.MPPolicyUtil;
import com.landevio.sdk.mpbasecore.util.MPLog;

import java.io.File;
import java.util.List;

public class MPInsuranceClaimDetailActivity extends BaseActivity implements View.OnClickListener, MPInsuranceClaimDetailContract.View {

    private String mFlowId;
    /**
     * Single presenter instance, created with this activity, returned from getPresenters,
     * initialised in onInitPresenters and used for every data lookup in initView.
     */
    private MPInsuranceClaimDetaiPresenter mMPInsuranceClaimDetaiPresenter = new MPInsuranceClaimDetaiPresenter(this);

    @Override
    protected int getLayoutResID() {
        return R.layout.mp_policy_insurance_detail_activity;
    }

    @Override
    protected void parseArgumentsFromIntent(Intent argIntent) {
        // The extra is read before delegating to the base class; when it is absent mFlowId stays
        // null, and initView then fills it from stored state.
        mFlowId = argIntent.getStringExtra("flowid");
        super.parseArgumentsFromIntent(argIntent);
    }

    @Override
    protected IPresenter[] getPresenters() {
        return new IPresenter[]{
                mMPInsuranceClaimDetaiPresenter
        };
    }

    @Override
    protected void onInitPresenters() {
        mMPInsuranceClaimDetaiPresenter.init(this);
    }


    private ScrollView mLayoutScroll;
    private ListView mListViewHospital;
    private ListView mListViewMediBills;
    private ListView mListViewHospBills;
    private TextView mTvBeibaoren;// 被保人
    private TextView mTvBeiSex;
    private TextView mTvBeiIdNum;
    private TextView mTvBeiPhone;

    private MPBillDetailListAdapter mAdapterHospBills;
    private MPHospMediListAdapter mAdapterMediBills;
    private MPHospitalProveAdapter mAdapterHospital;

    private List<MPImageInfo> mHospProveList;
    private List<MPImageInfo> mHospMediList;
    private List<MPImageInfo> mHospBillList;

    @Override
    protected void initView() {
        // 获取被保人 具体信息
        MPUserDetail user = mMPInsuranceClaimDetaiPresenter.getUserDetail();
        // This fallback must run before any presenter query below, because every image and bank
        // lookup is keyed by mFlowId; TextUtils.isEmpty treats both null and "" as missing.
        if (TextUtils.isEmpty(mFlowId)) {
            mFlowId = MPPolicyUtil.readSPBState(this, "flowid");
        }

        mTvBeibaoren = (TextView) findViewById(R.id.tvBeibaoren);
        mTvBeibaoren.setText(mMPInsuranceClaimDetaiPresenter.getUserName());
        mTvBeiSex = (TextView) findViewById(R.id.tvBeiSex);
        mTvBeiSex.setText(user.sex);
        mTvBeiIdNum = (TextView) findViewById(R.id.tvBeiIdNum);
        mTvBeiIdNum.setText(user.idcardNum);
        mTvBeiPhone = (TextView) findViewById(R.id.tvBeiPhone);
        mTvBeiPhone.setText(user.phone);

        mLayoutScroll = (ScrollView) findViewById(R.id.LayoutScroll);

        findViewById(R.id.btnBack).setOnClickListener(this);
        // 保单信息
        initPolicyDetail();

        // 医院证明
        mHospProveList = mMPInsuranceClaimDetaiPresenter.getImages("2", mFlowId);

        mListViewHospital = (ListView) findViewById(R.id.listViewUploadDoc);
        mAdapterHospital = new MPHospitalProveAdapter(this, mHospProveList);
        mListViewHospital.setAdapter(mAdapterHospital);

        // Called only after setAdapter, because the sizing helper reads the list's adapter and
        // returns without changes when there is none.
        setListViewHeightBasedOnChildren(mListViewHospital);

        // 医疗费用
        mHospMediList = mMPInsuranceClaimDetaiPresenter.getImages("3", mFlowId);
        mListViewMediBills = (ListView) findViewById(R.id.listViewMediBills);
        mAdapterMediBills = new MPHospMediListAdapter(this, mHospMediList);
        mListViewMediBills.setAdapter(mAdapterMediBills);
        setListViewHeightBasedOnChildren(mListViewMediBills);

        // 住院帐单
        mHospBillList = mMPInsuranceClaimDetaiPresenter.getImages("4", mFlowId);
        mListViewHospBills = (ListView) findViewById(R.id.listViewHospitalBills);
        mAdapterHospBills = new MPBillDetailListAdapter(this, mHospBillList);
        mListViewHospBills.setAdapter(mAdapterHospBills);
        setListViewHeightBasedOnChildren(mListViewHospBills);

        // 银行卡
        initBankInfo();

        // 电子签名 协议
        initSignInfo();
    }


    /**
     * Loads the type "6" images for this flow. When at least one exists, the first is drawn and
     * the agreement checkbox is ticked and disabled so it can't be changed here. When none exist,
     * both views keep their layout defaults.
     */
    private void initSignInfo() {
        // 签名 协议，注意，此时用image表里的 签名字段
        List<MPImageInfo> signs = mMPInsuranceClaimDetaiPresenter.getImages("6", mFlowId);
        ImageView mIvSignResult = (ImageView) findViewById(R.id.tvSignResult);
        CheckBox mCbProtocol = (CheckBox) findViewById(R.id.cb_check);

        if (signs.size() > 0) {
            // 只取第1张
            Glide.with(this).load(signs.get(0).fullpath).into(mIvSignResult);
            mCbProtocol.setChecked(true);
            mCbProtocol.setEnabled(false);
        }
    }

    /**
     * Fills the bank fields from the first selected card only and disables both text fields so
     * they act as display. The card photo is decoded only when its stored path names an existing
     * file, so a path with no file behind it leaves the image view as laid out.
     */
    private void initBankInfo() {
        List<MPBankCardInfo> selBanks = mMPInsuranceClaimDetaiPresenter.getSelectBankList(mFlowId);
        if (selBanks.size() > 0) {
            // 只取 1个
            MPBankCardInfo info = selBanks.get(0);

            EditText mTvBankName = (EditText) findViewById(R.id.tvBankName);
            mTvBankName.setText(info.bankName);
            mTvBankName.setEnabled(false);
            EditText mTvCardNum = (EditText) findViewById(R.id.tvCardNum);
            mTvCardNum.setText(info.cardNum);
            mTvCardNum.setEnabled(false);

            ImageView mImg_bank_card = (ImageView) findViewById(R.id.img_bank_card);
            File f = new File(info.imagePath);
            if (f.exists()) {
                mImg_bank_card.setImageBitmap(MPPolicyUtil.creatBitmapFromFilePath(info.imagePath));
            }
        }
    }

    /**
     * Takes the first type "1" image for this flow with status "2" and shows it. It turns the JSON
     * held in its ext1 field into four labelled lines. If parsing returns null, the text view
     * keeps its layout content; with no matching image, neither view is touched.
     */
    private void initPolicyDetail() {
        // 1.根据流程号 和 type=1 和status=2 取出 合适的保单信息
        List<MPImageInfo> mImagePolicyList = mMPInsuranceClaimDetaiPresenter.getImagesByStatus("1", mFlowId, "2");

        MPLog.i("policy", "select policy num=" + mImagePolicyList.size() + ",flowid=" + mFlowId);
        if (mImagePolicyList.size() > 0) {
            MPImageInfo image = mImagePolicyList.get(0);

            ImageView imgPolicy = (ImageView) findViewById(R.id.ivPhoto);
            TextView tvInfo=(TextView)findViewById(R.id.tvInfo);
            Glide.with(this).load(image.fullpath).into(imgPolicy);
            // 解析 json数据
            MPHospitalInfo hosp = MPInsurancePolicySelPresenter.parseHospitalJson(image.ext1);
            if(hosp!=null){
                String txt = "投保人:" + hosp.name + "\n" + "担保公司:" + hosp.insuranceCompany + "\n" + "保单号:" + hosp.insuranceNum + "\n" + "投保时间:" + hosp.insuranceTime;
                tvInfo.setText(txt);
            }

        }

    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so any other id falls through and
        // does nothing.
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
        }
    }

    // 住院帐单明细
    public class MPBillDetailListAdapter extends BaseAdapter {
        /**
         * The adapter keeps the list reference passed in, without copying it, so later changes to
         * that list show up on the next redraw; getView casts each item to MPImageInfo.
         */
        private Context context;
        private List list;

        public MPBillDetailListAdapter(Context context, List fileNamelist) {
            this.context = context;
            this.list = fileNamelist;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int arg0) {
            return list.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // The row position doubles as the item id, so ids are not stable if the list's order
            // or size changes.
            return arg0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // A row is inflated only when no recycled view is offered. Its two image views are
            // cached in a ViewHolder stored as the tag, so recycled rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.mp_policy_hospital_prove_listitem, null);
                holder.image = (ImageView) convertView.findViewById(R.id.ivPhotoTake);
                holder.selectState = (ImageView) convertView.findViewById(R.id.ivSelected);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MPImageInfo item = (MPImageInfo) getItem(position);
            Glide.with(MPInsuranceClaimDetailActivity.this).load("file://" + item.fullpath).into(holder.image);
            // Putting the constant first means a null status simply counts as not selected;
            // INVISIBLE rather than GONE keeps the marker's space reserved either way.
            if ("2".equals(item.status)) {
                holder.selectState.setVisibility(View.VISIBLE);
            } else {
                holder.selectState.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    // 医疗费用清单
    public class MPHospMediListAdapter extends BaseAdapter {

        /**
         * The binding is the same as in the bill adapter: the same row layout, a local file image,
         * and a marker visible only for status "2".
         */
        private Context context;
        private List list;

        public MPHospMediListAdapter(Context context, List list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int arg0) {
            return list.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.mp_policy_hospital_prove_listitem, null);
                holder.image = (ImageView) convertView.findViewById(R.id.ivPhotoTake);
                holder.selectState = (ImageView) convertView.findViewById(R.id.ivSelected);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MPImageInfo item = (MPImageInfo) getItem(position);
            Glide.with(MPInsuranceClaimDetailActivity.this).load("file://" + item.fullpath).into(holder.image);
            if ("2".equals(item.status)) {
                holder.selectState.setVisibility(View.VISIBLE);
            } else {
                holder.selectState.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Static, so it holds no reference to the activity; one instance is attached to each inflated
     * row through setTag and read back when the row is reused.
     */
    public static class ViewHolder {
        public TextView spinKey;
        public EditText editValue;
        public ImageView image;
        public ImageView selectState;// 选中状态
    }

    public class MPHospitalProveAdapter extends BaseAdapter {
        private Context context;
        private List list;

        public MPHospitalProveAdapter(Context context, List fileNamelist) {
            this.context = context;
            this.list = fileNamelist;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int arg0) {
            return list.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.mp_policy_hospital_prove_listitem, null);
                holder.image = (ImageView) convertView.findViewById(R.id.ivPhotoTake);
                holder.selectState = (ImageView) convertView.findViewById(R.id.ivSelected);// 选中状态
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MPImageInfo image = (MPImageInfo) getItem(position);
            MPLog.i("policy", "get image=" + image.fullpath);
            Glide.with(MPInsuranceClaimDetailActivity.this).load(image.fullpath).into(holder.image);
            if (image.status.equals("2")) {
                holder.selectState.setImageResource(R.drawable.mp_checkbox_press);
            } else {
                holder.selectState.setImageResource(R.drawable.mp_checkbox_normal);
            }

            return convertView;
        }
    }

    /**
     * Sets a list's height to the sum of its rows plus dividers, so every row is laid out at once.
     * Example: three rows measuring 120 px with a 2 px divider give 360 + 2 * 2 = 364 px. An empty
     * adapter gives 0, because Math.max keeps the divider count from reaching -1.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {

        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // Passing null as convertView makes the adapter inflate a fresh row just for
            // measuring.
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs on both axes, so each row reports its natural
            // height, unbounded by the list's width.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        ViewGroup.MarginLayoutParams lpMar = (ViewGroup.MarginLayoutParams) params;
        lpMar.setMargins(10, 10,10, 10);
        // Setting the params back requests a new layout with the computed height and margins.
        listView.setLayoutParams(params);
    }


}
