/*
 * Shows a static about screen with no title bar: the back button closes the activity, and tapping
 * the version-update row only shows a toast saying the app is up to date, without performing any
 * check.
 */
package com.landevio.mppolicybay.ui.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.landevio.mppolicybay.R;

public class MPAboutUsActivity extends Activity {

    private Button mBtnBack;
    private RelativeLayout mRlVersionUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, or the window feature
        // cannot be applied.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mp_about_us_activity);
        mBtnBack = (Button) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRlVersionUpdate = (RelativeLayout) findViewById(R.id.rl_version_update);
        mRlVersionUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(MPAboutUsActivity.this, "已更新到最新版本！", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
