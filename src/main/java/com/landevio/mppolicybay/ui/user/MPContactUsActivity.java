/*
 * Shows contact details for one of five offices, chosen from a row of buttons. Three parallel
 * arrays hold the name, address and phone for each office. onClick maps each button to one index
 * from 0 to 4, writes the three entries into the text views, gives the pressed background to that
 * button and resets the other four. The back button has its own listener that closes the activity.
 * On creation only the background of the Wuhan button is set to pressed, and the text views show
 * what the layout provides until a button is tapped.
 */
package com.landevio.mppolicybay.ui.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.landevio.mppolicybay.R;

public class MPContactUsActivity extends Activity implements View.OnClickListener{

    private final static int INDEX = 0x00000100;

    private Button mBtnBack;
    private Button mBtnBeijing;
    private Button mBtnDongguan;
    private Button mBtnWuhan;
    private Button mBtnNanjing;
    private Button mBtnGuangzhou;
    private TextView mTvCompanyName;
    private TextView mTvCompanyAddress;
    private TextView mTvCompanyPhone;

    /**
     * Index i of mCompanyName, mCompanyAddress and mCompanyPhone describes the same office, so all
     * three arrays must keep the same length and the same order as the cases in onClick.
     */
    private String[] mCompanyName = {"示例公司甲", "示例公司乙", "示例公司丙", "示例公司丁", "示例公司戊"};

    private String[] mCompanyAddress = {"示例地址甲", "示例地址乙", "示例地址丙", "示例地址丁", "示例地址戊"};

    private String[] mCompanyPhone = {"000-00000001", "000-00000002", "000-00000003", "000-00000004", "000-00000005"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar is removed before the layout is inflated, as the window feature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mp_contact_us_activity);
        mBtnBack = (Button) findViewById(R.id.btn_back);
        mBtnBeijing = (Button) findViewById(R.id.btn_beijing);
        mBtnDongguan = (Button) findViewById(R.id.btn_dongguan);
        mBtnWuhan = (Button) findViewById(R.id.btn_wuhan);
        mBtnNanjing = (Button) findViewById(R.id.btn_nanjing);
        mBtnGuangzhou = (Button) findViewById(R.id.btn_guangzhou);

        // Only the five office buttons use this activity as their listener; the back button gets a
        // separate one below.
        mBtnBeijing.setOnClickListener(this);
        mBtnDongguan.setOnClickListener(this);
        mBtnWuhan.setOnClickListener(this);
        mBtnNanjing.setOnClickListener(this);
        mBtnGuangzhou.setOnClickListener(this);


        mTvCompanyName = (TextView) findViewById(R.id.tv_company_name);
        mTvCompanyAddress = (TextView) findViewById(R.id.tv_company_address);
        mTvCompanyPhone = (TextView) findViewById(R.id.tv_company_phone);

        // 初始化
        mBtnWuhan.setBackgroundResource(R.drawable.mp_btn_bg_press);

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Each case picks one index and sets all five backgrounds, so exactly one button shows the
     * pressed drawable after any tap. For example, tapping btn_nanjing shows entry 3 of each array
     * and highlights only that button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Adding an office needs a new entry in all three arrays, a new case, and a
            // normal-background reset for the new button in every other case.
            case R.id.btn_beijing:
                mTvCompanyName.setText(mCompanyName[0]);
                mTvCompanyAddress.setText(mCompanyAddress[0]);
                mTvCompanyPhone.setText(mCompanyPhone[0]);
                mBtnBeijing.setBackgroundResource(R.drawable.mp_btn_bg_press);
                mBtnDongguan.setBackgroundResource(R.drawable.mp_btn_bg_normal);
                mBtnWuhan.setBackgroundResource(R.drawable.mp_btn_bg_normal);
                mBtnNanjing.setBackgroundResource(R.drawable.mp_btn_bg_normal);
                mBtnGuangzhou.setBackgroundResource(R.drawable.mp_btn_bg_normal);
                break;
            case R.id.btn_dongguan:
                mTvCompanyName.setText(mCompanyName[1]);
                mTvCompanyAddress.setText(mCompanyAddress[1]);
                mTvCompanyPhone.setText(mCompanyPhone[1]);
                mBtnBeijing.setBackgroundResource(R.drawable.mp_btn_bg_normal);
                mBtnDongguan.setBackgroundResource(R.drawable.mp_btn_bg_press);
                mBtnWuhan.setBackgroundResource(R.drawable.mp_btn_bg_normal);
                mBtnNanjing.setBackgroundResource(R.drawable.mp_btn_bg_normal);
                mBtnGuangzhou.setBackgroundResource(R.drawable.mp_btn_bg_normal);
                break;
            case R.id.btn_wuhan:
                mTvCompanyName.setText(mCompanyName[2]);
                mTvCompanyAddress.setText(mCompanyAddress[2]);
                mTvCompanyPhone.setText(mCompanyPhone[2]);
                mBtnBeijing.setBackgroundResource(R.drawable.mp_btn_bg_normal);
                mBtnDongguan.setBackgroundResource(R.drawable.mp_btn_bg_normal);
                mBtnWuhan.setBackgroundResource(R.drawable.mp_btn_bg_press);
                mBtnNanjing.setBackgroundResource(R.drawable.mp_btn_bg_normal);
                mBtnGuangzhou.setBackgroundResource(R.drawable.mp_btn_bg_normal);
                break;
            case R.id.btn_nanjing:
                mTvCompanyName.setText(mCompanyName[3]);
                mTvCompanyAddress.setText(mCompanyAddress[3]);
                mTvCompanyPhone.setText(mCompanyPhone[3]);
                mBtnBeijing.setBackgroundResource(R.drawable.mp_btn_bg_normal);
                mBtnDongguan.setBackgroundResource(R.drawable.mp_btn_bg_normal);
                mBtnWuhan.setBackgroundResource(R.drawable.mp_btn_bg_normal);
                mBtnNanjing.setBackgroundResource(R.drawable.mp_btn_bg_press);
                mBtnGuangzhou.setBackgroundResource(R.drawable.mp_btn_bg_normal);
                break;
            case R.id.btn_guangzhou:
                mTvCompanyName.setText(mCompanyName[4]);
                mTvCompanyAddress.setText(mCompanyAddress[4]);
                mTvCompanyPhone.setText(mCompanyPhone[4]);
                mBtnBeijing.setBackgroundResource(R.drawable.mp_btn_bg_normal);
                mBtnDongguan.setBackgroundResource(R.drawable.mp_btn_bg_normal);
                mBtnWuhan.setBackgroundResource(R.drawable.mp_btn_bg_normal);
                mBtnNanjing.setBackgroundResource(R.drawable.mp_btn_bg_normal);
                mBtnGuangzhou.setBackgroundResource(R.drawable.mp_btn_bg_press);
                break;
            // Other view ids are ignored; the back button never reaches this method because it has
            // its own listener.
            default:break;
        }
    }
}
