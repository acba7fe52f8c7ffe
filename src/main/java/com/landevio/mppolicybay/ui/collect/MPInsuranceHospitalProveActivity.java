/*
 * An Android screen for collecting photos under the image key "2" and marking each one with a
 * checkbox. The capture button creates a new target path in mPath and opens a chooser popup. From
 * the popup, the camera writes straight to that path, or a gallery pick is resolved to a file and
 * copied there. onActivityResult then stores the path through the presenter and reloads the list.
 * Tapping a row flips its status and saves it, unless the "onsubmit" intent extra turned editing
 * off.
 */
package com.landevio.mppolicybay.ui.collect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.landevio.mppolicybay.R;
import com.landevio.mppolicybay.base.BaseActivity;
import com.landevio.mppolicybay.base.IPresenter;
import com.landevio.mppolicybay.db.MPImageInfo;
import com.landevio.mppolicybay.util.MPCopyFileUtil;
import com.landevio.sdk.mpbasecore.util.MPLog;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MPInsuranceHospitalProveActivity extends BaseActivity implements View.OnClickListener,MPInsuranceBillUploadContract.View {

	/**
	 * Collects every path added during this session; it is only ever appended to.
	 */
	private ArrayList<String> mPaths = new ArrayList<String>();
	/**
	 * Built once, when the class loads, from the external storage root; each new image becomes a
	 * UUID-named .jpg inside this directory.
	 */
	private static final String DEFAULT_BILL_DIR = Environment.getExternalStorageDirectory()+ "/Landevio/APP/PolicyBay/bill/";

	/**
	 * These two request codes let onActivityResult tell a camera result from a gallery result.
	 */
	private static final int REQUESTCODE_SYSTEMCAMERA_BACK = 0x100;
	private static final int REQUEST_SYSTEM_ALBUM = 0x102;
	
	/**
	 * Built with this activity as its view; getPresenters hands it out and onInitPresenters calls
	 * init on it.
	 */
	private MPInsuranceBillUploadPresenter mMPInsuranceBillUploadPresenter = new MPInsuranceBillUploadPresenter(this);

	/**
	 * Replaced as a whole by getImages after every add, so an adapter built on an older list will
	 * not see the change.
	 */
	private List<MPImageInfo> mImageList = new ArrayList<MPImageInfo>();
	private ListView mListView;
	private MPBillDetailListAdapter mAdapter;
	/**
	 * Starts true; parseArgumentsFromIntent clears it when "onsubmit" is set, which blocks row
	 * toggling and hides the capture button.
	 */
	private boolean mCanEdit = true;
	
	
	@Override
	protected int getLayoutResID() {
		return R.layout.mp_policy_hospital_prove_activity;
	}

	@Override
	protected IPresenter[] getPresenters() {
		return new IPresenter[] {mMPInsuranceBillUploadPresenter};
	}

	@Override
	protected void parseArgumentsFromIntent(Intent argIntent) {

		
		// If the extra is missing it reads as false, so the screen stays editable.
		boolean onsubmit = argIntent.getBooleanExtra("onsubmit", false);
		
		
		if(onsubmit){
			mCanEdit = false;
		}
		
		super.parseArgumentsFromIntent(argIntent);
	}

	@Override
	protected void onInitPresenters() {
		mMPInsuranceBillUploadPresenter.init(MPInsuranceHospitalProveActivity.this);
	}

	@Override
	protected void initView() {
		
		// Uses the same "2" key that onActivityResult passes to addImage, so newly added images
		// show up in this list.
		mImageList = mMPInsuranceBillUploadPresenter.getImages("2");
		mListView = (ListView) findViewById(R.id.listViewPolicySel);
		mAdapter = new MPBillDetailListAdapter(MPInsuranceHospitalProveActivity.this, mImageList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// "2" becomes "1", and any other status becomes "2"; for example a "4" row turns
				// into "2" and stays checked; the change is saved before the redraw.
				if (mCanEdit) {
					
					MPImageInfo image = mImageList.get(position);
					if (image.status.equals("2")) {
						image.status = "1";
					} else {
						image.status = "2";
					}
					
					mMPInsuranceBillUploadPresenter.updateImageStatus(image);
					
					mAdapter.notifyDataSetChanged();
				}
				

			}});
		

		
		findViewById(R.id.btnBack).setOnClickListener(this);
		
		Button btnCamera = (Button) findViewById(R.id.btn_cam_capture);
		btnCamera.setOnClickListener(this);
		// The capture button is the only way to add images, so hiding it makes the screen
		// read-only.
		if (!mCanEdit) {
			btnCamera.setVisibility(View.GONE);
		}
		
		
	}

	/**
	 * Only opens the chooser; the actual camera or gallery intent starts from the popup's
	 * listener.
	 */
	private void startSystemCam() {

		showPopWindowGetImageChoose();

	}

	// 判断当前系统是否为Android 6.0及以上
	protected boolean isMarshmallow() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	/**
	 * 判断是否已经获取相机权限
	 * 
	 * @return
	 */
	protected boolean checkCameraPermission() {
		// Before Android 6.0 there is no runtime permission check, so this returns true.
		if (isMarshmallow()) {
			if (checkSelfPermission(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * Where the next image will be stored; it is set on each capture click before the popup opens,
	 * read by both result branches, and set to "" on cancel.
	 */
	private String mPath;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();

			break;
			
		case R.id.btn_cam_capture:
			
			// A fresh random UUID on every click gives each image its own file.
			mPath = DEFAULT_BILL_DIR + UUID.randomUUID() + ".jpg";
			startSystemCam();

			break;

		default:
			break;
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the pending target path across activity recreation while the camera app is in the
		// foreground, so the result still points to the right file.
		outState.putString("mPath", mPath);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the path saved above so a result that arrives after recreation can still use
		// it.
		mPath = savedInstanceState.getString("mPath");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Request codes are only handled when the result is RESULT_OK; RESULT_CANCELED only clears
		// the pending path.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case REQUESTCODE_SYSTEMCAMERA_BACK:

				
				// The camera has already written to mPath through EXTRA_OUTPUT, so the path is
				// recorded unchanged.
				mPaths.add(mPath);
				mMPInsuranceBillUploadPresenter.addImage("2", mPath);
				

				mImageList = mMPInsuranceBillUploadPresenter.getImages("2");
				// A new adapter is needed because mImageList now points to a new list that the old
				// adapter never sees.
				mAdapter = new MPBillDetailListAdapter(MPInsuranceHospitalProveActivity.this, mImageList);
				mListView.setAdapter(mAdapter);
				break;

			case REQUEST_SYSTEM_ALBUM:
				String imagePath = "";
				// URIs containing "content" are resolved by querying the media DATA column; any
				// other URI is read as a file URI.
				if (data.getData().toString().contains("content")) {
					Cursor cursor = managedQuery(data.getData(), new String[] { MediaStore.Images.Media.DATA }, null,
							null, null);

					// Ties the cursor's lifecycle to the activity.
					startManagingCursor(cursor);
					// If the query returns no row, imagePath stays empty and the failure toast
					// below is shown.
					if (cursor.moveToFirst()) {
						int colum_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						imagePath = cursor.getString(colum_index);
					}
					
				} else {

					Uri uri = data.getData();
					File file = null;
					try {
						file = new File(new URI(uri.toString()));
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
					imagePath = file.getAbsolutePath();

				}

				if (TextUtils.isEmpty(imagePath)) {
					showToast("获取图片失败", Toast.LENGTH_SHORT);
				} else {
					// Copies the picked file into mPath so the stored image sits under the bill
					// directory, as camera images do.
					MPCopyFileUtil.copyFile(imagePath, mPath, false);
					
					mPaths.add(mPath);
					mMPInsuranceBillUploadPresenter.addImage("2", mPath);
					
					mImageList = mMPInsuranceBillUploadPresenter.getImages("2");
					mAdapter = new MPBillDetailListAdapter(this, mImageList);
					mListView.setAdapter(mAdapter);

				}

				break;

			default:
				break;
			}
			break;
		case RESULT_CANCELED:
			mPath = "";
			break;
		default:
			break;
		}

	}

	/**
	 * 产生PopWindow，选择拍照或从相册获取图片
	 */
	private void showPopWindowGetImageChoose() {
		// The popup fills the whole display and is focusable; the actual choice is made in the
		// listener below.
		View contentView = getLayoutInflater().inflate(R.layout.mp_policy_popwindow_imagechoose, null);
		final PopupWindow mPopupWindow = new PopupWindow(contentView, getWindowManager().getDefaultDisplay().getWidth(),
				getWindowManager().getDefaultDisplay().getHeight(), true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable());
		mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

		TextView popwindow_tv_system_camera = (TextView) contentView.findViewById(R.id.popwindow_tv_system_camera);
		TextView popwindow_tv_system_album = (TextView) contentView.findViewById(R.id.popwindow_tv_system_album);
		TextView popwindow_tv_cancel = (TextView) contentView.findViewById(R.id.popwindow_tv_cancel);
		LinearLayout popwindow_ll_all = (LinearLayout) contentView.findViewById(R.id.popwindow_ll_all);
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.popwindow_tv_system_camera: // 照相
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The parent directory is created first because the camera will write the file
					// into it.
					File imageFile = new File(mPath);
					if (!imageFile.getParentFile().exists()) {
						imageFile.getParentFile().mkdirs();
					}

					// checkM M权限
					if (!checkCameraPermission()) {
						showToast("获取相机权限失败",  Toast.LENGTH_SHORT);
						return;
					}

					// The FileProvider authority is the package name plus ".fileprovider", so it
					// has to match a provider declared with that authority.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(MPInsuranceHospitalProveActivity.this, getPackageName() + ".fileprovider", imageFile));
					startActivityForResult(intent, REQUESTCODE_SYSTEMCAMERA_BACK);
					mPopupWindow.dismiss();
					break;

				case R.id.popwindow_tv_system_album: // 相册
					Intent i = new Intent(Intent.ACTION_PICK, null);
					i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(i, REQUEST_SYSTEM_ALBUM);
					mPopupWindow.dismiss();
					break;

				case R.id.popwindow_tv_cancel: // 取消
					mPopupWindow.dismiss();
					break;

				// The root layout covers the whole screen, so a tap outside the choices closes the
				// popup.
				case R.id.popwindow_ll_all: // 取消
					mPopupWindow.dismiss();
					break;

				default:
					break;
				}

			}
		};
		popwindow_tv_system_camera.setOnClickListener(listener);
		popwindow_tv_system_album.setOnClickListener(listener);
		popwindow_tv_cancel.setOnClickListener(listener);
		popwindow_ll_all.setOnClickListener(listener);
	}
	
	/**
	 * The adapter only fills image and selectState; spinKey and editValue are never assigned here.
	 */
	public static class ViewHolder {
		public TextView spinKey;
		public EditText editValue;
		public ImageView image;
		public ImageView selectState;

	}
	/**
	 * Wraps the image list given to it and uses each row's position as its id.
	 */
	public class MPBillDetailListAdapter extends BaseAdapter {

		private List list;

		private Context context;
		
		

		public MPBillDetailListAdapter(Context context, List list) {
			this.context = context;
			this.list = list;

		}
		

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			// A recycled row already carries its ViewHolder as a tag, so views are looked up only
			// when a row is inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.mp_policy_hospital_prove_listitem, null);
				holder.image = (ImageView) convertView.findViewById(R.id.ivPhotoTake);
				holder.selectState = (ImageView) convertView.findViewById(R.id.ivSelected);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			
			MPImageInfo image = (MPImageInfo) getItem(position);
			MPLog.i("policy", "get image="+image.fullpath);
			
			// Glide loads fullpath into the holder's ImageView, which may be a recycled one.
			Glide.with(MPInsuranceHospitalProveActivity.this).load(image.fullpath).into(holder.image);
			
			
			// Status "2" or "4" shows the pressed checkbox, and every other status shows the
			// normal one.
			if (image.status.equals("2") || image.status.equals("4")) {
				
				holder.selectState.setImageResource(R.drawable.mp_checkbox_press);
			} else {
				holder.selectState.setImageResource(R.drawable.mp_checkbox_normal);
			}
			
			
			return convertView;
		}

		

	}

}
