/*
 * Shows a bank card screen filled from a recognition result passed in the starting intent, lets
 * the user correct the bank name and card number and confirm a phone number, then hands the card
 * to MPBankcardPresenter. parseArgumentsFromIntent stores the image path and card fields, and
 * initView copies them into the widgets. On save, a debug-network flag picks the path: either the
 * card is uploaded and the screen waits for onUploadSuccess, or it is recorded locally and the
 * screen closes at once, both returning RESULT_OK (-1). A nested background task and parseResult
 * can also run recognition on the photo and fill the fields from the JSON reply.
 */
package com.landevio.mppolicybay.ui.regist;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.landevio.mppolicybay.R;
import com.landevio.mppolicybay.base.BaseActivity;
import com.landevio.mppolicybay.base.IPresenter;
import com.landevio.mppolicybay.model.MPBankCardInfo;
import com.landevio.mppolicybay.personverify.MPRVSPUtil;
import com.landevio.mppolicybay.util.MPCommon;
import com.landevio.mppolicybay.util.MPPolicyUtil;
import com.landevio.sdk.mpbasecore.util.MPLog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MPBankCardOcrActivity extends BaseActivity implements View.OnClickListener, MPBankcardContract.View {

    private EditText mTvBankName;
    private EditText mTvCardNum;
    private CheckBox mCbProtocol;
    private EditText mEtPhone;
    /**
     * Path of the card photo from the intent; a null or empty value makes initView show an error
     * toast instead of filling the fields.
     */
    private String mImgPath;
    private ImageView mImg_bank_card;
    private JSONObject mJSONObject;
    private String mBankCardInfo;
    private String mBankCardNum;
    private String mBankCardName;
    /**
     * Holds only the current photo path, cleared and refilled on each parse; it is the image list
     * the recognition task sends.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    private MPBankcardPresenter mMPBankcardPresenter;

    public MPBankCardOcrActivity() {
        // The presenter gets the activity as its Context; its init, run from onInitPresenters,
        // binds this view and loads the logged-in user's record.
        this.mMPBankcardPresenter = new MPBankcardPresenter(this);
    }

    @Override
    protected void parseArgumentsFromIntent(Intent argIntent) {
        // Clearing first keeps the list at one entry even if arguments are parsed more than once.
        if(this.imagePaths.size() > 0) {
            this.imagePaths.clear();
        }

        this.mImgPath = argIntent.getStringExtra("imgPath");
        this.imagePaths.add(this.mImgPath);
        this.mBankCardInfo = argIntent.getStringExtra("cardInfo");

        // cardInfo is expected to be a JSON object with string members "cardnum" and "bankname";
        // on a JSONException the card fields stay null and the text boxes are left empty.
        try {
            this.mJSONObject = new JSONObject(this.mBankCardInfo);
            this.mBankCardNum = (String)this.mJSONObject.get("cardnum");
            this.mBankCardName = (String)this.mJSONObject.get("bankname");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected int getLayoutResID() {
        return R.layout.mp_polocy_bank_card_ocr_activity;
    }

    @Override
    protected IPresenter[] getPresenters() {
        return new IPresenter[]{this.mMPBankcardPresenter};
    }

    @Override
    protected void onInitPresenters() {
        this.mMPBankcardPresenter.init(this);
    }

    @Override
    protected void initView() {
        this.findViewById(R.id.btn_back1).setOnClickListener(this);
        TextView tv_title1 = (TextView)this.findViewById(R.id.tv_title1);
        tv_title1.setText(this.getStringById(R.string.mp_bank_card_ocr_title_text));
        this.findViewById(R.id.btn_save).setOnClickListener(this);
        this.findViewById(R.id.tvProtocol).setOnClickListener(this);
        this.mTvBankName = (EditText)this.findViewById(R.id.tvBankName);
        this.mTvCardNum = (EditText)this.findViewById(R.id.tvCardNum);
        this.mEtPhone = (EditText)this.findViewById(R.id.etPhone);
        // The phone box is prefilled with the stored login name, or starts blank if none is
        // stored.
        String bindnum = "";
        String username = MPPolicyUtil.readSPBState(this.getApplicationContext(), "username");
        if(!TextUtils.isEmpty(username)){
            bindnum = username;
        }
        this.mEtPhone.setText(bindnum);
        this.mCbProtocol = (CheckBox)this.findViewById(R.id.cbProtocol);
        this.mImg_bank_card = (ImageView)this.findViewById(R.id.img_bank_card);
        if(TextUtils.isEmpty(this.mImgPath)) {
            this.showToast("抱歉,图片加载失败", 1);
        } else {
            this.mImg_bank_card.setImageBitmap(MPPolicyUtil.creatBitmapFromFilePath(mImgPath));
            this.mTvBankName.setText(this.mBankCardName);
            this.mTvCardNum.setText(this.mBankCardNum);
        }

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_back1:
                this.finish();
                break;
            case R.id.btn_save:
                String bindNum = this.mEtPhone.getText().toString().trim();
                String bankname = this.mTvBankName.getText().toString().trim();
                String banknum = this.mTvCardNum.getText().toString().trim();
                // The bind phone is saved before any validation, so it is stored even when the
                // checks below reject the input.
                MPPolicyUtil.saveSPBState(this.getApplicationContext(), "bindphone", bindNum);
                // Checks run in order: protocol box ticked, bank name non-empty, then card number
                // at least 10 characters.
                if(!this.mCbProtocol.isChecked()) {
                    this.showToast("请先勾选银行卡验证服务协议", 1);
                } else if(TextUtils.isEmpty(bankname)) {
                    this.showToast("请输入银行名称", 1);
                } else if(!TextUtils.isEmpty(banknum) && banknum.length() >= 10) {
                    // With the debug-network flag the card is uploaded and the screen stays open
                    // until the presenter calls onUploadSuccess or onFail.
                    if(MPCommon.DEBUG_NET) {
                        MPBankCardInfo bankCardInfo = new MPBankCardInfo();
                        bankCardInfo.cardNum = banknum.replaceAll(" ", "");
                        bankCardInfo.bankName = bankname;
                        bankCardInfo.imagePath = mImgPath;
                        this.mMPBankcardPresenter.doUploadBankCardInfo(bankCardInfo);
                    } else {
                        // Otherwise the card is only written to the local store as type "5", and
                        // the screen closes immediately with RESULT_OK (-1) and the starting
                        // intent.
                        this.mMPBankcardPresenter.addImage("5", this.mImgPath, bankname, banknum.replaceAll(" ", ""), bindNum);
                        Intent ret = this.getIntent();
                        this.setResult(-1, ret);
                        this.finish();
                    }
                } else {
                    this.showToast("请输入银行卡号", 1);
                }
                break;
            case R.id.tvProtocol:
                // Last case, so no break is needed.
                Intent intent = new Intent(this, MPProtocolActivity.class);
                intent.putExtra("flag", "bank");
                this.startActivity(intent);
        }

    }

    /**
     * Runs recognition on imagePaths off the main thread behind a non-cancelable progress dialog,
     * then fills the two text boxes from the parsed reply.
     */
    class BankCardOCRTask extends AsyncTask<Void, android.R.integer, String> {
        private ProgressDialog mDialog;

        BankCardOCRTask() {
        }

        @Override
        protected String doInBackground(Void... params) {
            // Request kind 8 with the single-entry path list; all remaining arguments are null or
            // false.
            return MPRVSPUtil.execute(8, MPBankCardOcrActivity.this.imagePaths, null, null, null, null, null, false);
        }

        @Override
        protected void onPreExecute() {
            this.mDialog = new ProgressDialog(MPBankCardOcrActivity.this, 0);
            this.mDialog.setTitle("正在识别...");
            this.mDialog.setCancelable(false);
            this.mDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            this.mDialog.dismiss();
            // An empty or null reply is reported as a network error instead of being parsed.
            if(TextUtils.isEmpty(result)) {
                MPBankCardOcrActivity.this.showToast("网络连接异常", 1);
            } else {
                MPBankCardInfo cardInfo = MPBankCardOcrActivity.this.parseResult(result);
                // Only code "00000" fills the fields; any other code, including "9999" for an
                // empty result list, is shown in the failure toast.
                if(!"00000".equals(cardInfo.ocrCode)) {
                    MPBankCardOcrActivity.this.showToast("识别失败,错误码:" + cardInfo.ocrCode, 1);
                } else {
                    MPBankCardOcrActivity.this.mTvBankName.setText(cardInfo.bankName);
                    MPBankCardOcrActivity.this.mTvCardNum.setText(cardInfo.cardNum);
                }

            }
        }
    }

    /**
     * Reads a reply shaped {"mpRecognition":{"resCd",
     * "ocrInfoList":{"ocrInfo":{"ocrResult":[...]}}}}; bankName and cardNum come from the
     * "ucBankName" and "ucCardNum" keys of the result entries.
     */
    private MPBankCardInfo parseResult(String argResult) {
        MPBankCardInfo res = new MPBankCardInfo();

        try {
            JSONObject mpRecognition = (new JSONObject(argResult)).getJSONObject("mpRecognition");
            mpRecognition.optString("resMsg");
            String resCd = mpRecognition.optString("resCd");
            res.ocrCode = resCd;
            mpRecognition.optString("ocrCnt");
            MPLog.i("Landevio", "MPBankCardRVSPRemote---------------resCd:" + resCd);
            if(resCd.equals("00000")) {
                JSONArray ocrResult = mpRecognition.getJSONObject("ocrInfoList").getJSONObject("ocrInfo").getJSONArray("ocrResult");
                int len = ocrResult.length();
                // A success code with no entries becomes "9999" so the caller treats it as a
                // failure.
                if(len == 0) {
                    res.ocrCode = "9999";
                } else {
                    // Entries are scanned in order, so if two entries carry the same key the later
                    // value wins.
                    for(int i = 0; i < len; ++i) {
                        Iterator<String> it = ocrResult.getJSONObject(i).keys();

                        while(it.hasNext()) {
                            String key = it.next();
                            if(key.equals("ucBankName")) {
                                res.bankName = ocrResult.getJSONObject(i).optString("ucBankName");
                            } else if(key.equals("ucCardNum")) {
                                res.cardNum = ocrResult.getJSONObject(i).optString("ucCardNum");
                            }
                        }
                    }
                }
            } else {
                // On a non-success code the fields are blanked, but ocrCode keeps the server's
                // code for the error toast.
                res.bankName = "";
                res.cardNum = "";
            }
        } catch (JSONException e) {
            // A malformed reply blanks the fields; if it fails before resCd is read, ocrCode stays
            // unset and the caller reports a failure.
            res.bankName = "";
            res.cardNum = "";
        }

        return res;
    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void onFail(String msg) {
        // Shows the server message from a failed upload; the screen stays open so the user can try
        // again.
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUploadSuccess(String message) {
        // The upload finished, so return RESULT_OK with the starting intent, the same as the local
        // save path.
        Intent ret = this.getIntent();
        this.setResult(-1, ret);
        this.finish();
    }
}
