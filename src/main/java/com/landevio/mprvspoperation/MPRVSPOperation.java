/*
 * Sends recognition requests to a remote server as multipart form posts and returns the reply
 * text. The caller fills an MPRVSPConnectionParam. Its textMap becomes form text parts in
 * generateContentByTextMap, and its image paths become named file parts in
 * generateAttachedFileList. doImageRec sends both through the client built in the constructor and,
 * when the reply is missing or empty, substitutes a fixed failure body in XML or JSON, chosen by
 * the responseType entry. Static tables map reply field codes to descriptions and printed region
 * labels to field codes, and single-bit flags name the recognition kinds.
 */
package com.landevio.mprvspoperation;

import com.landevio.sdk.mpbasecore.algorithm.MPAbsImgMatchRemote;
import com.landevio.sdk.mpbasecore.net.MPFile;
import com.landevio.sdk.mpbasecore.net.MPHttpClient;
import com.landevio.sdk.mpbasecore.net.MPHttpConfig;
import com.landevio.sdk.mpbasecore.net.MPNetParseResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Rvsp upload data communication is defined by this class. As an MPAbsImgMatchRemote,
 * doImageMatch sends the same request and returns the reply text without the synthetic bodies.
 */
public class MPRVSPOperation extends MPAbsImgMatchRemote<MPRVSPConnectionParam, MPRVSPConnectionResult> {

	/**
	 * Created once in the constructor and reused by every doImageRec call, which sets up and
	 * closes the connection around its one request.
	 */
	private MPHttpClient mHttpClient;
	private String mServerAPI;
	/**
	 * Read back from the base class after super() and used for the boundary that separates the
	 * text parts.
	 */
	private MPHttpConfig mMPHttpConfig;

	/**
	 * Substitute replies with code -00001 and a network-error message, used when there is no reply
	 * text, in the format the caller's responseType asks for.
	 */
	private final static String NET_CONTECT_FAIL_JSON = "{\"mpRecognition\":{\"resCd\":\"-00001\",\"resMsg\":\"网络连接异常\"}}";
	private final static String NET_CONTECT_FAIL_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><mpRecognition><resCd>-00001</resCd><resMsg>网络连接异常</resMsg></mpRecognition>";

	/**
	 * Form field names for files: the single first image, the second images, and the repeated name
	 * that list images get for certain service types.
	 */
	private final static String FIRST_IMAGE_ALIA = "imgFile";
	private final static String SECOND_IMAGE_ALIA = "imgFile_1";
	private final static String HUOTI_IMAGE_ALIA = "imgFiles";
	/**
	 * serviceType values that rename list images from imgFile to imgFiles.
	 */
	private final static String HUOTI_SERVICETYPE = "11";
	private final static String SIGN_SERVICETYPE = "13";

	/**
	 * Each flag is a distinct single bit (0x1 up to 0x4000), so several can be combined with | and
	 * tested with &.
	 */
	public final static int FLAG_FACE_MATCHONE = 0x00000001; // 人脸对比一对一
	public final static int FLAG_IDCARD_OCR = 0x00000002; // 身份证OCR
	public final static int FLAG_PERSON_ID_VERIFY = 0x00000004; // 单一正面人脸对比有效性检测
	public final static int FLAG_BANKCARD_OCR = 0x00000008; // 银行卡OCR
	public final static int FLAG_INVOICE_OCR = 0x00000010; // 发票OCR识别
	public final static int FLAG_FINANCALSHEET_OCR = 0x00000020; //财务报表OCR识别
	public final static int FLAG_LICENSE_OCR_1= 0x00000040;// 营业执照OCR
	public final static int FLAG_LICENSE_OCR_2= 0x00000080;// 营业执照OCR
	public final static int FLAG_LICENSE_OCR_3= 0x00000100;// 营业执照OCR
	public final static int FLAG_MEDICALINVOICE_OCR = 0x00000200; // 医疗发票OCR识别
	public final static int FLAG_BANKCARD_VERIFY = 0x00000400; // 银行卡验证
	public final static int FLAG_LIVE_VERIFY = 0x00000800; // 动态活体验证
	public final static int FLAG_FULLTECT_OCR = 0x00001000; // 通用OCR识别
	public final static int FLAG_BANKCARD_ROI = 0x00002000; // 银行卡卡号区域查找
	public final static int FLAG_SIGN_VERIFY = 0x00004000; // 签字验证

