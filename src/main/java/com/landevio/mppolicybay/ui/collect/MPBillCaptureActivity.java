/*
 * Lets the user photograph documents with the system camera app, shows each returned photo in a
 * grid and toggles a selection mark on tap. The capture button picks a fresh file path into mPath,
 * startSystemCam hands that file to the camera through a FileProvider uri, and onActivityResult
 * appends mPath to mPaths once the camera reports success. The grid adapter reads mPaths and
 * mPathSelect directly, so every change to either list is followed by notifyDataSetChanged. The
 * save button only reports how many photos are selected.
 */
package com.landevio.mppolicybay.ui.collect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.landevio.mppolicybay.R;
import com.landevio.mppolicybay.base.BaseActivity;
import com.landevio.mppolicybay.base.IPresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class MPBillCaptureActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "MPBillCaptureActivity";

    /**
     * Base directory on external storage for captured photos; each capture gets its own
     * random-UUID file name under it.
     */
    private static final String DEFAULT_BILL_DIR = Environment.getExternalStorageDirectory()+"/Landevio/APP/PolicyBay/bill/";
    /**
     * Request code for the camera launch, matched again in onActivityResult.
     */
    private static final int REQUESTCODE_SYSTEMCAMERA_BACK    = 0x100;
    
    private GridView mGvImg;
    private ImgAdapter mImgAdapter;
    /**
     * Paths of photos the camera returned, in capture order; grid position i shows mPaths.get(i).
     */
    private ArrayList<String> mPaths = new ArrayList<String>();
    /**
     * Selected subset of mPaths, matched by string equality; the tap handler removes a path before
     * it could be added twice.
     */
    private ArrayList<String> mPathSelect = new ArrayList<String>();

    /**
     * Path the pending capture will be written to; set before the camera starts and saved with
     * instance state so the result can still be matched if the activity is recreated meanwhile.
     */
    private String mPath;
    private String mType;


    @Override
    protected void parseArgumentsFromIntent(Intent argIntent) {
        super.parseArgumentsFromIntent(argIntent);
        mType = argIntent.getStringExtra("type");
        // A missing or empty "type" extra falls back to a fixed title.
        if (TextUtils.isEmpty(mType)){
            mType = "材料录入";
        }
    }
    @Override
    protected int getLayoutResID() {
        return R.layout.mp_policy_bill_capture_activity;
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
        TextView tv_title = (TextView)findViewById(R.id.tv_title1);
        tv_title.setText(mType);
        findViewById(R.id.btn_back1).setOnClickListener(this);
        findViewById(R.id.btn_cam_capture).setOnClickListener(this);
        findViewById(R.id.btn_save_bill).setOnClickListener(this);

        mGvImg = (GridView)findViewById(R.id.gvImgs);
        mImgAdapter = new ImgAdapter(this);
        mGvImg.setAdapter(mImgAdapter);

        mGvImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // Position indexes mPaths directly because the adapter's getCount is mPaths.size().
               String curPath = mPaths.get(position);
               if (mPathSelect.contains(curPath)){
                   mPathSelect.remove(curPath);
               }else{
                   mPathSelect.add(curPath);
               }
               // Redraws the grid so the tapped item's selection marker shows or hides.
               mImgAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_save_bill:
                // Shows the selected count only; nothing is written or returned to a caller.
                showToast("保存数量"+mPathSelect.size(), Toast.LENGTH_LONG);
                break;

            case R.id.btn_cam_capture:
                // A new UUID per press, so repeated captures never overwrite earlier files.
                mPath = DEFAULT_BILL_DIR+UUID.randomUUID()+".jpg";
                startSystemCam();
                break;

            case R.id.btn_back1:
                finish();
                break;


            default:
                break;
        }
    }

    /**
     * Creates the target directory, checks camera permission, then launches the camera app asking
     * it to write the full image to mPath's file instead of returning it in the result intent.
     */
    private void startSystemCam(){
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File file = new File(mPath);
        // The camera app writes into this directory, so missing parent folders are created first;
        // the mkdirs result is not checked.
        if (!file.getParentFile().exists()){
            file.getParentFile().mkdirs();
        }

        // On a failed permission check a toast is shown and no camera starts, so no result for
        // this mPath ever arrives.
        if (!checkCameraPermission()){
            showToast("获取相机权限失败", Toast.LENGTH_SHORT);
            return;
        }

        // The authority is the package name plus ".fileprovider" and must match the provider the
        // app declares, or getUriForFile throws.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file));
        startActivityForResult(cameraIntent, REQUESTCODE_SYSTEMCAMERA_BACK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        // Branches on resultCode first; the request code is checked only for RESULT_OK, so a
        // cancel from any request clears mPath.
        switch (resultCode)
        {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case REQUESTCODE_SYSTEMCAMERA_BACK: {    //调用系统相机返回
                        // The camera result carries no path, so mPath set before launch identifies
                        // the new photo.
                        mPaths.add(mPath);
                        mImgAdapter.notifyDataSetChanged();

                    }

                    default:
                        break;
                }
                break;
            case Activity.RESULT_CANCELED:
                // A cancelled capture leaves no photo to track, so the pending path is dropped.
                mPath = "";
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mPath", mPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the pending capture path so a camera result arriving after recreation still
        // appends the right file.
        mPath = savedInstanceState.getString("mPath");
    }

    /**
     * Adapter over the outer activity's lists; item ids are simply positions.
     */
    class ImgAdapter extends BaseAdapter {
        private Context mContext;
        public ImgAdapter(Context c) {
            mContext = c;
        }

        @Override
        public int getCount() {
            return mPaths.size();
        }

        @Override
        public Object getItem(int i) {
            return mPaths.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates only when no recycled view is offered; otherwise the ViewHolder stored in
            // the tag avoids repeated findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.mp_bill_gv_item, null);
                holder = new ViewHolder();
                holder.iv = (ImageView) convertView.findViewById(R.id.img);
                holder.ivSelect = (ImageView) convertView.findViewById(R.id.imgSelect);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String path = mPaths.get(position);
            Glide.with(mContext).load("file://"+path).into(holder.iv);

            // Both branches are needed because a recycled view may still carry the previous item's
            // marker state; INVISIBLE keeps the marker's layout space.
            if (mPathSelect.contains(path)){
                holder.ivSelect.setVisibility(View.VISIBLE);
            }else{
                holder.ivSelect.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    }
    private static class ViewHolder {
        private ImageView iv;
        private ImageView ivSelect;
    }
}
