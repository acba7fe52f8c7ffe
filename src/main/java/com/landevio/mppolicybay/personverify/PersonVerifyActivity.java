/*
 * Runs an identity check made of ID-card capture followed by a liveness capture, then records the
 * outcome for the user stored under the "username" preference. The base class is given the capture
 * settings from constructVerifyInitParam, an ordered screen queue from initActivityQueue and the
 * listener from constructVerifyListener, and verification is started only after the camera
 * permission check. The listener needs both the card JSON and a live image path. With
 * MPCommon.DEBUG_NET set, it posts the card images to the server (type 17) and then the live image
 * (type 9), writing flags after each accepted reply. Otherwise doLocalVerify writes every flag at
 * once and stores a face feature taken from the live image. Each branch after the listener either
 * opens MPPolicyPersonVerifyResultActivity with the card JSON and live path or shows a toast and
 * finishes.
 */
package com.landevio.mppolicybay.personverify;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.landevio.mppolicybay.alg.MPFaceSearchWrapper;
import com.landevio.mppolicybay.api.MPPolicyRequestParm;
import com.landevio.mppolicybay.api.MPPolicybayNetWrapper;
import com.landevio.mppolicybay.db.MPProvider;
import com.landevio.mppolicybay.db.MPUserDetail;
import com.landevio.mppolicybay.model.MPIdCardInfo;
import com.landevio.mppolicybay.util.MPCommon;
import com.landevio.mppolicybay.util.MPPolicyUtil;
import com.landevio.sdk.ext.MPIdCardGuidOcrActivity;
import com.landevio.sdk.ext.MPLiveSilentDetectActivity;
import com.landevio.sdk.ext.personverify.IPersonVerifyListener;
import com.landevio.sdk.ext.personverify.MPAbsPersonVerifyActivity;
import com.landevio.sdk.ext.personverify.MPPersonVerifyUtils;
import com.landevio.sdk.ext.personverify.PersonVerifyInitParam;
import com.landevio.sdk.ext.personverify.PersonVerifyResult;
import com.landevio.sdk.mpbasecore.auth.MPBaseResponse;
import com.landevio.sdk.mpbasecore.net.MPFile;
import com.landevio.sdk.mpbasecore.util.MPLog;
import com.landevio.sdk.mpbasecore.util.MPUtils;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonVerifyActivity extends MPAbsPersonVerifyActivity {
    /** Under the app's private files directory. */
    public final static String PATH_DIR = "/Landevio/APP/PolicyBay/face/";

    public static final int REQUESTCODE_SETTING = 0x201;

    private Context mContext;
    private PersonVerifyInitParam mInitParam;
    /**
     * Each activity instance gets its own UUID-named folder under PATH_DIR, so saved frames from
     * separate runs do not mix; constructVerifyInitParam prefixes getFilesDir() to make it
     * absolute.
     */
    private String mSavePath = PATH_DIR + UUID.randomUUID() + "/";
    private int mStartFlag = PersonVerifyInitParam.STARTFLAG_AUTO;
    private ArrayList<String> mSteps = new ArrayList<String>();
    private IPersonVerifyListener mListener;
    /**
     * Created only on the network branch and dismissed in onDestroy, which runs after each
     * finish() on that branch.
     */
    private ProgressDialog mPd;

    private MPFaceSearchWrapper mFaceSearchWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mContext = this;

        Intent intent = getIntent();
        // May be null if the launching intent did not set it; the value is saved to preferences as
        // is.
        String apptype = intent.getStringExtra("typeApp");

        MPPersonVerifyUtils.saveSPBState(mContext, "AppType", apptype);

        initView();
    }

    private void initView() {
        // Verification starts only from requesPerssion, either straight away or later from
        // onRequestPermissionsResult.
        requesPerssion();

    }

    @Override
    protected IPersonVerifyListener constructVerifyListener() {
        // Built once and cached, so repeated calls from the base class return the same listener
        // instance.
        if(mListener == null) {
            mListener = new IPersonVerifyListener() {

                @Override
                public void onVerifyFinished(PersonVerifyResult result) {
                    Log.i("Verify", "enter onVerifyFinished");
                    // This preference value is passed on as phoneNum and matched against the
                    // "phone" column, and against USER_NAME on the local face-store write.
                    String username = MPPolicyUtil.readSPBState(getApplicationContext(),"username");
                    // Both the ID-card JSON and the first live image path must be non-empty,
                    // otherwise a failure toast is shown and the activity closes without any
                    // database write.
                    if(!TextUtils.isEmpty(result.idCardResult) && !TextUtils.isEmpty(result.pathLiveOne)) {
                        MPLog.i("Verify", "live path" + result.pathLiveOne);
                        if(MPCommon.DEBUG_NET) {
                            // The dialog stays up through both network requests and is only
                            // removed by onDestroy.
                            mPd = ProgressDialog.show(PersonVerifyActivity.this,"","正在认证...");
                            doUploadVerify(result,username);
                        }else{
                            doLocalVerify(result,username);
                        }

                    }else{
                        Toast.makeText(PersonVerifyActivity.this,"实名认证失败",Toast.LENGTH_SHORT).show();
                        PersonVerifyActivity.this.finish();
                    }
                }
            };
        }

        return mListener;
    }

    @Override
    protected PersonVerifyInitParam constructVerifyInitParam() {
        // The object is reused, but every field below is reassigned on each call, so the returned
        // settings never depend on earlier calls.
        if(mInitParam == null) {
            mInitParam = new PersonVerifyInitParam();
        }

        mInitParam.startFlag = mStartFlag;
        mInitParam.actionTimeout = 20;
        mInitParam.actionCount = 2;
        mInitParam.saveFlag = 1;
        mInitParam.savePath = getFilesDir() + mSavePath;
        mInitParam.maxFrames = 100;
        mInitParam.actionSequeue = new int[]{0, 1, 1, 1};

        return mInitParam;
    }

    @Override
    protected LinkedBlockingQueue<Class<?>> initActivityQueue() {
        // Order matters: the ID-card OCR screen is queued before the silent liveness screen, and
        // mLastActivity marks the liveness screen as the final step.
        LinkedBlockingQueue<Class<?>> acvitityQueue = new LinkedBlockingQueue<>();
        acvitityQueue.offer(MPIdCardGuidOcrActivity.class);
        acvitityQueue.offer(MPLiveSilentDetectActivity.class);
        mLastActivity = MPLiveSilentDetectActivity.class;

        return acvitityQueue;
    }

    private void requesPerssion() {
        if(isMarshmallow()) {
            // Only the camera grant is tested; if it is already held, verification starts without
            // asking for storage, even though a fresh request asks for both.
            if(checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST);
            } else {
                startPersonVerify();
            }
        } else {
            startPersonVerify();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog's window from outliving the activity when finish() is
        // called while it is showing.
        if(mPd != null)
            mPd.dismiss();
        super.onDestroy();
    }

    /**
     * Must match the code checked in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST = 0;

    private static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST) {
            // Both camera and storage must be granted; the length check also rejects a cancelled
            // request, which yields an empty array. On denial only a toast is shown and no
            // verification starts.
            if(grantResults.length >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                startPersonVerify();
            } else {
                Toast.makeText(this, "Camera permission reject!", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Parses idcard_info.front_info and back_info from the result JSON. A missing key becomes an
     * empty string, e.g. a front_info without "nation" gives cardInfo.nation = "". A missing
     * object throws JSONException, which ends the flow with a toast. The ContentValues are built
     * now but stored only after the server accepts the upload.
     */
    private void doUploadVerify(PersonVerifyResult result,final String phoneNum) {
        ContentValues values = new ContentValues();
        MPIdCardInfo cardInfo = new MPIdCardInfo();
        try {
            JSONObject obj = new JSONObject(result.idCardResult);
            JSONObject jsonPro = obj.getJSONObject("idcard_info");
            JSONObject frontObj = jsonPro.getJSONObject("front_info");
            JSONObject backObj = jsonPro.getJSONObject("back_info");
            // Unlike doLocalVerify, only the ID flag is set here; the live and face flags are
            // written later by doFaceVerify.
            values.put("IDVERIFYFLAG","1");
            values.put("REALNAME",frontObj.has("name")?frontObj.getString("name"):"");
            values.put("SEX",frontObj.has("gender")?frontObj.getString("gender"):"");
            values.put("IDCARDNUM",frontObj.has("id_number")?frontObj.getString("id_number"):"");
            values.put("EXT1",result.idCardResult);
            values.put("PATHIDFACE",result.pathLiveOne);
            values.put("PATHIDFRONT",result.pathIdCardFront);
            values.put("PATHIDBACK",result.pathIdCardBack);

            cardInfo.name =  frontObj.has("name")?frontObj.getString("name"):"";
            cardInfo.nation =  frontObj.has("nation")?frontObj.getString("nation"):"";
            cardInfo.num =  frontObj.has("id_number")?frontObj.getString("id_number"):"";
            cardInfo.sex =  frontObj.has("gender")?frontObj.getString("gender"):"";
            cardInfo.birth =  frontObj.has("date_of_birth")?frontObj.getString("date_of_birth"):"";
            cardInfo.address =  frontObj.has("address")?frontObj.getString("address"):"";
            cardInfo.validDate =  backObj.has("valid_until")?backObj.getString("valid_until"):"";
            cardInfo.issueUnit =  backObj.has("issued_by")?backObj.getString("issued_by"):"";


        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(mContext,"实名认证失败",Toast.LENGTH_SHORT).show();
            PersonVerifyActivity.this.finish();
            return;
        }

        ArrayList<MPFile> imgfFiles = new ArrayList<MPFile>();
        MPPolicyRequestParm parm = new MPPolicyRequestParm();
        MPUserDetail user = MPProvider.queryUserDetailByUserName(mContext,phoneNum);
        String ipport = MPCommon.getServerAddr(mContext);
        String[] arrayIP = ipport.split(":");
        parm.ip = arrayIP[0];
        parm.port = arrayIP[1];
        parm.filelist = imgfFiles;
        // Request type 17 carries the card front and back images under the part names idcardImg
        // and idcardImg1, plus the parsed card fields.
        parm.type = 17;
        imgfFiles.add(new MPFile(result.pathIdCardFront,"idcardImg"));
        imgfFiles.add(new MPFile(result.pathIdCardBack,"idcardImg1"));

        parm.userDetail = user;
        parm.cardInfo = cardInfo;
        MPPolicybayNetWrapper.getInstance().doPostNetRequest(parm, new MPPolicybayNetWrapper.OnNetRequestListener() {
            @Override
            public void onRequestFinish(final MPBaseResponse response) {
                MPLog.d("test", "testAPI() -> Post -> response -> code:" + response.code + ", message:"+response.msg+", result:" + response.data);
                // Both "0" and "20026" count as success here; only then are the ID fields stored
                // and the face request chained.
                if("0".equals(response.code)||"20026".equals(response.code)) {
                    MPProvider.updateUserDetail(mContext,values,"phone = ?",new String[]{phoneNum});
                    doFaceVerify(result,phoneNum);
                }else{
                    Toast.makeText(mContext,response.msg,Toast.LENGTH_SHORT).show();
                    PersonVerifyActivity.this.finish();
                }

            }
        });
    }





    /**
     * Second network step: posts only the live image (type 9, part name livenessImg) for the same
     * user, and treats only code "0" as success.
     */
    protected void doFaceVerify(final PersonVerifyResult result, final String phoneNum) {

        ArrayList<MPFile> imgfFiles = new ArrayList<MPFile>();
        MPPolicyRequestParm parm = new MPPolicyRequestParm();
        MPUserDetail user = MPProvider.queryUserDetailByUserName(mContext,phoneNum);
        String ipport = MPCommon.getServerAddr(mContext);
        String[] arrayIP = ipport.split(":");
        parm.ip = arrayIP[0];
        parm.port = arrayIP[1];
        parm.filelist = imgfFiles;
        parm.type = 9;
        imgfFiles.add(new MPFile(result.pathLiveOne,"livenessImg"));
        parm.userDetail = user;
        MPPolicybayNetWrapper.getInstance().doPostNetRequest(parm, new MPPolicybayNetWrapper.OnNetRequestListener() {
            @Override
            public void onRequestFinish(final MPBaseResponse response) {
                MPLog.d("test", "testAPI() -> Post -> response -> code:" + response.code + ", message:"+response.msg+", result:" + response.data);
                if("0".equals(response.code)) {
                    ContentValues values = new ContentValues();
                    // Written only after the server accepts the live image, so if this step fails
                    // the record can keep IDVERIFYFLAG = 1 without these two flags.
                    values.put("LIVEVERIFYFLAG","1");
                    values.put("FACEVERIFYFLAG","1");
                    MPProvider.updateUserDetail(mContext,values,"phone = ?",new String[]{phoneNum});

                    // The result screen gets the card JSON and live image path under "idinfo" and
                    // "liveinfo"; finishing removes this activity from the back stack.
                    Intent intent = new Intent(PersonVerifyActivity.this,MPPolicyPersonVerifyResultActivity.class);
                    intent.putExtra("idinfo",result.idCardResult);
                    intent.putExtra("liveinfo",result.pathLiveOne);
                    startActivity(intent);
                    PersonVerifyActivity.this.finish();
                }else{
                    Toast.makeText(mContext,response.msg,Toast.LENGTH_SHORT).show();
                    PersonVerifyActivity.this.finish();
                }

            }
        });
    }


    /**
     * Offline branch: no server call and back_info is not read. All three flags and the card
     * fields are stored before the face algorithm runs, so a later algorithm failure still leaves
     * the record marked as verified.
     */
    private void doLocalVerify(PersonVerifyResult result,final String phoneNum) {
        ContentValues values = new ContentValues();

        try {
            JSONObject obj = new JSONObject(result.idCardResult);
            JSONObject jsonPro = obj.getJSONObject("idcard_info");
            JSONObject frontObj = jsonPro.getJSONObject("front_info");
            values.put("IDVERIFYFLAG","1");
            values.put("LIVEVERIFYFLAG","1");
            values.put("FACEVERIFYFLAG","1");
            values.put("REALNAME",frontObj.has("name")?frontObj.getString("name"):"");
            values.put("SEX",frontObj.has("gender")?frontObj.getString("gender"):"");
            values.put("IDCARDNUM",frontObj.has("id_number")?frontObj.getString("id_number"):"");
            values.put("EXT1",result.idCardResult);
            values.put("PATHIDFACE",result.pathLiveOne);
            values.put("PATHIDFRONT",result.pathIdCardFront);
            values.put("PATHIDBACK",result.pathIdCardBack);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(mContext,"实名认证失败",Toast.LENGTH_SHORT).show();
            PersonVerifyActivity.this.finish();
            return;
        }
        MPProvider.updateUserDetail(mContext,values,"phone = ?",new String[]{phoneNum});

        mFaceSearchWrapper = new MPFaceSearchWrapper(mContext, MPCommon.FLAG_ALG_FACE_SEARCH_LOCAL_MATCH_ONE);
        // A return of 0 means the wrapper is ready.
        int ret = mFaceSearchWrapper.initAlgorithmListener();
        // On a nonzero return the wrapper is released and the activity finishes without the
        // result screen.
        if (ret == 0) {
            //获取底库人脸图片
            Bitmap liveBitmap = BitmapFactory.decodeFile(result.pathLiveOne);
            // The raw image bytes are kept so they can be stored next to the extracted feature.
            byte[] mFaceImg = MPUtils.convertBitmap2Byte(liveBitmap);

            byte[] mFaceFeature = mFaceSearchWrapper.getFaceFeature(liveBitmap, null);
            // If the feature fails this check, nothing is written to the face store, but the flow
            // still goes on to the result screen.
            if (mFaceSearchWrapper.checkFaceFeature(mFaceFeature)) {
                ContentValues valuesface = new ContentValues();
                valuesface.put("LIB_FACE_IMG",mFaceImg);
                valuesface.put("LIB_FACE_FEATURE",mFaceFeature);
                // This write targets USER_NAME through updateData, while the flag update above
                // used the phone column through updateUserDetail, both with the same phoneNum
                // value.
                MPProvider.updateData(mContext,valuesface, "USER_NAME = ?", new String[]{phoneNum});

            }

            if (mFaceSearchWrapper != null) {
                // The wrapper is released on both branches before the activity finishes.
                mFaceSearchWrapper.release();
            }

            Intent intent = new Intent(PersonVerifyActivity.this,MPPolicyPersonVerifyResultActivity.class);
            intent.putExtra("idinfo",result.idCardResult);
            intent.putExtra("liveinfo",result.pathLiveOne);
            startActivity(intent);
            PersonVerifyActivity.this.finish();
        } else {
            mFaceSearchWrapper.release();
            Toast.makeText(mContext,"实名认证失败",Toast.LENGTH_SHORT).show();
            PersonVerifyActivity.this.finish();
        }

    }
}
