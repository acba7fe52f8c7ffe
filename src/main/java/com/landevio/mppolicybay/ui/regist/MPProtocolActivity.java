/*
 * Shows one of three fixed service-agreement texts on a plain screen, picked by the "flag" string
 * extra of the starting intent: "bank", "risk" or "policy". The layout and view ids are looked up
 * by name through MPUtils against the application's package name, not through generated R
 * constants. Any other or missing flag leaves the body and title as the layout defines them. The
 * back button only finishes the activity.
 */
package com.landevio.mppolicybay.ui.regist;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.landevio.sdk.mpbasecore.util.MPUtils;

/*
 * 注册协议界面
 */
public class MPProtocolActivity extends Activity{

    private Button mBtnBack;
    private TextView mTvProtocol;
    private TextView tvTitle;

    private String mPackageName;

    private static final String POLICY_PROTOCOL = "理赔申请报销服务协议\n" +
            "1、本产品的部分服务由本公司委托第三方提供，用于身份信息核查及信用信息核查。帮助保险公司和保险理赔人员快速准确实现理赔报销。\n" +
            "2、您确认，在使用理赔申请报销服务之前，您已充分阅读、理解并完全接受本协议的全部内容。\n" +
            "3、您确认，您同意并申请使用理赔申请报销服务，您具有完全民事权利和民事行为能力，能够独立承担民事责任。\n" +
            "4、您确认，您提交的身份信息为本人身份信息，并对此承担全部民事责任。\n";

    private static final String RISKVERIFY = "微风策服务协议\n" +
            "1、本产品的微风策部分服务由本公司委托第三方提供，用于验证借款人身份信息核查及信用信息核查。帮助甄别借款人是否曾经出现过不良信用记录，帮助机构筛选出优质目标人群。\n" +
            "2、您确认，在使用微风策服务之前，您已充分阅读、理解并完全接受本协议的全部内容。\n" +
            "3、您确认，您同意并申请使用微风策服务，您具有完全民事权利和民事行为能力，能够独立承担民事责任。\n" +
            "4、您确认，您提交的身份信息为本人身份信息，并对此承担全部民事责任。\n";

    private static final String BANKVERIFY = "银行卡实名验证服务协议\n" +
            "1、本产品的银行卡实名验证服务由本公司委托第三方提供，用于验证银行卡信息在发卡银行的匹配性。如果您输入的银行卡信息和您输入的个人信息一致，则实名验证通过；如果不一致，则实名验证不通过。\n" +
            "2、您确认，在使用银行卡实名验证服务之前，您已充分阅读、理解并完全接受本协议的全部内容。\n" +
            "3、您确认，您同意并申请使用银行卡实名验证服务，您具有完全民事权利和民事行为能力，能够独立承担民事责任。\n" +
            "4、您确认，您提交的身份信息为本人身份信息，并对此承担全部民事责任。\n";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPackageName = getApplicationContext().getPackageName();
        // The no-title feature has to be requested before setContentView; Android throws if it is
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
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
        // The extra may be absent and so null; calling equals on the literal keeps each comparison
        // false instead of throwing.
        String flag = getIntent().getStringExtra("flag");
        // Each branch sets the body text and a matching title, so the two always come from the
        // same agreement.
        if("bank".equals(flag)){
            mTvProtocol.setText(BANKVERIFY);
            tvTitle.setText("银行卡验证服务协议");
        }else if("risk".equals(flag)){
            mTvProtocol.setText(RISKVERIFY);
            tvTitle.setText("微风策服务协议");
        }else if("policy".equals(flag)){
            mTvProtocol.setText(POLICY_PROTOCOL);
            tvTitle.setText("理赔申请报销服务协议");
        }
    }
}
