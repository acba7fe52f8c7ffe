/*
 * Lists the user's bank cards and lets new ones be added by scanning. Intent extras decide whether
 * cards can be selected and whether the list can be edited. Adding runs two steps in order: the
 * detection activity returns card info and an image path, which are passed to the OCR activity.
 * When OCR succeeds, the lists are reloaded from the presenter. Each refresh asks the presenter
 * for the unselected and selected lists and builds a new adapter from them.
 */
package com.landevio.mppolicybay.ui.regist;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.landevio.mppolicybay.R;
import com.landevio.mppolicybay.base.BaseActivity;
import com.landevio.mppolicybay.base.IPresenter;
import com.landevio.mppolicybay.model.MPBankCardInfo;
import com.landevio.mppolicybay.ui.adapter.MPBankCardMsgAdapter;
import com.landevio.mppolicybay.ui.user.MPIPPortSetting;
import com.landevio.mppolicybay.util.MPCommon;
import com.landevio.sdk.ext.MPBankCardDetectActivity;
import com.landevio.sdk.mpbasecore.util.MPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 银行卡完成页面
 *
 */
public class MPBankCardCompleActivity extends BaseActivity implements View.OnClickListener, MPBankcardContract.View
{

    private ListView mBankCardList;
    private MPBankCardMsgAdapter mCardMsgAdapter;
    private static final String TAG = MPBankCardCompleActivity.class.getSimpleName();
    /**
     * Sent to the detection activity as its "devCode" extra.
     */
    private String devCode = "YOUR_DEV_CODE";
    private List<MPBankCardInfo> mInfos = new ArrayList<MPBankCardInfo>();
    private List<MPBankCardInfo> mSelectedInfos = new ArrayList<MPBankCardInfo>();
    private MPBankcardPresenter mMPBankcardPresenter = new MPBankcardPresenter(this);
    /**
     * Request codes that tell onActivityResult whether the detection step or the OCR step has
     * returned.
     */
    private static final int REQUEST_START_BANKCARDDETECT = 1024;
    private static final int REQUEST_START_BANKCARDOCR = 1025;
    private static final String SERVER_PATH = "/imageRecognition/serviceAlgForFile";
    /**
     * Used as the recognition URL when the settings page has saved no IP or no port.
     */
    private static final String SERVER_API = "http://api.example" + SERVER_PATH;
    private static final String APIKEY_DEFAULT = "YOUR_API_KEY";// 银行卡api-key
    /**
     * Appended to the app's private files directory and passed to the detector as "savePath".
     */
    private static final String PATH_BANKCARD = "/SampleVendor/APP/BankcardDetect/";// 银行卡图片路径
    /**
     * Intent extra key for mNeedSelected; when the extra is missing, selection stays on.
     */
    public static final String PARAM_CAN_SELECT = "canselect";
    private boolean mNeedSelected = true ;
    /**
     * Set to false when the "onsubmit" extra is true; the add button is then hidden and row taps
     * stop selecting cards.
     */
    private boolean mCanEdit = true;

    public MPBankCardCompleActivity()
    {
    }

    @Override
    protected int getLayoutResID()
    {
        return R.layout.mp_polocy_bank_card_comple_activity;
    }

    @Override
    protected IPresenter[] getPresenters()
    {
        return new IPresenter[]{mMPBankcardPresenter};
    }

    @Override
    protected void onInitPresenters()
    {
        mMPBankcardPresenter.init(this);
    }

    @Override
    protected void parseArgumentsFromIntent(Intent argIntent) {
        // Reads intent extras that shape initView, which uses the flags to hide the add button and
        // choose which lists to load.
        mNeedSelected = argIntent.getBooleanExtra(PARAM_CAN_SELECT, true);
        boolean onsubmit = argIntent.getBooleanExtra("onsubmit",false);
        if(onsubmit){
            mCanEdit = false;
        }
    }

