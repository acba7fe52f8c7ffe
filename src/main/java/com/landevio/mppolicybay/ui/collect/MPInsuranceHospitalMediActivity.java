/*
 * Lets the user add photos to the image set the presenter keeps under key "3" and mark or unmark
 * each one; an onsubmit=true extra on the launching intent makes the screen read-only. Each press
 * of the capture button chooses a new target file in mPath and opens a full-screen popup for the
 * camera or the gallery. Whichever source returns, its image ends up at mPath, the presenter
 * stores it, and mImageList is reloaded. The nested ImgAdapter renders mImageList directly, so
 * each list change is followed by notifyDataSetChanged. mPath is saved and restored with the
 * instance state so a late result still knows where its file went.
 */
package com.landevio.mppolicybay.ui.collect;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.landevio.mppolicybay.R;
import com.landevio.mppolicybay.base.BaseActivity;
import com.landevio.mppolicybay.base.IPresenter;
import com.landevio.mppolicybay.db.MPImageInfo;
import com.landevio.mppolicybay.util.MPCopyFileUtil;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MPInsuranceHospitalMediActivity extends BaseActivity implements View.OnClickListener, MPInsuranceBillUploadContract.View{

    private GridView mGvImg;
    private ImgAdapter mImgAdapter;
    /**
     * The file the current capture or copy goes to. It is assigned per capture-button press,
     * restored after recreation, and emptied on cancel.
     */
    private String mPath;
    /**
     * Shared external storage plus a fixed subfolder; every new image for this screen is written
     * here under a UUID file name.
     */
    private static final String DEFAULT_BILL_DIR = Environment.getExternalStorageDirectory() + "/Landevio/APP/PolicyBay/bill/";
    /**
     * These request codes tell onActivityResult whether the result came from the camera or from
     * the gallery picker.
     */
    private static final int REQUESTCODE_SYSTEMCAMERA_BACK = 256;
    private static final int REQUEST_SYSTEM_ALBUM = 258;
    private ArrayList<String> mPaths = new ArrayList<>();
    private ArrayList<String> mPathSelect = new ArrayList<>();
    private MPInsuranceBillUploadPresenter mMPInsuranceBillUploadPresenter = new MPInsuranceBillUploadPresenter(this);
    /**
     * Cleared only by the onsubmit extra; once false, the capture button is hidden and status
     * toggles are ignored.
     */
    private boolean mCanEdit = true;
    /**
     * The rows the grid displays. Each add swaps in a fresh list from the presenter, and status
     * taps edit a row in place.
     */
    private List<MPImageInfo> mImageList = new ArrayList<>();

    @Override
    protected int getLayoutResID() {
        return R.layout.mp_policy_hospital_medi_activity;
    }

    @Override
    protected IPresenter[] getPresenters() {
        return new IPresenter[]{mMPInsuranceBillUploadPresenter};
    }

    @Override
    protected void onInitPresenters() {
        mMPInsuranceBillUploadPresenter.init(this);
    }

    @Override
    protected void parseArgumentsFromIntent(Intent argIntent) {
        // Absent extra reads as false, keeping the screen editable.
        boolean onsubmit = argIntent.getBooleanExtra("onsubmit", false);
        if (onsubmit){
            mCanEdit = false;
        }
        super.parseArgumentsFromIntent(argIntent);
    }

    @Override
    protected void initView() {
        mImgAdapter = new ImgAdapter(this);
        mGvImg = (GridView) findViewById(R.id.gvImgs);
        // Fetches the stored images for key "3" before attaching the adapter, so the first layout
        // already counts them.
        mImageList = mMPInsuranceBillUploadPresenter.getImages("3");
        mGvImg.setAdapter(mImgAdapter);
        mGvImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mCanEdit){
                    MPImageInfo image = mImageList.get(position);
                    // Taps alternate a row between "2" and "1". A row in any other status, such as
                    // "4", becomes "2" on its first tap.
                    if (image.status.equals("2")){
                        image.status = "1";
                    }else {
                        image.status = "2";
                    }
                    // Saves the toggled status through the presenter, then redraws the grid to
                    // move the check mark.
                    mMPInsuranceBillUploadPresenter.updateImageStatus(image);
                    mImgAdapter.notifyDataSetChanged();
                }

            }
        });
        findViewById(R.id.btnBack).setOnClickListener(this);
        Button btnCamera = (Button) findViewById(R.id.btn_cam_capture);
        btnCamera.setOnClickListener(this);
        if (!mCanEdit){
            // In read-only mode the button is removed from the layout entirely.
            btnCamera.setVisibility(View.GONE);
        }
    }

    /**
     * Only shows the camera/gallery chooser popup.
     */
    private void startSystemCam() {
        showPopWindowGetImageChoose();
    }


    @Override
    protected boolean isMarshmallow() {
        // API 23 (M) is where runtime permission checks begin.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M;
    }

    @Override
    protected boolean checkCameraPermission(){
        // Before API 23 the camera counts as granted; from 23 on it needs a live runtime grant. No
        // request is made here, and a refusal surfaces only as the popup's toast.
        if (isMarshmallow() && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            return false;
        }else {
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btn_cam_capture:
                // A fresh UUID file name on every press keeps each new image in its own file under
                // the bill folder.
                mPath = DEFAULT_BILL_DIR + UUID.randomUUID().toString()+ ".jpg";
                startSystemCam();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the pending path so that a camera result delivered to a recreated activity still
        // has its target.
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
        // The outer switch is on the result code: OK is routed by request code, a cancel drops
        // mPath, and anything else is ignored.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case REQUESTCODE_SYSTEMCAMERA_BACK:
                        // The photo is already at mPath thanks to EXTRA_OUTPUT, so that path is
                        // added; the returned intent is not consulted.
                        mPaths.add(mPath);
                        mMPInsuranceBillUploadPresenter.addImage("3",mPath);
                        mImageList = mMPInsuranceBillUploadPresenter.getImages("3");
                        mImgAdapter.notifyDataSetChanged();
                        break;
                    case REQUEST_SYSTEM_ALBUM:
                        String imagePath = "";
                        // A content URI is looked up in the media DATA column for its file path;
                        // otherwise the URI string is parsed straight into a File.
                        if (data.getData().toString().contains("content")) {
                            Cursor cursor = managedQuery(data.getData(), new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                            startManagingCursor(cursor);
                            // With no matching row, imagePath stays empty, which leads to the
                            // toast and early return below.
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
                        if (!TextUtils.isEmpty(imagePath)) {
                            // Copies the chosen image into mPath so the stored entry lives in the
                            // bill folder, the same as a camera photo.
                            MPCopyFileUtil.copyFile(imagePath,mPath,false);
                            mPaths.add(mPath);
                            mMPInsuranceBillUploadPresenter.addImage("3", mPath);
                            mImageList = mMPInsuranceBillUploadPresenter.getImages("3");
                        }else {
                            // Stops without refreshing the grid, since the list did not change.
                            showToast("获取图片失败",Toast.LENGTH_SHORT);
                            return;
                        }
                        mImgAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
                break;
            case RESULT_CANCELED:
                // A cancelled camera or picker empties the pending path; the next capture press
                // sets a new one.
                mPath = "";
                break;
            default:
                break;
        }
    }

    /**
     * Backs the grid with the activity's current mImageList, so a reload is picked up on the next
     * notify; positions serve as ids.
     */
    class ImgAdapter extends BaseAdapter {

        private Context mContext;

        public ImgAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mImageList.size();
        }

        @Override
        public Object getItem(int position) {
            return mImageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Builds a new cell and holder only when there is no recycled view to reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.mp_bill_gv_item, null);
                viewHolder = new ViewHolder();
                viewHolder.iv = (ImageView) convertView.findViewById(R.id.img);
                viewHolder.ivSelect = (ImageView) convertView.findViewById(R.id.imgSelect);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            MPImageInfo item = mImageList.get(position);
            Glide.with(mContext).load("file://" + item.fullpath).into(viewHolder.iv);
            // Status "2" or "4" shows the check mark. Any other status hides it with INVISIBLE, so
            // the cell layout does not shift.
            if ("2".equals(item.status) || item.status.equals("4")) {
                viewHolder.ivSelect.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivSelect.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Holds a cell's two image views so that recycled cells need no further view lookups.
     */
    private static class ViewHolder {
        private ImageView iv;
        private ImageView ivSelect;
    }

    private void showPopWindowGetImageChoose() {
        View contentView = getLayoutInflater().inflate(R.layout.mp_policy_popwindow_imagechoose, null);
        // Spans the full display and takes focus. The background drawable is what lets PopupWindow
        // close on outside touches and back on older platforms.
        final PopupWindow mPopupWindow = new PopupWindow(contentView, getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight(), true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        TextView popwindow_tv_system_camera = (TextView) contentView.findViewById(R.id.popwindow_tv_system_camera);
        TextView popwindow_tv_system_album = (TextView) contentView.findViewById(R.id.popwindow_tv_system_album);
        TextView popwindow_tv_cancel = (TextView) contentView.findViewById(R.id.popwindow_tv_cancel);
        LinearLayout popwindow_ll_all = (LinearLayout) contentView.findViewById(R.id.popwindow_ll_all);

        // One listener handles the camera, gallery and cancel options and the surrounding layout,
        // whose tap closes the popup.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.popwindow_ll_all:
                        mPopupWindow.dismiss();
                        break;
                    case R.id.popwindow_tv_system_camera:
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File imageFile = new File(mPath);
                        // Makes the bill folder if it does not exist yet, so the camera's output
                        // file can be created.
                        if (!imageFile.getParentFile().exists()) {
                            imageFile.getParentFile().mkdirs();
                        }
                        if (checkCameraPermission()){
                            // The camera receives a content URI from the app's FileProvider
                            // (authority packageName + ".fileprovider"). If permission is missing,
                            // a short toast appears and the popup stays up.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(MPInsuranceHospitalMediActivity.this, getPackageName() + ".fileprovider", imageFile));
                            startActivityForResult(intent, REQUESTCODE_SYSTEMCAMERA_BACK);
                            mPopupWindow.dismiss();
                        }else {
                            showToast("获取相机权限失败",Toast.LENGTH_SHORT);
                        }
                        break;
                    case R.id.popwindow_tv_system_album:
                        // Opens the picker over external images; the selected item's URI returns
                        // in the result intent.
                        Intent intent1 = new Intent(Intent.ACTION_PICK, null);
                        intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent1, REQUEST_SYSTEM_ALBUM);
                        mPopupWindow.dismiss();
                        break;
                    case R.id.popwindow_tv_cancel:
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

}