	/**
	 * Static lookup of reply field codes, separate from the per-request param.textMap. Later puts
	 * replace earlier ones, so ucNumber ends up described as 公民身份号码 rather than 身份证号.
	 */
	private static HashMap<String, String> textMap = new HashMap<String, String>();
	static {
		//root
		textMap.put("mpRecognition","根节点");
		textMap.put("resCd","返回码");
		textMap.put("resMsg","返回消息");
		textMap.put("ocrCnt","识别要素个数");
		textMap.put("ocrInfoList","");
		textMap.put("ocrInfo","");

		//--------------------通用----------------//
		textMap.put("serviceType","服务类型");
		textMap.put("ocrResult","识别结果集");
		textMap.put("Result","识别结果");
		//----------------------普通调用----------------------------
		textMap.put("RecMethod","识别方式");
		textMap.put("ucMsg", "识别结果（是否通过）");
		textMap.put("ucScore", "相似度");
		textMap.put("ucExplain", "给出识别结果的说明");
		//----------------------身份证----------------------------
		textMap.put("ucName", "姓名");
		textMap.put("ucSex", "性别");
		textMap.put("ucNat", "民族");
		textMap.put("ucBirth", "出生日期");
		textMap.put("ucAddress", "地址");
		textMap.put("ucNumber", "身份证号");
		textMap.put("ucValidDate", "有效期限");
		textMap.put("ucIssueUint", "签发机关");
		//----------------------银行卡----------------------------
		textMap.put("isValid", "是否过期");
		textMap.put("ucCardNum", "银行卡卡号");
		textMap.put("ucBankName", "银行名称");
		//----------------------营业执照----------------------------
		textMap.put("result", "验证结果");
		textMap.put("code", "代码");
		textMap.put("validity", "有效期");
		textMap.put("registrationNumber", "注册号");
		textMap.put("businessLicenseName", "名称");
		textMap.put("legalRepresentative", "法定代表人");
		textMap.put("legalRepresentativeName", "法定代表人姓名");
		textMap.put("registeredCapital", "注册资本");
		textMap.put("dateOfEstablishment", "成立日期");
		textMap.put("businessLicenseType", "类型");
		textMap.put("busnissTerm", "营业期限");
		textMap.put("serialNumber", "编号");
		textMap.put("typeSize", "字号");
		textMap.put("typeSizeName", "字号名称");
		textMap.put("PermitNumber", "核准号");
		textMap.put("proprietorName", "经营者姓名");
		textMap.put("ScopeOfOperators", "经营者范围");
		textMap.put("domicile", "住所");
		textMap.put("address", "地址");
		textMap.put("companyType", "公司类型");
		textMap.put("paiclupCapital", "实收资本");
		textMap.put("templateType", "版面类型");
		textMap.put("socialCreditCode", "统一社会信用代码");
		textMap.put("personInCharge", "责任人");
		textMap.put("investor", "投资人");
		textMap.put("principal", "负责人");
		textMap.put("scope", "经营范围");
		textMap.put("taxNumber", "税务登记证号");
		textMap.put("OrganizationCodeCertificate", "组织机构代码证号");
		//----------------------发票----------------------------
		textMap.put("UnitPrice", "单价");
		textMap.put("Unit", "单位");
		textMap.put("TaxRate", "税率");
		textMap.put("TaxAmount", "税额");
		textMap.put("SpecificationsModels", "规格型号");
		textMap.put("Quantity", "数量");
		textMap.put("Price", "金额");
		textMap.put("GoodsOrTaxableName", "货物或应税劳务、服务名称");
		textMap.put("detail", "");
		textMap.put("CheckCode", "校验码");
		textMap.put("TotalPriceTaxUpper", "价税合计（大写）");
		textMap.put("InvoiceTitle", "发票标题");
		textMap.put("InvoiceType", "发票种类");
		textMap.put("InvoiceArea", "发票区域");
		textMap.put("BuyerName", "购买方名称");
		textMap.put("SellerName", "销售方名称");
		textMap.put("TotalPriceTaxLower", "价税合计（小写）");
		textMap.put("Password", "密码区");
		textMap.put("BuyerId", "购买方纳税人识别号");
		textMap.put("SellerId", "销售方纳税人识别号");
		textMap.put("TotalPrice", "合计金额");
		textMap.put("TotalTax", "合计税额");
		textMap.put("InvoiceDate", "日期");
		textMap.put("InvoiceCode", "发票代码");
		textMap.put("InvoiceNumber", "NO");

		//----------------------财务报表----------------------------
		textMap.put("name", "名称");
		textMap.put("TextResult", "文本内容");
		textMap.put("TableResult", "表格内容");
		textMap.put("x", "横坐标");
		textMap.put("y", "纵坐标");
		textMap.put("height", "高");
		textMap.put("width", "宽");

		//----------------------文字识别与质量评判----------------------------
		textMap.put("strResult", "文字识别结果");
		textMap.put("JudgeResult", "质量评判结果");
		textMap.put("JudgeErrorMsg", "质量评判返回错误消息");
		textMap.put("JudgeResultMsg", "质量评判不通过的检测标准");

		//----------------------有效身份证----------------------------
		textMap.put("ChineseName", "中文名");
		textMap.put("EnglishName", "英文名");
		textMap.put("ChineseNameCode", "中文姓名电报号码");
		textMap.put("ucSex", "性别");
		textMap.put("ucNumber", "公民身份号码");
		textMap.put("Signal", "标志");
		textMap.put("FirstAcquirDate", "第一次领取时间");
		textMap.put("RenewalDate", "换发时间");

	}

