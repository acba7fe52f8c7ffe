/*
 * Base of the app's activities, built around presenters that it takes once from getPresenters and
 * keeps for the life of the activity. Presenters hear onStart and onResume after the platform
 * callback has run, and onPause, onStop and onDestroy before it, so they start after the activity
 * and stop before it. It also keeps one reusable toast and helpers for the camera and storage
 * runtime permissions, which only apply from API 23.
 */
package com.landevio.mppolicybay.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

/**
 * 所有页面的基类。
 * <p>
 * onCreate 的顺序: parseArgumentsFromIntent -> setContentView(getLayoutResID) -> onInitPresenters
 * -> initView, 所以 initView 能用到从 intent 读出的参数和 presenter 在 init 里准备好的数据。
 * 生命周期 onStart/onResume/onPause/onStop/onDestroy 转给 getPresenters 返回的每个 presenter。
 */
public abstract class BaseActivity extends Activity {

    /**
     * Request code that the permission result comes back with.
     */
    private static final int PERMISSION_REQUEST = 0x100;

    /**
     * Read once in onCreate, so a later change in what getPresenters returns is not seen; null
     * turns all forwarding off.
     */
    private IPresenter[] mPresenters;
    /**
     * One toast per activity, reused so that a new message replaces the one on screen instead of
     * queueing another.
     */
    private Toast mToast;

    /** 布局资源 */
    protected abstract int getLayoutResID();

    /** 子presenter集合, 可以为null */
    protected abstract IPresenter[] getPresenters();

    /**
     * Runs after getPresenters has been stored and before initView.
     */
    protected abstract void onInitPresenters();

    protected abstract void initView();

    /** 读取启动参数, 在布局和presenter之前调用 */
    protected void parseArgumentsFromIntent(Intent argIntent) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the platform rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        parseArgumentsFromIntent(getIntent());
        setContentView(getLayoutResID());
        mPresenters = getPresenters();
        onInitPresenters();
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mPresenters != null) {
            for (IPresenter presenter : mPresenters) {
                presenter.onStart();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPresenters != null) {
            for (IPresenter presenter : mPresenters) {
                presenter.onResume();
            }
        }
    }

    @Override
    protected void onPause() {
        if (mPresenters != null) {
            for (IPresenter presenter : mPresenters) {
                presenter.onPause();
            }
        }
        // Presenters pause before the activity itself, the mirror of onResume, where they resume
        // after it.
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (mPresenters != null) {
            for (IPresenter presenter : mPresenters) {
                presenter.onStop();
            }
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mPresenters != null) {
            for (IPresenter presenter : mPresenters) {
                presenter.onDestroy();
            }
        }
        super.onDestroy();
    }

    protected void showToast(String msg, int duration) {
        if (mToast == null) {
            mToast = Toast.makeText(this, msg, duration);
        } else {
            mToast.setText(msg);
            mToast.setDuration(duration);
        }
        mToast.show();
    }

    /** 不带参数跳转 */
    protected void goToActivity(Context ctx, Class<?> target) {
        ctx.startActivity(new Intent(ctx, target));
    }

    protected String getStringById(int resId) {
        return getResources().getString(resId);
    }

    /**
     * The getColor overload that takes a theme needs API 23 or later.
     */
    protected int getColocrById(int resId) {
        return getResources().getColor(resId, getTheme());
    }

    /** Android 6.0 以上动态申请相机和存储权限 */
    protected void requesPerssion() {
        // Asks only when at least one of the two permissions is missing, and then asks for both;
        // below API 23 permissions are granted at install, so nothing is requested.
        if (isMarshmallow() && (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST);
        }
    }

    protected boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    protected boolean checkCameraPermission() {
        // Before API 23 the camera permission is granted at install time, so the answer is true.
        return !isMarshmallow() || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }
}
