/*
 * Lets the user add photos to the image set the presenter keeps under key "4", and mark or unmark
 * each one, unless the launching intent carries onsubmit=true, which hides the capture button and
 * ignores grid taps. Each press of the capture button picks a fresh target path in mPath, then a
 * full-screen popup offers the system camera or the gallery. onActivityResult puts the result at
 * that same path, asks the presenter to add it and reloads mImageList from the presenter.
 * ImgAdapter reads mImageList directly, so each reload or status change is followed by
 * notifyDataSetChanged. mPath survives recreation through the saved instance state, so a result
 * that arrives after the activity is rebuilt still finds its target file.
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

public class MPInsuranceHospitalBillsActivity extends BaseActivity implements View.OnClickListener, MPInsuranceBillUploadContract.View{

    /**
     * The root of shared external storage plus a fixed subfolder; camera shots and gallery copies
     * are all written here under random UUID names.
     */
    private static final String DEFAULT_BILL_DIR = Environment.getExternalStorageDirectory() + "/Landevio/APP/PolicyBay/bill/";
    /**
     * The request codes let onActivityResult tell a camera result apart from a gallery pick.
     */
    private static final int REQUESTCODE_SYSTEMCAMERA_BACK = 256;
    private static final int REQUEST_SYSTEM_ALBUM = 258;
    private GridView mGvImg;
    private ImgAdapter mImgAdapter;
    /**
     * The target file for the capture in progress: set on each capture-button press, restored
     * after recreation, and set to an empty string when the camera or picker is cancelled.
     */
    private String mPath;
    private ArrayList<String> mPaths = new ArrayList<>();
    private ArrayList<String> mPathSelect = new ArrayList<>();
    private MPInsuranceBillUploadPresenter mMPInsuranceBillUploadPresenter = new MPInsuranceBillUploadPresenter(this);
    /**
     * The rows the grid shows: reloaded from the presenter after every add, and changed in place
     * only when a tap toggles a status.
     */
    private List<MPImageInfo> mImageList = new ArrayList<>();
    /**
     * Starts true and is only ever set to false, from the onsubmit extra; when false the capture
     * button is hidden and grid taps do nothing.
     */
    private boolean mCanEdit = true;

    @Override
    protected int getLayoutResID() {
        return R.layout.mp_policy_hospital_bills_activity;
    }

    @Override
    protected void parseArgumentsFromIntent(Intent argIntent) {
        // A missing extra counts as false, so the screen stays editable by default.
        boolean onsubmit = argIntent.getBooleanExtra("onsubmit", false);
        if (onsubmit){
            mCanEdit = false;
        }
        super.parseArgumentsFromIntent(argIntent);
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
    protected void initView() {
        mImgAdapter = new ImgAdapter(this);
        mGvImg = (GridView) findViewById(R.id.gvImgs);
        // Loads the stored images for key "4" before the adapter is attached, so the grid's first
        // count already includes them.
        mImageList = mMPInsuranceBillUploadPresenter.getImages("4");
        mGvImg.setAdapter(mImgAdapter);
        mGvImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mCanEdit){
                    MPImageInfo image = mImageList.get(position);
                    // Any status other than "2" becomes "2". For example, "4" becomes "2" and a
                    // second tap makes it "1", so taps alternate between "2" and "1" after the
                    // first.
                    if (image.status.equals("2")){
                        image.status = "1";
                    }else {
                        image.status = "2";
                    }
                    // Persists the new status through the presenter first, then redraws so the
                    // check mark follows the new value.
                    mMPInsuranceBillUploadPresenter.updateImageStatus(image);
                    mImgAdapter.notifyDataSetChanged();
                }

            }
        });
        findViewById(R.id.btnBack).setOnClickListener(this);
        Button btnCamera = (Button) findViewById(R.id.btn_cam_capture);
        btnCamera.setOnClickListener(this);
        // Read-only mode removes the button from the layout (GONE), so no new images can be added.
        if (!mCanEdit){
            btnCamera.setVisibility(View.GONE);
        }
    }

    /**
     * Only opens the source chooser; the camera starts later, from the popup.
     */
    private void startSystemCam() {
        showPopWindowGetImageChoose();
    }


    @Override
    protected boolean isMarshmallow() {
        // Runtime permissions exist only from API 23 (M) onward.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M;
    }

    @Override
    protected boolean checkCameraPermission(){
        // Below API 23 the install-time grant is taken as given; on 23 and up only a current
        // runtime grant passes. Nothing is requested here, so a missing grant just leads to the
        // toast in the popup.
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
                // A new random name per press gives each capture or gallery copy its own file,
                // such as bill/<uuid>.jpg, so an earlier photo is not overwritten.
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
        // Keeps the pending target path, because the camera may return after this activity has
        // been destroyed and recreated.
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
        // The result code is checked first. RESULT_OK then dispatches on the request it answers,
        // RESULT_CANCELED drops the pending path, and other codes are ignored.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case REQUESTCODE_SYSTEMCAMERA_BACK:
                        // The camera wrote straight to mPath through EXTRA_OUTPUT, so that path is
                        // what gets registered; the intent data is not read.
                        mPaths.add(mPath);
                        mMPInsuranceBillUploadPresenter.addImage("4",mPath);
                        mImageList = mMPInsuranceBillUploadPresenter.getImages("4");
                        mImgAdapter.notifyDataSetChanged();
                        break;
                    case REQUEST_SYSTEM_ALBUM:
                        String imagePath = "";
                        // A URI containing "content" is resolved to a file path through the media
                        // DATA column; any other URI is turned directly into a File.
                        if (data.getData().toString().contains("content")) {
                            Cursor cursor = managedQuery(data.getData(), new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                            startManagingCursor(cursor);
                            // On an empty cursor imagePath stays empty and the toast branch below
                            // runs.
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
                            // The picked image is copied into mPath rather than referenced, so the
                            // stored row points into DEFAULT_BILL_DIR just as a camera shot does.
                            MPCopyFileUtil.copyFile(imagePath,mPath,false);
                            mPaths.add(mPath);
                            mMPInsuranceBillUploadPresenter.addImage("4", mPath);
                            mImageList = mMPInsuranceBillUploadPresenter.getImages("4");
                        }else {
                            // Returns before notifyDataSetChanged, since nothing was added.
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
                // Clears the pending path after a cancelled camera or picker; the next capture
                // press assigns a fresh one.
                mPath = "";
                break;
            default:
                break;
        }
    }


    /**
     * Shows one grid cell per row of the outer mImageList, so it always reflects the latest
     * reload. Positions double as item ids.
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
            // Inflates a cell and its holder only when no recycled view is offered; recycled cells
            // reuse the cached holder from their tag.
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
            // The check mark shows for status "2" or "4". Otherwise it is INVISIBLE, which keeps
            // its space in the cell.
            if ("2".equals(item.status) || item.status.equals("4")) {
                viewHolder.ivSelect.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivSelect.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Caches a cell's photo view and its check-mark view so that recycled cells skip findViewById.
     */
    private static class ViewHolder {
        private ImageView iv;
        private ImageView ivSelect;
    }

    private void showPopWindowGetImageChoose() {
        View contentView = getLayoutInflater().inflate(R.layout.mp_policy_popwindow_imagechoose, null);
        // Sized to the whole display and focusable, so it covers the screen. It is given a
        // background drawable, which PopupWindow needs on older platforms before touches outside
        // and the back key can dismiss it.
        final PopupWindow mPopupWindow = new PopupWindow(contentView, getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight(), true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        TextView popwindow_tv_system_camera = (TextView) contentView.findViewById(R.id.popwindow_tv_system_camera);
        TextView popwindow_tv_system_album = (TextView) contentView.findViewById(R.id.popwindow_tv_system_album);
        TextView popwindow_tv_cancel = (TextView) contentView.findViewById(R.id.popwindow_tv_cancel);
        LinearLayout popwindow_ll_all = (LinearLayout) contentView.findViewById(R.id.popwindow_ll_all);

        // A single listener serves all four views. popwindow_ll_all is the surrounding area, so a
        // tap outside the options closes the popup.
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
                        // Creates the bill folder on first use so the camera has a place to write
                        // the file.
                        if (!imageFile.getParentFile().exists()) {
                            imageFile.getParentFile().mkdirs();
                        }
                        if (checkCameraPermission()){
                            // Exposes the target file through the FileProvider authority
                            // packageName + ".fileprovider", which must match a provider declared
                            // for the app. Without permission, the popup stays open and a short
                            // toast is shown.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(MPInsuranceHospitalBillsActivity.this, getPackageName() + ".fileprovider", imageFile));
                            startActivityForResult(intent, REQUESTCODE_SYSTEMCAMERA_BACK);
                            mPopupWindow.dismiss();
                        }else {
                            showToast("获取相机权限失败",Toast.LENGTH_SHORT);
                        }
                        break;
                    case R.id.popwindow_tv_system_album:
                        // Lets the user pick one image from external media storage; the chosen URI
                        // comes back in the result intent's data.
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