	//根据编码获取描述，如果没有对应的描述，则返回null
	public static String getDescriptionByKey(String textCode) {
		// Returns an empty string for codes registered with no description (ocrInfoList, ocrInfo,
		// detail), which callers must tell apart from null for unknown codes.
		return textMap.get(textCode);
	}

	/**
	 * Keyed by printed label and valued by field code; LinkedHashMap iterates in the order the
	 * entries are put below.
	 */
	public static LinkedHashMap<String,String> invoiceRegions;//发票
	public static LinkedHashMap<String,String> newlicenseRegions;//营业执照
	public static LinkedHashMap<String,String> companylicenseRegions;//公司营业执照
	public static LinkedHashMap<String,String> personlicenseRegions;//个人营业执照
	public static LinkedHashMap<String,String> IDCARDRegions;//身份证
	static {
		//发票版面定义
		invoiceRegions = new LinkedHashMap<String,String>();
		invoiceRegions.put("NO", "InvoiceNumber");
		invoiceRegions.put("开票日期", "InvoiceDate");

		invoiceRegions.put("购买方纳税人识别号", "BuyerId");
		invoiceRegions.put("密码区", "Password");
		invoiceRegions.put("价税合计(大写)", "TotalPriceTaxUpper");
		invoiceRegions.put("价税合计(小写)", "TotalPriceTaxLower");
		invoiceRegions.put("代码区域种类", "CodeAreaType");
		invoiceRegions.put("销售方纳税人识别号", "SellerId");
		invoiceRegions.put("合计金额", "TotalPrice");
		invoiceRegions.put("合计税额", "TotalTax");
		invoiceRegions.put("购买方名称", "BuyerName");
		invoiceRegions.put("销售方名称", "SellerName");
		invoiceRegions.put("明细域", "DetailRegion");
		invoiceRegions.put("校验码", "CheckCode");

		//营业执照
		newlicenseRegions = new LinkedHashMap<String,String>();
		newlicenseRegions.put("注册号","registrationNumber");
		newlicenseRegions.put("编号","serialNumber");
		newlicenseRegions.put("组织机构代码证号","OrganizationCodeCertificate");
		newlicenseRegions.put("税务登记号","taxRegistryNumber");
		newlicenseRegions.put("统一社会信用代码","socialCreditCode");
		newlicenseRegions.put("名称","businessLicenseName");
		// A label with "/" alternatives pairs position by position with a comma-separated code
		// list, so 类型 goes to businessLicenseType and 主体类型 to mainType; each such entry here has
		// as many codes as labels.
		newlicenseRegions.put("类型/主体类型","businessLicenseType,mainType");
		newlicenseRegions.put("住所/营业场所/主要经营场所","address,busnissPlace,mainBusnissPlace");
		newlicenseRegions.put("法定代表人/投资人/负责人/执行事务合伙人","legalRepresentativeName,investor,personInCharge,managingPartner");
		newlicenseRegions.put("注册资本","registeredCapital");
		newlicenseRegions.put("成立日期","dateOfEstablishment");
		newlicenseRegions.put("营业期限/合伙期限","busnissTerm,partnerTerm");

		//公司类型营业执照
		companylicenseRegions = new LinkedHashMap<String,String>();
		companylicenseRegions.put("注册号","registrationNumber");
		companylicenseRegions.put("名称","businessLicenseName");
		companylicenseRegions.put("法定代表人姓名","legalRepresentativeName");
		companylicenseRegions.put("注册资本","registeredCapital");
		companylicenseRegions.put("实收资本","paidUpCapital");

		//个人类型营业执照
		personlicenseRegions = new LinkedHashMap<String,String>();
		personlicenseRegions.put("注册号","registrationNumber");
		personlicenseRegions.put("字号名称/名称","typeName,businessLicenseName");
		personlicenseRegions.put("经营者姓名","managerName");

		//身份证版面
		IDCARDRegions = new LinkedHashMap<String,String>();
		IDCARDRegions.put("中国大陆","CN");
		IDCARDRegions.put("中国香港","HK");

	}



