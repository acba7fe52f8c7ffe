/*
 * Shows the result of person verification: name, ID number and sex, plus a face image. When the
 * launching Intent carries an idinfo JSON string, the three fields come from parsing it, and the
 * image is loaded through Glide from the liveinfo extra. Otherwise the fields are read from the
 * local user detail row found by the username saved in preferences. The screen also links to a
 * verification status page and a bank card page, and its back button finishes the activity.
 */
package com.landevio.mppolicybay.personverify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.landevio.mppolicybay.R;
import com.landevio.mppolicybay.db.MPProvider;
import com.landevio.mppolicybay.db.MPUserDetail;
import com.landevio.mppolicybay.ui.regist.MPBankCardCompleActivity;
import com.landevio.mppolicybay.util.MPPolicyUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MPPolicyPersonVerifyResultActivity extends Activity {

    private ImageView mIvFace;
    private TextView tvResName;
    private TextView tvResIdCard;
    private TextView tvResSex;
    private String mUserName; // OCR返回的结果
    private String mIdCardNum;
    private String mUserSex;
    private String mIdCardResult;
    private String mLiveInfo;   // 活体检测返回的图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake while this activity is in front.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature has to run before setContentView; Android throws if it is called
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消标题栏
        setContentView(R.layout.mp_policy_personverify_result_activity);
        initView();
    }

    private void initView(){

        tvResName = (TextView) findViewById(R.id.tvUserName);
        tvResIdCard = (TextView) findViewById(R.id.tvUserId);
        tvResSex = (TextView) findViewById(R.id.tvUserSex);

        Intent intent = getIntent();
        // 识别的结果信息
        mIdCardResult = intent.getStringExtra("idinfo");
        // 活体检测最后的结果返回
        mLiveInfo = intent.getStringExtra("liveinfo");

        // An empty or missing idinfo extra selects the local database branch. Any non-empty string
        // takes this branch, even one that fails to parse; in that case the fields stay null and
        // the TextViews show empty text.
        if (!TextUtils.isEmpty(mIdCardResult)){
            parseIdCardOcrResult(mIdCardResult);
            // The face view is looked up only on this branch, so mIvFace stays null on the local
            // path.
            mIvFace = (ImageView) findViewById(R.id.ivUserFace);
            // Glide loads whatever liveinfo holds into the face view. When the extra is absent,
            // the view is left as it is.
            if ( mLiveInfo!= null){
                Glide.with(this).load(mLiveInfo).into(mIvFace);
            }
            tvResName.setText(mUserName);
            tvResIdCard.setText(mIdCardNum);
            tvResSex.setText(mUserSex);
        } else {
            // 查询本地数据
            String phoneNum = MPPolicyUtil.readSPBState(this, "username");
            MPUserDetail mUser = MPProvider.queryUserDetailByUserName(this, phoneNum);
            tvResName.setText(mUser.realName);
            tvResIdCard.setText(mUser.idcardNum);
            tvResSex.setText(mUser.sex);
        }

        // 查看验证状态
        TextView tvVerify = (TextView) findViewById(R.id.tvQueryVerify);
        tvVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MPPolicyPersonVerifyResultActivity.this, MPPolicyVerifyDetailActivity.class);
                startActivity(intent);
            }
        });

        // 进入银行卡完善界面
        RelativeLayout layoutBank = (RelativeLayout) findViewById(R.id.layoutBankEnter);
        layoutBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MPPolicyPersonVerifyResultActivity.this, MPBankCardCompleActivity.class);
                intent.putExtra("canselect", false);
                startActivity(intent);
            }
        });

        Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Parses OCR JSON shaped as idcard_info.front_info with name, gender and id_number keys. It
     * stores all three in fields and returns only name and idCardNum in the map. A missing key
     * becomes "". For example, front_info {"name":"A","id_number":"1"} gives mUserSex "" and the
     * map {name=A, idCardNum=1}. A missing idcard_info or front_info object throws a
     * JSONException; the exception is printed and the fields keep their earlier values.
     */
    private HashMap<String, String> parseIdCardOcrResult( String jsonIdCardOCRResult){
        HashMap<String,String> verify = new HashMap<>();
        verify.clear();

        // OCR结果
        JSONObject obj;
        // Empty input skips parsing and returns an empty map.
        if(!TextUtils.isEmpty(jsonIdCardOCRResult)) {
            try {
                obj = new JSONObject(jsonIdCardOCRResult);
                JSONObject ustatic = obj.getJSONObject("idcard_info");
                JSONObject frontInfo = ustatic.getJSONObject("front_info");
                mUserName = frontInfo.has("name") ? frontInfo.getString("name") : "";
                mUserSex = frontInfo.has("gender") ? frontInfo.getString("gender") : "";
                mIdCardNum = frontInfo.has("id_number") ? frontInfo.getString("id_number") : "";

                // Sex is set on the field but is not put into the map.
                verify.put("name", mUserName);
                verify.put("idCardNum", mIdCardNum);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return verify;
    }

}
