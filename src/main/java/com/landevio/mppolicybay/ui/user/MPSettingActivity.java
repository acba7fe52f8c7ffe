/*
 * Settings screen whose back button closes it and whose rows open the IP/port, contact-us and
 * about-us screens. The IP/port row is set visible only by a three-tap gesture on the title bar,
 * which the handler tracks with the time and clickCounts fields shared across taps.
 */
package com.landevio.mppolicybay.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.landevio.mppolicybay.R;

public class MPSettingActivity extends Activity {
    private Button mBtnBack;
    private RelativeLayout mRlSettingipport;
    private RelativeLayout mRlSettingTitleBar;
    private RelativeLayout mRlSettingContactUs;
    private RelativeLayout mRlSettingAboutUs;
    /**
     * Start time in milliseconds of the current run of title-bar taps; 0 means no tap has been
     * seen yet, and clickCounts holds how many taps that run has counted.
     */
    private long time = 0;
    private int clickCounts = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mp_setting_activity);
        mBtnBack=(Button)findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MPSettingActivity.this.finish();
            }
        });
        mRlSettingipport=(RelativeLayout)findViewById(R.id.rl_setting_ipport);
        mRlSettingipport.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MPSettingActivity.this, MPIPPortSetting.class) ;
                startActivity(intent);
            }
        });
        mRlSettingTitleBar=(RelativeLayout)findViewById(R.id.rl_setting_toolbar);
        mRlSettingTitleBar.setOnClickListener(new OnClickListener() {
            //自己定义点击事件，连续单击3次，系统设置参数页面出现
            @Override
            public void onClick(View v) {
                // The 500 ms window is measured from the first tap of a run, not from the previous
                // tap, because time is only reset when a tap falls outside it. Example: taps at 0,
                // 300 and 450 ms give counts 1, 2, 3 and show the row; taps at 0, 300 and 600 ms
                // restart the run at 600 with count 1.
                if (time == 0){
                    time = System.currentTimeMillis();
                    clickCounts = 1;
                }else {
                    if (System.currentTimeMillis() -time < 500){
                        clickCounts++;
                        // Only the exact third tap shows the row; a fourth or later tap inside the
                        // window raises the count without doing anything.
                        if (clickCounts == 3){
                            mRlSettingipport.setVisibility(View.VISIBLE);
                        }
                    }else {
                        time = System.currentTimeMillis();
                        clickCounts = 1;
                    }
                }
            }
        });
        // 联系我们，关于我们
        mRlSettingContactUs = (RelativeLayout) findViewById(R.id.rl_setting_contact_us);
        mRlSettingAboutUs = (RelativeLayout) findViewById(R.id.rl_setting_about_us);
        mRlSettingContactUs.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MPSettingActivity.this, MPContactUsActivity.class);
                startActivity(intent);
            }
        });
        mRlSettingAboutUs.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MPSettingActivity.this, MPAboutUsActivity.class);
                startActivity(intent);
            }
        });
    }
}
