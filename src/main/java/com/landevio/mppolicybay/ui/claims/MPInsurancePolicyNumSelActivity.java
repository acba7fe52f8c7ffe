/*
 * Lists the images stored under belong id "1", lets the user select one of them through the
 * presenter, and adds new images from the camera or the gallery. A capture starts in onClick,
 * which fixes a fresh target path in mPath. The popup then launches the camera or the picker.
 * onActivityResult stores the image at that path, registers it with the presenter and asks the
 * presenter to recognise it. The presenter answers through onStartOcr, onPolicyOcrSuccess or
 * onRecogFailed, which show or dismiss the progress dialog and reload the list. When the intent
 * carries onsubmit=true, the list is read-only and the capture button is hidden.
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
import android.widget.Button;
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
import com.landevio.mppolicybay.model.MPHospitalInfo;
import com.landevio.mppolicybay.util.MPCopyFileUtil;
import com.landevio.sdk.mpbasecore.util.MPLog;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MPInsurancePolicyNumSelActivity extends BaseActivity implements MPInsurancePolicySelContract.View, View.OnClickListener {
    private static final int REQUESTCODE_SYSTEMCAMERA_BACK  = 256;	// 拍摄证件校柱返回
    private static final int REQUEST_SYSTEM_ALBUM = 258;//相册

    /**
     * Folder for new images. Each capture appends a random UUID and ".jpg", so file names do not
     * collide; the path is resolved once, when the class loads.
     */
    private static final String DEFAULT_BILL_DIR = Environment.getExternalStorageDirectory() + "/Landevio/APP/" +
            "PolicyBay/bill/";

    /**
     * Every path registered in this activity instance. Entries are only appended, never removed.
     */
    private ArrayList<String> mPaths = new ArrayList<>();
    /**
     * Target file of the capture in progress. It is set before the popup opens, read when the
     * result comes back, and saved across recreation.
     */
    private String mPath ;
    private ListView mListView;
    private MPBillDetailListAdapter mAdapter;
    private ProgressDialog mPd;
    private MPInsurancePolicySelPresenter mMPInsurancePolicySelPresenter = new MPInsurancePolicySelPresenter(this);
    /**
     * Snapshot from the presenter that backs the current adapter. Click positions index into it,
     * so it must be the same list the rows were drawn from.
     */
    private List<MPImageInfo> mImageList = new ArrayList<MPImageInfo>();
    /**
     * Becomes false when the intent has onsubmit=true. That blocks row selection and hides the
     * capture button.
     */
    private boolean mCanEdit = true;

    @Override
    protected int getLayoutResID() {
        return R.layout.mp_policy_insurance_policy_activity;
    }

    @Override
    protected void parseArgumentsFromIntent(Intent argIntent) {
        // A missing extra reads as false, so editing stays enabled by default.
        boolean onsubmit = argIntent.getBooleanExtra("onsubmit",false);
        if(onsubmit){
            mCanEdit = false;
        }

        super.parseArgumentsFromIntent(argIntent);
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

        // Read before the adapter is built, so the adapter and the click handler share this one
        // list object.
        mImageList = mMPInsurancePolicySelPresenter.getImages("1");
        mListView = (ListView) findViewById(R.id.listViewPolicySel);
        mAdapter = new MPBillDetailListAdapter(this, mImageList);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点来点去应该都只选一个
                if(mCanEdit){
                MPImageInfo image = mImageList.get(position);
                // The selection is changed through the presenter's stored data, not in mImageList.
                // The list is then reread so the checkbox icons match the stored status.
                mMPInsurancePolicySelPresenter.selectOnlyOne(image);
                updateList();
                }
            }
        });
        findViewById(R.id.btnBack).setOnClickListener(this);
        Button btnCamera = (Button)findViewById(R.id.btn_cam_capture);
        btnCamera.setOnClickListener(this);
        if(!mCanEdit){
            btnCamera.setVisibility(View.GONE);
        }

    }

    private void updateList() {
        // Builds a new list and a new adapter instead of notifying the old adapter. This keeps
        // mImageList and the visible rows in step for position lookups.
        mImageList = mMPInsurancePolicySelPresenter.getImages("1");
        mAdapter = new MPBillDetailListAdapter(this, mImageList);
        mListView.setAdapter(mAdapter);
    }

    private void startSystemCam() {
        showPopWindowGetImageChoose();
    }

    /**
     * 判断是否 是 Android 6.0 以上的系统版本
     */
    @Override
    protected boolean isMarshmallow() {
        // API level 23 is where runtime permission checks apply.
        return Build.VERSION.SDK_INT >= 23;
    }
    @Override
    protected boolean checkCameraPermission() {
        // True below API 23, or when CAMERA is granted now. It only checks the permission and
        // never requests it.
        return !isMarshmallow() || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btn_cam_capture:
                // A new path on every tap, e.g. DEFAULT_BILL_DIR + "<uuid>.jpg". Both the camera
                // branch and the gallery branch write to this file.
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
        // Keeps the pending path if the activity is recreated while the camera or picker is open;
        // onActivityResult needs it afterwards.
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

        // The outer switch is on the result code. Only RESULT_OK handles images, and
        // RESULT_CANCELED drops the pending path.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case REQUESTCODE_SYSTEMCAMERA_BACK:
                        // The camera has already written the photo to mPath through EXTRA_OUTPUT,
                        // so the path is registered and recognised as it is.
                        mPaths.add(mPath);
                        mMPInsurancePolicySelPresenter.addImage("1", mPath);
                        mMPInsurancePolicySelPresenter.recogImage(mPath);
                        break;

                    case REQUEST_SYSTEM_ALBUM:
                        String imagePath = "";
                        // A content URI is resolved to a file path through the media store's DATA
                        // column. Any other URI is read as a file: URI.
                        if (data.getData().toString().contains("content")) {
                            String[] proj = {MediaStore.Images.Media.DATA};
                            Cursor cursor = managedQuery(data.getData(), proj, null, null, null);
                            startManagingCursor(cursor);
                            // An empty cursor leaves imagePath empty, which leads to the failure
                            // toast below.
                            if (cursor.moveToFirst()) {
                                int colum_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                imagePath = cursor.getString(colum_index);
                            }
                        } else {
                            Uri uri = data.getData();
                            File file = null;
                            try {
                                // Builds a File from the URI string; a URISyntaxException is only
                                // printed.
                                file = new File(new java.net.URI(uri.toString()));
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                            imagePath = file.getAbsolutePath();
                        }
                        if (!TextUtils.isEmpty(imagePath)) {
                            // The picked image is copied into mPath, so gallery images end up in
                            // the bill folder and go through the same register-and-recognise steps
                            // as camera shots.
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
                mPath = "";
                break;

            default:
                break;
        }
    }

    @Override
    public void onPolicyOcrSuccess(String jsonResult) {
        // mPd is only assigned in onStartOcr, so the check covers a callback that arrives before
        // any dialog was shown.
        if (mPd != null) {
            mPd.dismiss();
        }

        // Rereads the images so the recognised policy text appears in the rows.
        updateList();
    }

    private void showPopWindowGetImageChoose() {
        View contentView = getLayoutInflater().inflate(R.layout.mp_policy_popwindow_imagechoose, null);

        // A focusable popup the size of the display. popwindow_ll_all acts as its backdrop, and a
        // tap on it dismisses the popup.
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
                        // Creates the bill folder before the camera app tries to write into it.
                        if (!imageFile.getParentFile().exists()) {
                            imageFile.getParentFile().mkdirs();
                        }
                        // Without the permission, the toast is shown, nothing is launched and the
                        // popup stays open.
                        if(!checkCameraPermission()){
                            showToast("获取相机权限失败", Toast.LENGTH_SHORT);
                            break;
                        }
                        // FileProvider turns the file into a content URI under the
                        // "<package>.fileprovider" authority, which the camera app writes to.
                        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(MPInsurancePolicyNumSelActivity.this, getPackageName() + ".fileprovider", imageFile));
                        startActivityForResult(intentCamera, REQUESTCODE_SYSTEMCAMERA_BACK);
                        mPopupWindow.dismiss();
                    }
                        break;
                    case R.id.popwindow_tv_system_album:{
                        // Opens a picker over external images; the result comes back with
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
        // Kept in mPd so that the success and failure callbacks can dismiss it.
        mPd = ProgressDialog.show(this, "", "正在识别...");
    }


    /**
     * Adapter over MPImageInfo rows. It keeps the list it was given, and updateList replaces the
     * whole adapter to show new data.
     */
    public class MPBillDetailListAdapter extends BaseAdapter {
        private List list;
        private Context context;

        public MPBillDetailListAdapter(Context context, List list) {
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
            // Inflates and caches the row views only on first use. Recycled rows get their holder
            // back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(this.context).inflate(R.layout.mp_policy_bill_detail_listitem, null);

                holder.image = (ImageView) convertView.findViewById(R.id.ivPhoto);
                holder.selectState = (ImageView)convertView.findViewById(R.id.ivSelected);
                holder.info = (TextView) convertView.findViewById(R.id.tvInfo);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            MPImageInfo image = (MPImageInfo) getItem(position);
            MPLog.i("policy","get image="+image.fullpath);
            // Glide loads the image from fullpath into the row's ImageView, which may be a
            // recycled one.
            Glide.with(MPInsurancePolicyNumSelActivity.this).load(image.fullpath).into(holder.image);

            // Status "2" or "4" draws the pressed checkbox, and any other status draws the normal
            // one.
            if(image.status.equals("2")|| image.status.equals("4")) {
                holder.selectState.setImageResource(R.drawable.mp_checkbox_press);
            }else{
                holder.selectState.setImageResource(R.drawable.mp_checkbox_normal);
            }

            // ext1 holds the recognised policy JSON. When it parses to null, the row shows the
            // layout's label again.
            MPHospitalInfo hosp = MPInsurancePolicySelPresenter.parseHospitalJson(image.ext1);
            if(hosp!=null){
                // 投保人姓名，保险公司，保单号，投保时间
                String txt = "投保人:"+hosp.name+"\n"+"担保公司:"+hosp.insuranceCompany+"\n"+"保单号:"+hosp.insuranceNum+"\n"+"投保时间:"+hosp.insuranceTime;
                holder.info.setText(txt);

            }else{
                holder.info.setText(R.string.mp_policy_policy_number);
            }

            return convertView;
        }

    }

    /**
     * Caches the photo, checkbox and info views of one row so getView avoids repeated findViewById
     * calls.
     */
    public static class ViewHolder{
        public ImageView image,selectState;
        public TextView info;
    }
}
