/*
 * Bound service that decides whether recognition is licensed, returning 0 when allowed and a
 * negative code otherwise. onCreate reads the device, Android and SIM identifiers into fields.
 * Clients bind and receive the single authBinder, whose getIDCardAuth reads an authorization-mode
 * asset and then uses the first source that applies: a version file, a date file, TF-card mode, a
 * package/project check, or a procedure license. ReturnAuthority, deviceId, isTF and mafr are
 * instance fields, so each call overwrites them and some values carry over to the next call.
 */
package com.kernal.bankcard;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.kernal.bankcard.lisence.Common;
import com.kernal.bankcard.lisence.DateAuthFileOperate;
import com.kernal.bankcard.lisence.ProcedureAuthOperate;
import com.landevio.sdk.ext.R;

import java.io.IOException;
import java.io.InputStream;

public class AuthService extends Service {
	/**
	 * May be replaced by simId inside getIDCardAuth, and that replacement stays for later calls.
	 */
	private String deviceId;
	private String androId;
	private String simId;
	private String mcode;
	private int ReturnAuthority;
	private Common common = new Common();
	private String idcardpath = common.getSDPath() + "/AndroidWT/IDCard/";
	private String rootpath = common.getSDPath() + "/AndroidWT";
	private boolean isExist = false;
	private Boolean isTF=false;
	
	private authBinder authBinder;
	private int random=0;
	private ModeAuthFileResult mafr = new ModeAuthFileResult();

