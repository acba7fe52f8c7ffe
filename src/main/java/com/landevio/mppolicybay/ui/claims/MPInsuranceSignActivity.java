/*
 * Lets the user draw a claim signature, agree to the protocol and save the signature image to the
 * current flow. Signing opens MPSignatureActivity with a new file path; the returned path is only
 * shown until the save button stores it through MPInsuranceSignPresenter.addImage under type "6".
 * When the intent carries onsubmit=true the screen is read-only. Leaving through the back button
 * or the system back key is blocked only when a saved signature exists, the protocol box is
 * unchecked and hasSigned is true.
 */
package com.landevio.mppolicybay.ui.claims;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.landevio.mppolicybay.R;
import com.landevio.mppolicybay.base.BaseActivity;
import com.landevio.mppolicybay.base.IPresenter;
import com.landevio.mppolicybay.db.MPImageInfo;
import com.landevio.mppolicybay.ui.regist.MPProtocolActivity;
import com.landevio.sdk.ext.MPSignatureActivity;

import java.util.List;
import java.util.UUID;

public class MPInsuranceSignActivity extends BaseActivity implements View.OnClickListener,MPInsuranceSignContract.View {

	private static final int REQUEST_SIGN_CODE = 1;
	private static final String DEFAULT_BILL_DIR
			= Environment.getExternalStorageDirectory() + "/Landevio/APP/PolicyBay/bill/";
	private ImageView mIvSignResult;
	private CheckBox mCbProtocol;
	/**
	 * Set once a signature is shown, either loaded from storage in initView or returned by the
	 * signing screen.
	 */
	private boolean hasSigned = false;
	/**
	 * Path of the signature to save; it may differ from the stored one until save is pressed.
	 */
	private String mImagePath;
	/**
	 * Built at field initialization with the activity as context; its init runs later through
	 * onInitPresenters.
	 */
	private MPInsuranceSignPresenter mMPInsuranceSignPresenter = new MPInsuranceSignPresenter(this);
	/**
	 * Cleared when the intent's onsubmit flag is true; this disables signing and hides the save
	 * controls.
	 */
	private boolean mCanEdit = true;
	private Button mBtnSave;

	@Override
	protected int getLayoutResID() {
		return R.layout.mp_policy_insurance_sign_activity;
	}

	@Override
	protected void parseArgumentsFromIntent(Intent argIntent) {

		boolean onsubmit = argIntent.getBooleanExtra("onsubmit", false);
		if (onsubmit) {
			mCanEdit = false;
		}
		super.parseArgumentsFromIntent(argIntent);
	}

	@Override
	protected IPresenter[] getPresenters() {
		return new IPresenter[]{mMPInsuranceSignPresenter};
	}

	@Override
	protected void onInitPresenters() {
		mMPInsuranceSignPresenter.init(this);
	}

	@Override
	protected void initView() {

		findViewById(R.id.btnBack).setOnClickListener(this);

		mIvSignResult = (ImageView) findViewById(R.id.tvSignResult);
		mCbProtocol = (CheckBox) findViewById(R.id.cb_check);
		mBtnSave = (Button) findViewById(R.id.btn_save);
		mBtnSave.setOnClickListener(this);
		TextView tvSignProtocol = (TextView) findViewById(R.id.tvSignProtocol);
		tvSignProtocol.setOnClickListener(this);
		RelativeLayout layoutSign = (RelativeLayout) findViewById(R.id.layoutProtocolSign);

		mIvSignResult.setOnClickListener(this);
		mCbProtocol.setOnClickListener(this);

		if (!mCanEdit) {
			layoutSign.setVisibility(View.GONE);
			mBtnSave.setVisibility(View.GONE);
		}

		// 显示图象
		List<MPImageInfo> signs = mMPInsuranceSignPresenter.getImages("6");
		if (signs.size() > 0) {
			// A stored signature means the protocol was agreed when it was saved, so the box
			// starts checked.
			Glide.with(this).load(signs.get(0).fullpath).into(mIvSignResult);
			mCbProtocol.setChecked(true);
			mImagePath = signs.get(0).fullpath;
			hasSigned = true;
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.btnBack:
				List<MPImageInfo> signs = mMPInsuranceSignPresenter.getImages("6");

				if (signs.size() > 0) {
					// An unchecked box with a signature shown keeps the user here with a toast;
					// the break then skips the finish below.
					if (mCbProtocol.isChecked() || !hasSigned) {
						finish();
					}

					else {
						Toast.makeText(this, "请同意理赔协议", Toast.LENGTH_SHORT).show();
					}
					break;
				} else {
					// With no saved signature the user is warned, then the code falls through to
					// finish anyway.
					Toast.makeText(this, "签名未保存，请重新签名", Toast.LENGTH_SHORT).show();
				}

				finish();
				break;

			case R.id.tvSignResult:

				if (mCanEdit) {
					Intent intent = new Intent(this, MPSignatureActivity.class);
					// A fresh random file name per signing keeps an earlier signature file from
					// being overwritten; onActivityResult takes the returned path on success.
					String savePath = DEFAULT_BILL_DIR + UUID.randomUUID() + ".jpg";
					intent.putExtra("savepath", savePath);
					startActivityForResult(intent, REQUEST_SIGN_CODE);
				}
				break;


			case R.id.cb_check:

				if (!mCbProtocol.isChecked()) {
				}

				break;

			case R.id.btn_save:

				// Checks run in order, protocol first and then signature, so a user missing both
				// sees only the protocol message.
				if (!mCbProtocol.isChecked()) {
					showToast("请先勾选服务协议", Toast.LENGTH_LONG);
				} else if (!hasSigned) {
					showToast("请签名", Toast.LENGTH_LONG);
				} else {
					// Persisting happens only here; a signature drawn but not saved is dropped
					// when the screen closes.
					mMPInsuranceSignPresenter.addImage("6", mImagePath);
					finish();
				}
				break;

			case R.id.tvSignProtocol:
				Intent intent = new Intent(this, MPProtocolActivity.class);
				intent.putExtra("flag", "policy");
				startActivity(intent);
				break;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		switch (resultCode) {
			case RESULT_OK:

				switch (requestCode) {
					case REQUEST_SIGN_CODE:
						// data must be non-null on RESULT_OK, since the new path is read from its
						// signaturePath extra.
						mImagePath = data.getStringExtra("signaturePath");
						Glide.with(this).load(mImagePath).into(mIvSignResult);
						hasSigned = true;
						break;
					default:
						break;
				}
			case RESULT_CANCELED:
				break;
			default:
				break;
		}
	}


	/**
	 * 返回前检查签名是否已保存、协议是否已同意
	 */
	@Override
	public void onBackPressed() {
		List<MPImageInfo> signs = mMPInsuranceSignPresenter.getImages("6");


		if (signs.size() > 0) {
			// Follows the same rule as the back button in onClick: only an unchecked box with a
			// signature shown keeps the screen open, and every other case reaches
			// super.onBackPressed.
			if (mCbProtocol.isChecked() || !hasSigned) {
			}

			else {
				Toast.makeText(this, "请同意理赔协议", Toast.LENGTH_SHORT).show();
				return;
			}
		} else {
			Toast.makeText(this, "签名未保存，请重新签名", Toast.LENGTH_SHORT).show();
		}

		super.onBackPressed();
	}
}
