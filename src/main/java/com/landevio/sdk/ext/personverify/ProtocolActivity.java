/*
 * Shows one of two fixed agreement texts on a screen with no title bar, choosing the text and
 * heading from the launching Intent's "flag" string extra. Layout and view ids are looked up by
 * name at runtime through MPUtils, using the application's package name, and the back button
 * simply closes the screen.
 */
package com.landevio.sdk.ext.personverify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.landevio.sdk.mpbasecore.util.MPUtils;

public class ProtocolActivity extends Activity {

    private Button mBtnBack;
    private TextView mTvProtocol;
    private String mPackageName;
    private TextView tvTitle;

    private static final String BANKVERIFY="银行卡实名验证服务协议\n" +
            "1、本产品的银行卡实名验证服务由本公司委托第三方提供，" +
            "用于验证银行卡信息在发卡银行的匹配性。如果您输入的银行卡信息和您输入的个人信息一致，则实名验证通过；" +
            "如果不一致，则实名验证不通过。\n" +
            "2、您确认，在使用银行卡实名验证服务之前，您已充分阅读、理解并完全接受本协议的全部内容。\n" +
            "3、您确认，您同意并申请使用银行卡实名验证服务，您具有完全民事权利和民事行为能力，能够独立承担民事责任。\n" +
            "4、您确认，您提交的身份信息为本人身份信息，并对此承担全部民事责任。\n";

    private static final String RISKVERIFY="微风策服务协议\n" +
            "1、本产品的微风策部分服务由本公司委托第三方提供，用于验证借款人身份信息核查及信用信息核查。帮助甄别借款人是否曾经出现过不良信用记录，帮助机构筛选出优质目标人群。\n" +
            "2、您确认，在使用微风策服务之前，您已充分阅读、理解并完全接受本协议的全部内容。\n" +
            "3、您确认，您同意并申请使用微风策服务，您具有完全民事权利和民事行为能力，能够独立承担民事责任。\n" +
            "4、您确认，您提交的身份信息为本人身份信息，并对此承担全部民事责任。\n";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPackageName = getApplicationContext().getPackageName();
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The layout is found by its resource name and type, not by a compiled R constant.
        setContentView(MPUtils.getIdByName(mPackageName, "layout", "mp_protocol"));

        mPackageName = getApplicationContext().getPackageName();

        mBtnBack = (Button) findViewById(MPUtils.getIdByName(mPackageName, "id", "btnBack"));
        mTvProtocol = (TextView) findViewById(MPUtils.getIdByName(mPackageName, "id", "tvProtocolDesc"));

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvTitle = (TextView) findViewById(MPUtils.getIdByName(mPackageName, "id", "tvTitle"));

        Intent intent = getIntent();
        String flag = intent.getStringExtra("flag");

        // A missing "flag" extra leaves flag null, so equals throws. Any value other than "bank"
        // or "risk" keeps whatever text and title the layout already has.
        if(flag.equals("bank")){
            mTvProtocol.setText(BANKVERIFY);
            tvTitle.setText("银行卡验证服务协议");
        }else if(flag.equals("risk")){
            mTvProtocol.setText(RISKVERIFY);
            tvTitle.setText("微风策服务协议");
        }

    }
}