	public AuthService() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		authBinder = new authBinder();
		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Prefixing with "" turns a null result into the text "null", which is why the SIM check
		// below also tests for "null".
		deviceId = "" + TelephonyMgr.getDeviceId();
		androId = ""
				+ Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		simId = "" + TelephonyMgr.getSimSerialNumber();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Every bind gets the same binder built in onCreate.
		return this.authBinder;
	}

	public class authBinder extends Binder {
		public int getIDCardAuth(AuthParameterMessage apm) {
			String sn = apm.sn;
			String datefile = apm.datefile;
			String devcode = apm.devcode;
			String authfile = apm.authfile;
			String productversionfile = apm.versionfile;
			String idtype = apm.idtype;
			String server = apm.server;

			// Stays -1 if no branch below assigns it, for example when the project check is
			// skipped.
			ReturnAuthority = -1;

			// 授权模式文件名是写死的
			String miwenxml=readAssetFile(getAssets(), "ocr/authmode.lsc");
			ModeAuthFileOperate mafo = new ModeAuthFileOperate();
			// readAssetFile returns null when the asset cannot be read, which is why the TF and
			// SIM checks test miwenxml first.
			mafr = mafo.ReadAuthFile(miwenxml);
			
			// 允许授权存放在TF卡上
			if(miwenxml!=null&&mafr.isTF("14")){
				// Never reset to false, so once a mode file enables TF it remains enabled for
				// later calls on this instance.
				isTF=true;
			}
			
			// 绑定SIM卡时以SIM卡序列号作为设备号，取不到SIM卡则直接返回
			if(miwenxml!=null&&mafr.isSIM("14")){
				if(simId==null||simId.equals("")||simId.equals("null")){
					ReturnAuthority=-10501;
					return ReturnAuthority;
				}
				// From here on the machine code and every license check use the SIM serial as the
				// device id.
				deviceId=simId;
			}
			
			//判断是否允许动态库版本+对应商户号/项目名
			MachineCode machineCode = new MachineCode();
			mcode = machineCode.MachineNO("1.0", deviceId, androId, simId);
			int isAllowDevType=0;
			if(mafr.isCheckDevType("14")){
				isAllowDevType=mafr.isAllowDevTypeAndDevCode("14",apm.devcode);
			}

			// A version file takes precedence: the date, TF, project and procedure paths and the
			// device-type override at 187 are all skipped.
			if (productversionfile != null && !productversionfile.equals("")) {
				// versionauthfile操作：
				VersionAuthFileOperate vafo=new VersionAuthFileOperate();
				// The value "assets" is a marker that maps to a fixed file under external storage
				// rather than a real path.
				if(productversionfile.equals("assets")){
					productversionfile=Environment.getExternalStorageDirectory().toString()+ "/AndroidWT/IDCard/wtversion.lsc";
				}
				ReturnAuthority=vafo.getVersionAuthFile(productversionfile, devcode, "14", idtype, deviceId);
			} else {
				if (datefile != null && !datefile.equals("")) {
					// dateauthfile操作:
					if(datefile.equals("assets")){
						datefile=Environment.getExternalStorageDirectory().toString()+ "/AndroidWT/IDCard/wtdate.lsc";
					}
					
					Boolean judgeBoo = DateAuthFileOperate.judgeDateAuthFileBoolean(datefile);
					
					DateAuthFileOperate dafo = new DateAuthFileOperate();
					
					if (judgeBoo) {
						ReturnAuthority = dafo.getDateAuth(datefile, devcode, "11",deviceId);
						// -10090 is tolerated: access becomes 0, and only when mathRandom returns
						// 1 is the expiry warning with mafr.ExpiratioTime shown.
						if (ReturnAuthority == -10090) {
							random=mafr.mathRandom();
							if(random==1){
								Toast.makeText(getApplicationContext(), "您的授权已于"+mafr.ExpiratioTime+"到期，请更新授权，否则识别功能将停止使用！", Toast.LENGTH_LONG).show();
							}
							ReturnAuthority=0;
						}
					} else {
						ReturnAuthority = dafo.getOldDateAuth(datefile, devcode,deviceId);
						if (ReturnAuthority == -10090) {
							random=mafr.mathRandom();
							if(random==1){
								Toast.makeText(getApplicationContext(), "您的授权已于"+mafr.ExpiratioTime+"到期，请更新授权，否则识别功能将停止使用！", Toast.LENGTH_LONG).show();
							}
							ReturnAuthority=0;
						}
					} 

				}
				else if(isTF){
					// TF mode with no date file grants access without reading any license.
					ReturnAuthority=0;
				}
				// 不要授权，检查包名，项目名
				else if(mafr.isCheckPRJMode("14")){
					String packName=getPackageName();
					getResources().getIdentifier("app_name", "string", getPackageName());
					PackageInfo pkg = null;
					try {
						pkg = getPackageManager().getPackageInfo(getApplication()  
				                .getPackageName(), 0);
					} catch (PackageManager.NameNotFoundException e) {
					}
					String app_name = pkg.applicationInfo.loadLabel(getPackageManager()).toString();

					
					String company_name = null;
					int id_company_name;
					try {
						// getIdentifier returns 0 for a missing resource and getString(0) throws
						// NotFoundException; company_name then stays null, isCheckPRJOK is skipped
						// and the result stays -1.
						id_company_name = getResources().getIdentifier("company_name", "string", getPackageName());
						company_name = getResources().getString(id_company_name);
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
						
						Toast.makeText(getApplicationContext(), R.string.mp_idcard_scantype_set, Toast.LENGTH_LONG).show();
					}
					
					if(app_name!=null && company_name!=null){
						ReturnAuthority=mafr.isCheckPRJOK("14", devcode, packName, app_name, company_name);
					}
					
					//获取不到项目名/项目商不进入这个条件
					//项目商满足情况下，获取不到项目名/项目商 也正常走
					if(ReturnAuthority==-10090 && isAllowDevType==0){
						random=mafr.mathRandom();
						if(random==1){
							Toast.makeText(getApplicationContext(), "您的授权已于"+mafr.ExpiratioTime+"到期，请更新授权，否则识别功能将停止使用！", Toast.LENGTH_LONG).show();
						}
						ReturnAuthority=0;
					}
				}else {
					
					//Java代码授权
					Log.e("AuthService", "未匹配到任何授权方式");
					ProcedureAuthOperate pao = new ProcedureAuthOperate(AuthService.this);
					// Reached only when no version file, date file, TF mode or project mode
					// applies.
					ReturnAuthority = pao.getWintoneAuth("14", sn, authfile, mcode, deviceId, androId, simId, server);
				}
				if(ReturnAuthority==0){
					// Example: the procedure check returns 0 and isAllowDevType is nonzero, so
					// that nonzero code is returned.
					ReturnAuthority=isAllowDevType;
				}
				
			}

			return ReturnAuthority;
		}
	}
	/**
	 * 读取asset文件夹的内容
	 * 
	 * @param am
	 * @param fileName
	 * @return
	 */
	private String readAssetFile(AssetManager am, String fileName) {
		// Reads available() bytes in one read, decodes them with the platform charset, and returns
		// null on any exception.
		InputStream iStream = null;
		byte[] byte_new = null;
		int size_is = 0;
		String 标志码文字串码 = null;
		try {
			iStream = am.open(fileName);
			size_is = iStream.available();
			byte_new = new byte[size_is];
			iStream.read(byte_new);
			iStream.close();
			标志码文字串码 = new String(byte_new);

		} catch (IOException e) {

		} catch (Exception e) {

		}

		return 标志码文字串码;
	}
}
