/*
 * Shows the user's claim records in one list, with two tabs that swap its contents between
 * in-process and finished records. The activity creates its presenter as a field, hands it to the
 * base class, and binds itself to it in onInitPresenters. initView loads the in-process records
 * before any tab is tapped. The inner adapter holds whichever list it was last given. Each row
 * asks the presenter for images and shows the first one with Glide, or the launcher icon when
 * there is none.
 */
package com.landevio.mppolicybay.ui.record;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.landevio.mppolicybay.R;
import com.landevio.mppolicybay.base.BaseActivity;
import com.landevio.mppolicybay.base.IPresenter;
import com.landevio.mppolicybay.db.MPImageInfo;
import com.landevio.mppolicybay.db.MPInsuranceRecord;
import com.landevio.mppolicybay.model.MPClaimInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的理赔详情相关事项
 */
@SuppressLint("ResourceAsColor")
public class MPCliamsRecordActivity extends BaseActivity
		implements View.OnClickListener, MPClaimsRecordContract.View {

	private static final String TAG = MPCliamsRecordActivity.class
			.getSimpleName();

	/**
	 * Values for mCurState: 1 while the in-process tab is shown, 2 for the finished tab.
	 */
	private static final int STATE_PROCESS = 1;
	private static final int STATE_SUCCESS = 2;
	private ListView mLv_record_list;
	private MPClaimsRecordAdapter mRecordAdapter;
	private TextView mTv_process;
	private TextView mTv_finish;
	private View mV_line1;
	private View mV_line2;
	/**
	 * Each tab click clears this list and then replaces it with the presenter's result.
	 */
	private List<MPInsuranceRecord> mProcessInfos = new ArrayList<MPInsuranceRecord>();
	private List<MPInsuranceRecord> mFinishInfos = new ArrayList<MPInsuranceRecord>();
	/**
	 * Built at field initialisation with the activity as its Context, so it exists before
	 * getPresenters and onInitPresenters run.
	 */
	private MPClaimRecordPresenter mMPClaimRecordPresenter = new MPClaimRecordPresenter(
			this);
	private int mCurState = STATE_PROCESS;
	private MPClaimInfo mClaimInfo;

	@Override
	protected int getLayoutResID() {
		return R.layout.mp_policy_cliams_record_activity;
	}

	@Override
	protected IPresenter[] getPresenters() {
		// Hands the presenter to the base class, which can then drive its lifecycle callbacks.
		return new IPresenter[] { mMPClaimRecordPresenter };

	}

	@Override
	protected void onInitPresenters() {
		// Binds this view and loads the user; the getInsuNoPass call in initView needs this to
		// have happened first.
		mMPClaimRecordPresenter.init(this);

	}

	@Override
	protected void initView() {
		TextView title1 = (TextView) findViewById(R.id.tv_header_title);
		title1.setText(getString(R.string.claims_record_text));
		findViewById(R.id.btn_header_back).setOnClickListener(this);
		mTv_process = (TextView) findViewById(R.id.tv_process);
		mTv_finish = (TextView) findViewById(R.id.tv_finish);
		mTv_process.setOnClickListener(this);
		mTv_finish.setOnClickListener(this);
		mV_line1 = findViewById(R.id.v_line1);
		mV_line2 = findViewById(R.id.v_line2);
		// Colours the tabs for the in-process state, which matches the data loaded a few lines
		// below.
		setTextColor(true);
		mLv_record_list = (ListView) findViewById(R.id.lv_record_list);
		mRecordAdapter = new MPClaimsRecordAdapter(MPCliamsRecordActivity.this);
		mLv_record_list.setAdapter(mRecordAdapter);

		// Row taps are caught but do nothing.
		mLv_record_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

		// The in-process tab's records are shown first, matching mCurState's initial value.
		mProcessInfos = mMPClaimRecordPresenter.getInsuNoPass();
		mRecordAdapter.setData(mProcessInfos);
		mRecordAdapter.notifyDataSetChanged();

		mMPClaimRecordPresenter.downloadInsurance(false);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_process:
			setTextColor(true);
			// Clearing empties the lists the adapter may still hold, before the new result is
			// assigned and passed to setData.
			mProcessInfos.clear();
			mFinishInfos.clear();
			mProcessInfos = mMPClaimRecordPresenter.getInsuNoPass();
			mRecordAdapter.setData(mProcessInfos);
			mRecordAdapter.notifyDataSetChanged();
			mCurState = STATE_PROCESS;

			mMPClaimRecordPresenter.downloadInsurance(false);

			break;
		case R.id.tv_finish:
			// Unlike the process branch, mCurState is set before the list is reloaded; nothing
			// else in this class reads it.
			mCurState = STATE_SUCCESS;
			setTextColor(false);
			mProcessInfos.clear();
			mFinishInfos.clear();
			mFinishInfos = mMPClaimRecordPresenter.getInsuPass();
			mRecordAdapter.setData(mFinishInfos);
			mRecordAdapter.notifyDataSetChanged();

			mMPClaimRecordPresenter.downloadInsurance(true);

			break;
		case R.id.btn_header_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * true gives the process label and first underline blue and the finish ones gray; false swaps
	 * the two colours.
	 */
	private void setTextColor(boolean process) {
		mTv_finish.setTextColor(process ? getColocrById(R.color.gray)
				: getColocrById(R.color.blue));
		mTv_process.setTextColor(process ? getColocrById(R.color.blue)
				: getColocrById(R.color.gray));
		mV_line1.setBackgroundColor(
				process ? getColocrById(R.color.blue)
						: getColocrById(R.color.gray));
		mV_line2.setBackgroundColor(
				process ? getColocrById(R.color.gray)
						: getColocrById(R.color.blue));
	}

	/**
	 * Caches the row's views on the recycled view's tag, so findViewById runs once per inflated
	 * row rather than on every bind.
	 */
	static class ViewHolder {
		private ImageView img_policy_bill;
		private TextView tv_holder_name;
		private TextView tv_company_name;
		private TextView tv_policy_num;
		private TextView tv_claim_time;
		private TextView tv_claim_status;
	}

	/**
	 * Keeps a reference to the list given to setData, not a copy, so the list behind the rows can
	 * change when the activity clears that list; callers follow setData with notifyDataSetChanged.
	 */
	public class MPClaimsRecordAdapter extends BaseAdapter {

		private Context mContext;

		private List<MPInsuranceRecord> mInfos;

		public MPClaimsRecordAdapter(Context context) {
			mContext = context;
		}

		public void setData(List<MPInsuranceRecord> infos) {
			mInfos = infos;
		}

		@Override
		public int getCount() {
			// With no data yet, the count is 0, so getView is never asked for a row.
			return mInfos != null ? mInfos.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mInfos != null ? mInfos.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated and its holder stored only when the ListView has no recycled
			// view to reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext)
						.inflate(R.layout.mp_claim_record_list_item, null);
				holder.img_policy_bill = (ImageView) convertView
						.findViewById(R.id.img_policy_bill);
				holder.tv_holder_name = (TextView) convertView
						.findViewById(R.id.tv_holder_name);
				holder.tv_company_name = (TextView) convertView
						.findViewById(R.id.tv_company_name);
				holder.tv_policy_num = (TextView) convertView
						.findViewById(R.id.tv_policy_num);
				holder.tv_claim_time = (TextView) convertView
						.findViewById(R.id.tv_claim_time);
				holder.tv_claim_status = (TextView) convertView
						.findViewById(R.id.tv_claim_status);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The launcher icon is set first so a reused row does not show the previous record's
			// picture while Glide loads.
			holder.img_policy_bill.setImageResource(R.drawable.ic_launcher);
			MPInsuranceRecord info = mInfos.get(position);
			holder.tv_holder_name.setText(info.insuredName);
			holder.tv_company_name.setText(info.insuranceCompany);
			holder.tv_policy_num.setText(info.policyId);
			holder.tv_claim_time.setText(info.createDate);

			// This queries the provider once for every row bound, using image type "1" and the
			// record's Id as the flow id.
			List<MPImageInfo> mImagePolicyList = mMPClaimRecordPresenter
					.getImages("1", info.Id);

			// Only the first matching image is shown; with an empty result the launcher icon is
			// loaded through Glide as well.
			if (mImagePolicyList.size() > 0) {
				Glide.with(MPCliamsRecordActivity.this)
						.load(mImagePolicyList.get(0).fullpath)
						.into(holder.img_policy_bill);
			} else {
				Glide.with(MPCliamsRecordActivity.this)
						.load(R.drawable.ic_launcher)
						.into(holder.img_policy_bill);
			}

			return convertView;
		}

	}

}