	/**
	 * Constructor of MPRVSPOperation
	 * @param serverAPI: server address
	 * @param httpConfig: not used, a fixed http configuration is applied
	 */
	public MPRVSPOperation (String serverAPI, MPHttpConfig httpConfig) {
		// setHttpConfig has to be static because it runs as an argument to super(), before the
		// instance exists. The base class therefore always gets the fixed config, and
		// mMPHttpConfig takes whatever the base stored in mConfig.
		super(serverAPI, setHttpConfig(), null);
		mServerAPI = serverAPI;
		mMPHttpConfig = mConfig;
		mHttpClient = new MPHttpClient (mMPHttpConfig);
	}

	private static MPHttpConfig setHttpConfig () {
		MPHttpConfig mHttpConfig = new MPHttpConfig();
		// 5*60*1000 = 300000 ms, a five-minute timeout per request.
		mHttpConfig.timeOut = 5*60*1000;
		mHttpConfig.cacheSize = 1024;
		mHttpConfig.keepAlive = true;
		mHttpConfig.parseType = 0;
		mHttpConfig.contentType = "multipart/form-data";
		mHttpConfig.retryTimes = 1;
		// generateContentByTextMap reads this boundary through mMPHttpConfig, so the text parts
		// always use the value set here.
		mHttpConfig.boundary = "-----------------------------8d47295fec4ee0a";
		mHttpConfig.userAgent = "Android";

		return mHttpConfig;
	}

	/**
	 * Returns null only for a null param; otherwise the result text is never null or empty.
	 * param.textMap must be non-null, because generateAttachedFileList and the responseType checks
	 * read it without a check. status is left unset here, unlike generateMatchResult.
	 */
	public MPRVSPConnectionResult doImageRec (MPRVSPConnectionParam param) {
		MPRVSPConnectionResult mRVSPConnectionResult = null;
		if (null == param) {
			System.out.println ("doImageRec->param is null");
			return null;
		}
		mHttpClient.setupConnection (mServerAPI, null);
		HashMap<String, Object> requestContent = new HashMap<String, Object>();
		// content_data is null when textMap is empty, and the file list may be empty but is never
		// null.
		requestContent.put ("content_data", generateTextContent (param));
		requestContent.put ("file_list", generateAttachedFileList (param));
		MPNetParseResult mMPNetParseResult = mHttpClient.sendRequest (requestContent);
		mHttpClient.closeConnection ();

		mRVSPConnectionResult = new MPRVSPConnectionResult ();
		if (null != mMPNetParseResult) {
			// An empty reply text is handled like no reply at all.
			if (null == mMPNetParseResult.getContentText() || mMPNetParseResult.getContentText().equals("")) {
				//返回内容为空，按请求的响应格式返回网络异常信息
				if (param.textMap.get("responseType")!=null&&param.textMap.get("responseType").equals("1")) {// xml格式
					mRVSPConnectionResult.result= NET_CONTECT_FAIL_XML;
				} else {// json格式
					mRVSPConnectionResult.result = NET_CONTECT_FAIL_JSON;
				}
			} else {
				mRVSPConnectionResult.result = mMPNetParseResult.getContentText();
			}
		} else {
			if(param.textMap.get("responseType")!=null&&param.textMap.get("responseType").equals("1")) {
				mRVSPConnectionResult.result = NET_CONTECT_FAIL_XML;
			}else{
				mRVSPConnectionResult.result = NET_CONTECT_FAIL_JSON;
			}
		}
		return mRVSPConnectionResult;
	}

