/*
 * Shows a list of insured entries to pick from and can take a photo with the system camera.
 * Choosing any row closes the screen. The capture button picks a new random jpg path under
 * DEFAULT_BILL_DIR, and startSystemCam gives the camera a FileProvider URI for it. mPath is kept
 * in the saved instance state, so the path survives if the activity is recreated while the camera
 * is open. A successful capture appends the path to mPaths, and a cancel clears mPath.
 */
package com.landevio.mppolicybay.ui.claims;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.landevio.mppolicybay.R;
import com.landevio.mppolicybay.base.BaseActivity;
import com.landevio.mppolicybay.base.IPresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MPInsuredSelActivity extends BaseActivity implements View.OnClickListener {

    private static final String DEFAULT_BILL_DIR
        = Environment.getExternalStorageDirectory() + "/Landevio/APP/PolicyBay/bill/";
    /**
     * Request code that onActivityResult matches to tell camera results apart from others.
     */
    private static final int REQUESTCODE_SYSTEMCAMERA_BACK = 0x100;
    private String mPath;
    private ListView mListView;

    private MPListAdapter mAdapter;
    /**
     * Paths of photos the camera reported as taken, in capture order.
     */
    private ArrayList<String> mPaths = new ArrayList<>();

    @Override
    protected int getLayoutResID() {
        return R.layout.mp_policy_insured_sel_activity;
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

        // Two plain objects give the adapter two rows; the rows bind no data, so only the count
        // matters.
        List l = new ArrayList();
        l.add(new Object());
        l.add(new Object());

        mListView = (ListView) findViewById(R.id.listViewInsuredSel);
        mAdapter = new MPListAdapter(this, l);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any row closes the screen; position and id are not read.
                finish();
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btn_cam_capture).setOnClickListener(this);
    }

    private void startSystemCam() {
        Intent it2 = new Intent("android.media.action.IMAGE_CAPTURE");
        File file = new File(mPath);
        // Creates the bill directory before the path goes to the camera, which needs it to write
        // the file; the mkdirs result is not checked.
        if (!file.getParentFile().exists())
            file.getParentFile().mkdirs();

        // This only checks the permission and does not request it, so without a grant the user
        // sees a toast and no camera opens.
        if (!checkCameraPermission()) {
            showToast("获取相机权限失败", Toast.LENGTH_SHORT);
            return;
        }
        // The authority must equal the package name plus ".fileprovider" of a declared provider
        // that exposes this directory, or getUriForFile throws IllegalArgumentException.
        it2.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file));
        startActivityForResult(it2, REQUESTCODE_SYSTEMCAMERA_BACK);
    }

    /**
     * 是否为Android 6.0及以上版本
     */
    @Override
    protected boolean isMarshmallow() {
        // Runtime permissions exist only from API 23, so older versions skip the check.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 判断权限
     */
    @Override
    protected boolean checkCameraPermission() {
        if (!isMarshmallow()) {
            return true;
        }

        if (checkSelfPermission(Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            return false;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnBack:
                finish();
                break;
            case R.id.btn_cam_capture:
                // A fresh name for each capture keeps an earlier photo from being overwritten.
                mPath= DEFAULT_BILL_DIR+UUID.randomUUID()+".jpg";
                startSystemCam();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera activity can cause this one to be destroyed; saving mPath lets
        // onActivityResult still add the right file after recreation.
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

        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case REQUESTCODE_SYSTEMCAMERA_BACK:
                        mPaths.add(mPath);
                        break;
                    default:
                        break;
                }
                break;
            case RESULT_CANCELED:
                // A cancelled capture clears the pending path so it is not reused.
                mPath = "";
                break;
            default:
                break;
        }
    }

    public class MPListAdapter extends BaseAdapter{
        private List list;
        private Context context;

        public MPListAdapter(Context context, List list) {
            super();
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Gives null for each position, so callers cannot read row data through the adapter.
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder hh;
            if (convertView == null) {
                hh = new ViewHolder();

                // Inflated without a parent, which the SuppressLint annotation covers; on later
                // calls the view is reused through its tag.
                convertView = LayoutInflater.from(context).inflate(R.layout.mp_policy_insured_sel_listitem, null);

                convertView.setTag(hh);
            } else {
                hh = (ViewHolder) convertView.getTag();
            }

            return convertView;
        }
    }

    /**
     * Stored by getView as each row's tag.
     */
    public static class ViewHolder {
        public EditText editValue;
        public TextView spinKey;
    }
}
