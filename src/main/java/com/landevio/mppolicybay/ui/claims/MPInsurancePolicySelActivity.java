/*
 * Shows company names from a string-array resource; tapping any row opens
 * MPInsurancePolicyNumSelActivity and closes this screen. It can also add an image. onClick fixes
 * a new target path in mPath, the popup launches the camera or the gallery picker, and
 * onActivityResult stores the image at that path, registers it under belong id "1" and asks the
 * presenter to recognise it. When recognition succeeds, it also moves on to
 * MPInsurancePolicyNumSelActivity and finishes. When it fails, it shows the message and stays. The
 * capture flow works the same way as in MPInsurancePolicyNumSelActivity, without a selectable
 * image list.
 */
package com.landevio.mppolicybay.ui.claims;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.landevio.mppolicybay.R;
import com.landevio.mppolicybay.base.BaseActivity;
import com.landevio.mppolicybay.base.IPresenter;
import com.landevio.mppolicybay.util.MPCopyFileUtil;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class MPInsurancePolicySelActivity extends BaseActivity implements MPInsurancePolicySelContract.View, View.OnClickListener {
    private static final int REQUESTCODE_SYSTEMCAMERA_BACK  = 256;	// 拍摄证件校柱返回
    private static final int REQUEST_SYSTEM_ALBUM = 258;//相册

    /**
     * Folder for new images. Each capture adds a random UUID file name, so images never overwrite
     * each other.
     */
    private static final String DEFAULT_BILL_DIR = Environment.getExternalStorageDirectory() + "/Landevio/APP/" +
            "PolicyBay/bill/";

    /**
     * Paths registered by this activity instance; entries are only appended.
     */
    private ArrayList<String> mPaths = new ArrayList<>();
    /**
     * Path chosen for the pending capture. It must survive until onActivityResult, so it is saved
     * in the instance state.
     */
    private String mPath ;
    private ListView mListView;
    private MPListAdapter mAdapter;
    private ProgressDialog mPd;
    private MPInsurancePolicySelPresenter mMPInsurancePolicySelPresenter = new MPInsurancePolicySelPresenter(this);

    @Override
    protected int getLayoutResID() {
        return R.layout.mp_policy_insurance_policy_activity;
    }

    @Override
    protected IPresenter[] getPresenters() {
        return new IPresenter[]{mMPInsurancePolicySelPresenter};
    }

    @Override
    protected void onInitPresenters() {
        mMPInsurancePolicySelPresenter.init(this);
    }

    @Override
    protected void initView() {

        String[] company = getResources().getStringArray(R.array.mp_companys);
        // Arrays.asList wraps the array in a fixed-size list, which the adapter only reads.
        List l = Arrays.asList(company);
        mListView = (ListView) findViewById(R.id.listViewPolicySel);
        mAdapter = new MPListAdapter(this, l);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row opens the same screen; the tapped position and company are not passed
                // on.
                Intent intent = new Intent(MPInsurancePolicySelActivity.this,MPInsurancePolicyNumSelActivity.class);
                MPInsurancePolicySelActivity.this.startActivity(intent);
                MPInsurancePolicySelActivity.this.finish();
            }
        });
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btn_cam_capture).setOnClickListener(this);
    }

    private void startSystemCam() {
        showPopWindowGetImageChoose();
    }

    /**
     * 判断是否 是 Android 6.0 以上的系统版本
     */
    @Override
    protected boolean isMarshmallow() {
        // Level 23 is the first API with runtime permission checks.
        return Build.VERSION.SDK_INT >= 23;
    }
    @Override
    protected boolean checkCameraPermission() {
        // True on older systems, or when CAMERA is granted at this moment. No permission request
        // is made here.
        return !isMarshmallow() || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btn_cam_capture:
                // A fresh file per tap, e.g. DEFAULT_BILL_DIR + "<uuid>.jpg". The camera writes
                // there directly, and a gallery image is copied there.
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
        // Lets mPath outlive recreation of the activity while another app is in front.
        outState.putString("mPath", mPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mPath = savedInstanceState.getString("mPath");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK leads to image handling; a cancel clears mPath.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case REQUESTCODE_SYSTEMCAMERA_BACK:
                        // The photo is already at mPath because it was passed as EXTRA_OUTPUT.
                        mPaths.add(mPath);
                        mMPInsurancePolicySelPresenter.addImage("1", mPath);
                        mMPInsurancePolicySelPresenter.recogImage(mPath);
                        break;

                    case REQUEST_SYSTEM_ALBUM:
                        String imagePath = "";
                        // content URIs are looked up in the media store for their DATA path. Other
                        // URIs are converted through java.net.URI into a File.
                        if (data.getData().toString().contains("content")) {
                            String[] proj = {MediaStore.Images.Media.DATA};
                            Cursor cursor = managedQuery(data.getData(), proj, null, null, null);
                            startManagingCursor(cursor);
                            // No row leaves imagePath empty, so the toast below is shown instead.
                            if (cursor.moveToFirst()) {
                                int colum_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                imagePath = cursor.getString(colum_index);
                            }
                        } else {
                            Uri uri = data.getData();
                            File file = null;
                            try {
                                // A malformed URI is only printed.
                                file = new File(new java.net.URI(uri.toString()));
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                            imagePath = file.getAbsolutePath();
                        }
                        if (!TextUtils.isEmpty(imagePath)) {
                            // Copies the chosen image to mPath so both sources end up in the bill
                            // folder before the image is registered and recognised.
                            MPCopyFileUtil.copyFile(imagePath, mPath,false);
                            mPaths.add(mPath);
                            mMPInsurancePolicySelPresenter.addImage("1", mPath);
                            mMPInsurancePolicySelPresenter.recogImage(mPath);
                        } else {
                            showToast("获取图片失败", Toast.LENGTH_SHORT);
                        }
                        break;
                    default:
                        break;
                }
                break;

            case RESULT_CANCELED:
                // Drops the pending path when the camera or picker is cancelled.
                mPath = "";
                break;

            default:
                break;
        }
    }

    @Override
    public void onPolicyOcrSuccess(String jsonResult) {
        // The dialog exists only if onStartOcr ran first.
        if (mPd != null) {
            mPd.dismiss();
        }

        // No extras are added, so the next screen reads onsubmit as false and starts editable.
        Intent intent = new Intent(this,MPInsurancePolicyNumSelActivity.class);
        startActivity(intent);
        finish();
    }

    private void showPopWindowGetImageChoose() {
        View contentView = getLayoutInflater().inflate(R.layout.mp_policy_popwindow_imagechoose, null);

        // Popup the size of the display; its root layout popwindow_ll_all closes it when tapped.
        PopupWindow mPopupWindow = new PopupWindow(contentView, getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight(), true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        TextView popwindow_tv_system_camera = (TextView) contentView.findViewById(R.id.popwindow_tv_system_camera);
        TextView popwindow_tv_system_album = (TextView) contentView.findViewById(R.id.popwindow_tv_system_album);
        TextView popwindow_tv_cancel = (TextView) contentView.findViewById(R.id.popwindow_tv_cancel);
        LinearLayout popwindow_ll_all = (LinearLayout) contentView.findViewById(R.id.popwindow_ll_all);

        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.popwindow_ll_all:
                        mPopupWindow.dismiss();
                    break;
                    case R.id.popwindow_tv_system_camera: {
                        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File imageFile = new File(mPath);
                        // Makes sure the bill folder exists before the camera writes the photo.
                        if (!imageFile.getParentFile().exists()) {
                            imageFile.getParentFile().mkdirs();
                        }
                        // Without the permission, a toast is shown and the popup remains open.
                        if(!checkCameraPermission()){
                            showToast("获取相机权限失败", Toast.LENGTH_SHORT);
                            break;
                        }
                        // The file is shared with the camera as a content URI from the
                        // "<package>.fileprovider" authority.
                        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(MPInsurancePolicySelActivity.this, getPackageName() + ".fileprovider", imageFile));
                        startActivityForResult(intentCamera, REQUESTCODE_SYSTEMCAMERA_BACK);
                        mPopupWindow.dismiss();
                    }
                    break;
                    case R.id.popwindow_tv_system_album:{
                        // Picker over external images; the choice returns under
                        // REQUEST_SYSTEM_ALBUM.
                        Intent intentAlbum = new Intent(Intent.ACTION_PICK, null);
                        intentAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intentAlbum, REQUEST_SYSTEM_ALBUM);
                        mPopupWindow.dismiss();}
                    break;
                    case R.id.popwindow_tv_cancel:
                        mPopupWindow.dismiss();
                    break;
                }
            }
        };

        popwindow_tv_system_camera.setOnClickListener(listener);
        popwindow_tv_system_album.setOnClickListener(listener);
        popwindow_tv_cancel.setOnClickListener(listener);
        popwindow_ll_all.setOnClickListener(listener);
    }

    @Override
    public void onRecogFailed(String msg) {
        if (mPd != null) {
            mPd.dismiss();
        }

        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStartOcr() {
        // Stored in mPd so that either result callback can close it.
        mPd = ProgressDialog.show(this, "", "正在识别...");
    }

    /**
     * Read-only adapter over the company names; each row shows one string.
     */
    public class MPListAdapter extends BaseAdapter {
        private List list;
        private Context context;

        public MPListAdapter(Context context, List list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once, and recycled rows reuse the holder stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(this.context).inflate(R.layout.mp_policy_insurance_listitem, null);

                holder.tvCompany = (TextView) convertView.findViewById(R.id.tvCompany);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The list holds the strings from R.array.mp_companys, so the cast holds for every
            // item.
            String item = (String) getItem(position);
            holder.tvCompany.setText(item);
            return convertView;
        }

    }

    public static class ViewHolder{
        public TextView tvCompany;
        public EditText editValue;
    }
}