    @Override
    protected void initView()
    {
        findViewById(R.id.btn_back1).setOnClickListener(this);

        Button btnAdd = (Button)findViewById(R.id.btn_add1);
        btnAdd.setOnClickListener(this);
        if( !mCanEdit ){
            btnAdd.setVisibility(View.GONE);
        }

        TextView tv_title1 = (TextView)findViewById(R.id.tv_title1);
        tv_title1.setText(getStringById(R.string.mp_policy_bank_card_text));

        mBankCardList = (ListView)findViewById(R.id.lv_bank_card_list);
        mInfos = mMPBankcardPresenter.getUnselectBank();
        // The selected list is loaded only when selection is on or the screen is read-only;
        // otherwise it stays the empty list made at field initialisation.
        if( mNeedSelected || !mCanEdit ){
            mSelectedInfos = mMPBankcardPresenter.getSelectBankList();
        }
        mCardMsgAdapter = new MPBankCardMsgAdapter(this, mInfos, mSelectedInfos);
        mBankCardList.setAdapter(mCardMsgAdapter);

        mBankCardList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id)
            {
                // Selecting needs both flags; the position indexes mInfos, which must be the same
                // list the current adapter was built from.
                if( mNeedSelected && mCanEdit ){
                    MPBankCardInfo bank = mInfos.get(position);
                    mMPBankcardPresenter.selectBankcard(bank);
                    // After a selection the list data is fetched again and a new adapter is set,
                    // so the tapped card moves out of the unselected list.
                    mInfos = mMPBankcardPresenter.getUnselectBank();
                    mSelectedInfos = mMPBankcardPresenter.getSelectBankList();
                    mCardMsgAdapter =  new MPBankCardMsgAdapter(MPBankCardCompleActivity.this,
                            mInfos, mSelectedInfos);
                    mBankCardList.setAdapter(mCardMsgAdapter);
                }
            }
        });

        // The presenter's bank card download runs only when DEBUG_NET is set.
        if (MPCommon.DEBUG_NET) {
            mMPBankcardPresenter.downloadBankCardInfo();
        }
    }

    @Override
    public void onClick(View v)
    {

        switch (v.getId())
        {
            case R.id.btn_back1:
                finish();
                break;
            case R.id.btn_add1:
                // Scanning starts only if the presenter allows it; otherwise a toast asks the user
                // to complete real-name verification first.
                if( mMPBankcardPresenter.canGetBank() ) {
                    Intent intent = new Intent(this, MPBankCardDetectActivity.class);
                    intent.putExtra("devCode", devCode);// unique code, 装备唯一码
                    intent.putExtra("savePath", getFilesDir().getAbsolutePath() + PATH_BANKCARD);
                    // 识别服务的地址和api-key取设置页保存的 serverIp, serverPort, Apikey
                    String ip = MPUtils.readKey(this, MPIPPortSetting.PREF_KEY_IP);
                    String port = MPUtils.readKey(this, MPIPPortSetting.PREF_KEY_PORT);
                    String apikey = MPUtils.readKey(this, MPIPPortSetting.PREF_KEY_APIKEY);
                    intent.putExtra("apikey", TextUtils.isEmpty(apikey) ? APIKEY_DEFAULT : apikey);
                    intent.putExtra("requesturl", TextUtils.isEmpty(ip) || TextUtils.isEmpty(port) ? SERVER_API
                            : "http://" + ip + ":" + port + SERVER_PATH);
                    startActivityForResult(intent, REQUEST_START_BANKCARDDETECT);
                }else{
                    Toast.makeText(this,"请先进行实名认证",Toast.LENGTH_SHORT).show();
                }

                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // The base class sees the result first; this class then dispatches on which step returned.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case REQUEST_START_BANKCARDDETECT:
                switch (resultCode)
                {
                    case RESULT_OK:
                        // A successful detection goes straight into OCR, passing the detector's
                        // "cardInfo" and "pathBankCard" extras on as "cardInfo" and "imgPath".
                        Intent intent = new Intent(this, MPBankCardOcrActivity.class);
                        intent.putExtra("cardInfo", data.getStringExtra("cardInfo"));// 银行卡信息
                        intent.putExtra("imgPath", data.getStringExtra("pathBankCard"));// 图片路径
                        startActivityForResult(intent, REQUEST_START_BANKCARDOCR);
                        break;

                    default:
                        break;
                }
                break;
            case REQUEST_START_BANKCARDOCR:
                switch (resultCode)
                {
                    case RESULT_OK:
                        // After OCR both lists are reloaded whatever the flags are, unlike
                        // initView and onUpdate, which may skip the selected list.
                        mInfos = mMPBankcardPresenter.getUnselectBank();
                        mSelectedInfos = mMPBankcardPresenter.getSelectBankList();
                        mCardMsgAdapter = new MPBankCardMsgAdapter(this, mInfos, mSelectedInfos);
                        mBankCardList.setAdapter(mCardMsgAdapter);
                        mCardMsgAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;

                }
                break;
            default:
                break;
        }
    }

    /**
     * Failures from the presenter are ignored and nothing is shown.
     */
    @Override
    public void onFail(String msg){

    }

    @Override
    public void onUploadSuccess(String msg){
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }

    /**
     * Reloads the lists and sets a new adapter under the same flag rule as initView, so the screen
     * shows the presenter's current data.
     */
    @Override
    public void onUpdate() {
        mInfos = mMPBankcardPresenter.getUnselectBank();
        if( mNeedSelected || !mCanEdit ){
            mSelectedInfos = mMPBankcardPresenter.getSelectBankList();
        }
        mCardMsgAdapter =  new MPBankCardMsgAdapter(this, mInfos, mSelectedInfos);
        mBankCardList.setAdapter(mCardMsgAdapter);
    }

}