	/**
	 * Base-class hook for the text body; it delegates so that doImageRec and the inherited
	 * doImageMatch build the same text parts.
	 */
	@Override
	protected String generateTextContent (MPRVSPConnectionParam param) {
		return generateContentByTextMap(param);
	}
	/**
	 * It will prepare the string content that will be sent to server by HttpClient.
	 *
	 * @param param, the param the request param include text and image path;
	 * @return null or the string content.
	 */
	protected String generateContentByTextMap (MPRVSPConnectionParam param) {
		// A null or empty map yields null, not an empty string, and doImageRec passes that on as
		// content_data.
		if (null == param.textMap || param.textMap.size() == 0) {
			System.out.println("generateTextContent->text map is empty");
			return null;
		}
		StringBuilder strBuilder = new StringBuilder ();
		Set<Map.Entry<String, String>> entrySet = param.textMap.entrySet();
		// Parts follow the map's iteration order. Empty values are skipped, but StringBuilder
		// writes a null value as the text "null". Example: serviceType=11 becomes CRLF, "--" plus
		// the boundary, CRLF, then Content-Disposition: form-data; name="serviceType", a blank
		// line and 11.
		for (Map.Entry<String, String> entry : entrySet) {
			String inputName = entry.getKey();
			String inputValue = entry.getValue();
			if ("".equals(inputValue))
				continue;

			strBuilder.append ("\r\n").append ("--").append (mMPHttpConfig.boundary).append("\r\n");
			strBuilder.append ("Content-Disposition: form-data; name=\"" + inputName + "\"\r\n\r\n");
			strBuilder.append (inputValue);
		}
		return strBuilder.toString ();
	}

	/**
	 * It will prepare the attached file list that will be sent to server.
	 *
	 * @param param, includes all requested params
	 * @return MPFile object list.
	 */
	@Override
	protected ArrayList<MPFile> generateAttachedFileList (MPRVSPConnectionParam param) {
		MPFile firstImage= null;
		ArrayList<MPFile> fileList = new ArrayList<MPFile>();

		// make the original image name, and add the image to the media list
		if (param.imagePath !=null && !param.imagePath.equals("")) {
			firstImage = new MPFile (param.imagePath, FIRST_IMAGE_ALIA);
			fileList.add (firstImage);
		}

		MPFile secImage= null;
		if (firstImage != null && param.secImagePath != null && !param.secImagePath.equals("")) {
			secImage = new MPFile (param.secImagePath, SECOND_IMAGE_ALIA);
			fileList.add (secImage);
		}

		// Only list images are renamed by serviceType; the single imagePath always goes out as
		// imgFile.
		String serviceType = param.textMap.get("serviceType");
		String imgFileAlia = FIRST_IMAGE_ALIA;
		if (null != serviceType &&
				(serviceType.equals(HUOTI_SERVICETYPE)
						|| serviceType.equals(SIGN_SERVICETYPE))) {
			imgFileAlia = HUOTI_IMAGE_ALIA;
		}
		// secImagePaths is read only when imagePaths is non-null, even if that list is empty.
		// Example: serviceType 11, imagePath p, imagePaths [a, b] and secImagePaths [c] give
		// imgFile p, imgFiles a, imgFiles b, imgFile_1 c. With any other serviceType, a and b go
		// out as imgFile.
		if (param.imagePaths != null) {
			if (param.imagePaths.size() != 0) {
				for (String imagePath : param.imagePaths) {
					firstImage = new MPFile (imagePath, imgFileAlia);
					fileList.add (firstImage);
				}
			}

			if (param.secImagePaths != null) {
				if (param.secImagePaths.size() == 0) {
					// Returning here yields the same list as falling through to the end.
					return fileList;
				}
				for (String secImagePath : param.secImagePaths) {
					secImage = new MPFile (secImagePath, SECOND_IMAGE_ALIA);
					fileList.add(secImage);
				}
			}
		}
		return fileList;
	}

	/**
	 * The reply text with status 0, or status -4 and a null text when there was no reply.
	 */
	@Override
	protected MPRVSPConnectionResult generateMatchResult (MPNetParseResult netResult) {
		MPRVSPConnectionResult result = new MPRVSPConnectionResult ();
		// An empty reply text passes through with status 0. No failure body is chosen here,
		// because this method receives no param and so no responseType.
		result.status = null == netResult ? -4 : 0;
		result.result = null == netResult ? null : netResult.getContentText();
		return result;
	}

}
