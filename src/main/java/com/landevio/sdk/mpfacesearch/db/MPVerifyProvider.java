/*
 * Serves the person library and verification record tables through a ContentProvider, and adds
 * static helpers that register, delete, count and read people by going back through the
 * ContentResolver. Each CRUD override uses sUriMatcher to map the URI to one of the two tables,
 * then passes projection, selection and sort order to SQLite unchanged. Registration counts the
 * library rows, picks the lowest unused U_ID from 1 to MAX_PERSON_COUNTS and inserts the row with
 * that ID. Readers turn each cursor row into an MPPersonInfo by fixed column index, which ties
 * them to the column order set in MPVerifyDBHelper.
 */
package com.landevio.sdk.mpfacesearch.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Base64;

import com.landevio.sdk.mpbasecore.util.MPLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能 ：面试信息数据库操作
 */
public class MPVerifyProvider extends ContentProvider {
	private static final String TAG = "MPVerifyProvider";
	private MPVerifyDBHelper mVerifyDBHelper;
	public static final String AUTHORITY = "com.landevio.sdk.mpfacesearch.db.MPVerifyProvider";
	/**
	 * addPerson, deletePerson, getPersonCounts, queryPersonByID, queryPerson, queryAll and
	 * getFreeID all use this URI, so they reach only the person library table.
	 */
	private static final Uri URI = Uri.parse("content://" + AUTHORITY + "/" + MPVerifyDBHelper.TABLE_PERSON_LIB);

	public static final String PERSON_UID = "U_ID";//人员编ID
	public static final String PERSON_NAME = "NAME";// 人员姓名
	public static final String PERSON_SEX = "SEX";// 人员性别
	public static final String PERSON_NATION = "NATION";// 民族
	public static final String PERSON_BIRTHDAY = "BIRTHDAY";// 出生日期
	public static final String PERSON_ADDRESS = "ADDRESS";// 地址
	public static final String PERSON_NUMBER = "NUMBER";//身份证号
	public static final String PERSON_OFFICE = "OFFICE";// 签发机关
	public static final String PERSON_VALIDITY = "VALIDITY";//有效期限
	public static final String PERSON_FACE_FEATURE = "FACE_FEATURE";//人脸特征
	public static final String PERSON_FINGER_FEATURE = "FINGER_FEATURE";//指纹特征
	public static final String PERSON_ID_CARD_IMAGE = "ID_CARD_IMAGE";//身份证照片


	public static final String RECORD_FACE_SCORE = "FACESCORE";//人脸比对分数
	public static final String RECORD_FACE_RESULT = "FACERESULT";//人脸比对结果
	public static final String RECORD_FACE_IMAGE = "FACE_IMAGE";//采集人脸图片
	public static final String RECORD_FACE_LOC_IMAGE = "FACE_LOC_IMAGE";//本地人脸照片
	public static final String RECORD_FINGER_LIB_ID = "FINGER_LIB_ID";//服务端指纹库ID
	public static final String RECORD_FINGER_LIB_FPT = "FINGER_LIB_FPT";//服务端指纹特征
	public static final String RECORD_FINGER_LIB_IMAGE = "FINGER_LIB_IMAGE";//服务端指纹图片
	public static final String RECORD_FINGER_COLLECT_IMAGE = "FINGER_COLLECT_IMAGE";//终端采集指纹图片
	public static final String RECORD_FINGER_COLLECT_FPT = "FINGER_COLLECT_FPT";//终端采集指纹特征
	public static final String RECORD_FINGER_SCORE = "FINGER_SCORE";//指纹比对分数
	public static final String RECORD_FINGER_RESULT = "FINGER_RESULT";//指纹比对结果
	public static final String RECORD_LOCTION = "LOCTION";//地址
	public static final String RECORD_CREATTIME = "CREATTIME";//创建时间
	public static final String RECORD_UP_SERVER_FLAG = "UP_SERVER_FLAG";//是否上传服务端标志
	public static final String RECORD_PHONE_NUM = "PHONE_NUM";//手机号
	public static final String RECORD_DELETE_FLAG = "DELETE_FLAG";//是否为已删除记录标志

	/**
	 * These negative codes share the int return with real results: addPerson returns either a U_ID
	 * of 1 or more or a negative code, and getPersonCounts returns either a count or -1.
	 */
	public final static int RESULT_ERROR_CURSOR_NULL=-1;/*初始化失败*/
	public final static int RESULT_ERROR_COUNTS_OUT=-2;/*人员数超过最大值*/
	public final static int RESULT_ERROR_ID_NONE=-3;/*人员ID不存在*/
	public final static int  RESULT_DELETE_SUCCESS=1;/*删除人员成功*/
	public final static int RESULT_OK=0;/*正常返回值*/

	/*最大可注册人脸数*/
	private static final int MAX_PERSON_COUNTS=500;

	/* Uri匹配码 */
	private static final int PERSONS_LIB = 1;
	private static final int PERSONS_RECORD = 2;
	/**
	 * Only the two exact table paths match. A URI with a row id appended, like the one insert
	 * returns, matches nothing, and every CRUD override throws IllegalArgumentException for it.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sUriMatcher.addURI(AUTHORITY, MPVerifyDBHelper.TABLE_PERSON_LIB, PERSONS_LIB);
		sUriMatcher.addURI(AUTHORITY, MPVerifyDBHelper.TABLE_PERSON_RECORD, PERSONS_RECORD);

	}

	@Override
	public boolean onCreate() {
		MPLog.d(TAG, "onCreate()");
		// Only the helper is built here; the database file is opened on the first query, insert,
		// delete or update call.
		mVerifyDBHelper = new MPVerifyDBHelper(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		SQLiteDatabase db = mVerifyDBHelper.getReadableDatabase();
		// The cursor is returned open, and each caller must close it.
		switch (sUriMatcher.match(uri)) {
			case PERSONS_LIB:
				cursor = db.query(MPVerifyDBHelper.TABLE_PERSON_LIB, projection, selection, selectionArgs, null, null, sortOrder);
				break;
			case PERSONS_RECORD:
				cursor = db.query(MPVerifyDBHelper.TABLE_PERSON_RECORD, projection, selection, selectionArgs, null, null, sortOrder);
				break;
			default:
				throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		String contentType = null;
		switch (sUriMatcher.match(uri)) {
			case PERSONS_LIB:
				contentType = "vnd.android.cursor.dir/person";
				break;
			case PERSONS_RECORD:
				contentType = "";
				break;
			default:
				throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
		}
		return contentType;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		MPLog.d(TAG, "uri = " + uri);
		Uri insertUri = null;
		SQLiteDatabase db = mVerifyDBHelper.getWritableDatabase();
		switch (sUriMatcher.match(uri)) {
			case PERSONS_LIB:
				// Passing "name" as the null-column hack lets an empty ContentValues still insert
				// a row. SQLiteDatabase.insert returns -1 on failure, and that value is appended
				// to the URI unchanged.
				long rowid = db.insert(MPVerifyDBHelper.TABLE_PERSON_LIB, "name", values);
				MPLog.d(TAG, "rowid = " + rowid);
				insertUri = ContentUris.withAppendedId(uri, rowid);
				// Observers registered on the table URI are notified here; delete and update send
				// no notification.
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			case PERSONS_RECORD:
				rowid = db.insert(MPVerifyDBHelper.TABLE_PERSON_RECORD, "name", values);
				insertUri = ContentUris.withAppendedId(uri, rowid);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			default:
				throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
		}
		return insertUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		SQLiteDatabase db = mVerifyDBHelper.getWritableDatabase();
		switch (sUriMatcher.match(uri)) {
			case PERSONS_LIB:
				// The selection goes straight to SQLite, so a null selection deletes every row of
				// the table. The result is the number of rows removed.
				count = db.delete(MPVerifyDBHelper.TABLE_PERSON_LIB, selection, selectionArgs);
				break;
			case PERSONS_RECORD:
				count = db.delete(MPVerifyDBHelper.TABLE_PERSON_RECORD, selection, selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = 0;
		SQLiteDatabase db = mVerifyDBHelper.getWritableDatabase();
		switch (sUriMatcher.match(uri)) {
			case PERSONS_LIB:
				// Returns the number of rows changed; a null selection updates every row.
				count = db.update(MPVerifyDBHelper.TABLE_PERSON_LIB, values, selection, selectionArgs);
				break;
			case PERSONS_RECORD:
				count = db.update(MPVerifyDBHelper.TABLE_PERSON_RECORD, values, selection, selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
		}
		return count;
	}
	/**
	 * 向人脸数据库添加数据（人脸注册）
	 * @param context
	 *           Context
	 * @param mPersonInfo
	 *           注册的人员信息
	 * @return 返回人脸注册结果//-1:初始化失败 -2：人员超过最大值
	 */
	public static int addPerson(Context context,MPPersonInfo mPersonInfo) {
		// The library table is read twice: once here to compare the row count with
		// MAX_PERSON_COUNTS, and again inside getFreeID to find the lowest unused U_ID.
		Cursor cursor = context.getContentResolver().query(URI, null, null, null, null);
		int mID=-1;
		if (cursor == null) {
			mID = RESULT_ERROR_CURSOR_NULL;
		} else {
			int mCount = cursor.getCount();
			if (mCount < MAX_PERSON_COUNTS) {

				ContentValues mInsertValues=new ContentValues();
				// Example: with rows whose U_ID values are 1, 2 and 4, the count is 3, getFreeID
				// returns 3, and 3 is both stored as U_ID and returned to the caller.
				mID = getFreeID(context);
				if (mID != RESULT_ERROR_COUNTS_OUT) {
					mInsertValues.put(PERSON_UID,mID);
					mInsertValues.put(PERSON_NAME,mPersonInfo.name);
					mInsertValues.put(PERSON_SEX,mPersonInfo.sex);
					mInsertValues.put(PERSON_NATION,mPersonInfo.nation);
					mInsertValues.put(PERSON_BIRTHDAY,mPersonInfo.birthday);
					mInsertValues.put(PERSON_ADDRESS,mPersonInfo.address);
					mInsertValues.put(PERSON_NUMBER,mPersonInfo.number);
					mInsertValues.put(PERSON_OFFICE,mPersonInfo.office);
					mInsertValues.put(PERSON_VALIDITY,mPersonInfo.validity);
					mInsertValues.put(RECORD_PHONE_NUM,mPersonInfo.phoneNum);
					mInsertValues.put(RECORD_FACE_IMAGE,mPersonInfo.faceImagePath);
					// With Base64.DEFAULT the TEXT column holds line-wrapped Base64. Other
					// MPPersonInfo fields, such as the ID card image path or the finger data, are
					// not written to the row.
					mInsertValues.put(PERSON_FACE_FEATURE, Base64.encodeToString(mPersonInfo.faceFeatureByte, Base64.DEFAULT));
					// The URI that insert returns is not used; the method's result is the chosen
					// ID.
					context.getContentResolver().insert(URI, mInsertValues);
					cursor.close();
					cursor = null;
				} else {
					cursor.close();
					mID = RESULT_ERROR_COUNTS_OUT;//返回-2：人员超过最大值
				}
			} else {
				cursor.close();
				mID = RESULT_ERROR_COUNTS_OUT;//返回-2：人员超过最大值
			}
		}
		return mID;
	}
	/**
	 * 删除人脸数据库中某个ID的数据（注销人脸）
	 * @param context
	 *      Context
	 * @param mID
	 *      删除人脸id
	 * @return 删除的人员数 -3：人员ID不存在
	 */
	public static int deletePerson(Context context,int mID) {
		int deleteResult;
		// IDs outside 1 to 500 return -3 without touching the database. An in-range ID with no
		// matching row gets 0 from the delete count, not -3.
		if (mID > MAX_PERSON_COUNTS || mID <=0) {//判断传进来是的人员的ID是否大于最大ID或者小于0
			deleteResult = RESULT_ERROR_ID_NONE;//返回-3：人员ID不存在
		} else {
			String mDeleteArgs = String.valueOf(mID);
			// U_ID is a TEXT column, so the ID is bound as its decimal string, the same form the
			// integer stored by addPerson takes under that column type.
			deleteResult=context.getContentResolver().delete(URI, PERSON_UID + "=?", new String[]{mDeleteArgs});
		}
		return deleteResult;
	}
	/**
	 * 获取人脸数据库中注册人员数量
	 * @param context
	 *   Context
	 * @return 返回注册人脸数
	 */
	public static int  getPersonCounts(Context context){
		Cursor cursor = context.getContentResolver().query(URI, null, null, null, null);
		int mCount=0;
		if (cursor == null) {
			// A null cursor reports -1, so callers must tell this apart from a count of 0.
			mCount = RESULT_ERROR_CURSOR_NULL;//返回-1：初始化失败
		} else {
			 mCount = cursor.getCount();
			cursor.close();
			cursor = null;
		}
		return mCount;
	}
	/**
	 * 通过UID查询单个人员信息
	 * @param mID  查询的人员ID
	 * @return  查询的单个人员信息
	 */
	public MPPersonInfo queryPersonByID(int mID) {
		MPPersonInfo mPersonInfo = null;
		// This method uses getContext(), so unlike the static helpers it needs a provider instance
		// the system has attached. It checks the same 1 to 500 range as deletePerson.
		if (mID > MAX_PERSON_COUNTS || mID <=0) {
			MPLog.w(TAG,"id out");
		} else {
			String mID2 = String.valueOf(mID);
			Cursor cursor = getContext().getContentResolver().query(URI, null, PERSON_UID + "=?", new String[]{mID2}, null);
			if (cursor != null) {
				// If several rows share the U_ID, each one overwrites mPersonInfo and the last row
				// read is returned; with no match the result stays null.
				while (cursor.moveToNext()) {
					mPersonInfo = new MPPersonInfo();
					// The fixed indexes follow the library column order with _id at index 0, which
					// holds here because the projection is null.
					mPersonInfo.uID = cursor.getString(1);
					mPersonInfo.name = cursor.getString(2);
					mPersonInfo.sex = cursor.getString(3);
					mPersonInfo.nation = cursor.getString(4);
					mPersonInfo.birthday = cursor.getString(5);
					mPersonInfo.address = cursor.getString(6);
					mPersonInfo.number = cursor.getString(7);
					mPersonInfo.office = cursor.getString(8);
					mPersonInfo.validity = cursor.getString(9);
					mPersonInfo.faceScore = cursor.getString(10);
					mPersonInfo.faceResult = cursor.getString(11);
					mPersonInfo.cardImagePath = cursor.getString(12);
					mPersonInfo.faceImagePath = cursor.getString(13);
					mPersonInfo.fingerID = cursor.getString(14);
					mPersonInfo.fingerLibfptPath = cursor.getString(15);
					mPersonInfo.fingerLibImgPath = cursor.getString(16);
					mPersonInfo.loction = cursor.getString(17);
					mPersonInfo.faceCompareTime = cursor.getString(18);
					mPersonInfo.upflg = cursor.getString(19);
					mPersonInfo.phoneNum = cursor.getString(20);
					mPersonInfo.faceFeature = cursor.getString(21);
					mPersonInfo.fingerFeature = cursor.getString(22);
					mPersonInfo.deleteflg = cursor.getString(23);
					MPLog.d(TAG, "queryPersonByID( ) -> name = " + mPersonInfo.name);
				}
				cursor.close();
				cursor = null;
			}
		}
		return mPersonInfo;
	}
	/**
	 * 按查询条件查询单个人员信息
	 * @return 查询的单个人员信息
	 */
	public  MPPersonInfo queryPerson( String[] projection,String selection, String[] selectionArgs, String sortOrder) {
		MPPersonInfo mPersonInfo = null;
		// The caller's selection, arguments and sort order go straight to the library table, and
		// only the last matching row is returned.
		Cursor cursor = getContext().getContentResolver().query(URI, projection, selection, selectionArgs, sortOrder);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				mPersonInfo = new MPPersonInfo();
				// These indexes assume the full library column order, so the projection must be
				// null or list every column in table order. A shorter projection shifts or
				// overruns the indexes.
				mPersonInfo.uID = cursor.getString(1);
				mPersonInfo.name = cursor.getString(2);
				mPersonInfo.sex = cursor.getString(3);
				mPersonInfo.nation = cursor.getString(4);
				mPersonInfo.birthday = cursor.getString(5);
				mPersonInfo.address = cursor.getString(6);
				mPersonInfo.number = cursor.getString(7);
				mPersonInfo.office = cursor.getString(8);
				mPersonInfo.validity = cursor.getString(9);
				mPersonInfo.faceScore = cursor.getString(10);
				mPersonInfo.faceResult = cursor.getString(11);
				mPersonInfo.cardImagePath = cursor.getString(12);
				mPersonInfo.faceImagePath = cursor.getString(13);
				mPersonInfo.fingerID = cursor.getString(14);
				mPersonInfo.fingerLibfptPath = cursor.getString(15);
				mPersonInfo.fingerLibImgPath = cursor.getString(16);
				mPersonInfo.loction = cursor.getString(17);
				mPersonInfo.faceCompareTime = cursor.getString(18);
				mPersonInfo.upflg = cursor.getString(19);
				mPersonInfo.phoneNum = cursor.getString(20);
				mPersonInfo.faceFeature = cursor.getString(21);
				mPersonInfo.fingerFeature = cursor.getString(22);
				mPersonInfo.deleteflg = cursor.getString(23);
				MPLog.d(TAG, "queryPersonByUID( ) -> name = " + mPersonInfo.name);
			}
			cursor.close();
			cursor = null;
		}
		return mPersonInfo;
	}
	/**
	 * 获取人员信息表中所有人员信息
	 * @param context
	 *           query()上下文
	 * @return 所有人员实体类集合
	 */
	public static List<MPPersonInfo> queryAll(Context context) {
		List<MPPersonInfo> mPersonInfoList = new ArrayList<>();
		// The URI is parsed again from its own string, which gives an equal URI for the person
		// library.
		Uri mQueryuri = Uri.parse(URI.toString());
		Cursor cursor = context.getContentResolver().query(mQueryuri, null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				MPPersonInfo mPersonInfo = new MPPersonInfo();
				mPersonInfo.uID = cursor.getString(1);
				mPersonInfo.name = cursor.getString(2);
				mPersonInfo.sex = cursor.getString(3);
				mPersonInfo.nation = cursor.getString(4);
				mPersonInfo.birthday = cursor.getString(5);
				mPersonInfo.address = cursor.getString(6);
				mPersonInfo.number = cursor.getString(7);
				mPersonInfo.office = cursor.getString(8);
				mPersonInfo.validity = cursor.getString(9);
				mPersonInfo.faceScore = cursor.getString(10);
				mPersonInfo.faceResult = cursor.getString(11);
				mPersonInfo.cardImagePath = cursor.getString(12);
				mPersonInfo.faceImagePath = cursor.getString(13);
				mPersonInfo.fingerID = cursor.getString(14);
				mPersonInfo.fingerLibfptPath = cursor.getString(15);
				mPersonInfo.fingerLibImgPath = cursor.getString(16);
				mPersonInfo.loction = cursor.getString(17);
				mPersonInfo.faceCompareTime = cursor.getString(18);
				mPersonInfo.upflg = cursor.getString(19);
				mPersonInfo.phoneNum = cursor.getString(20);
				mPersonInfo.faceFeature = cursor.getString(21);
				mPersonInfo.fingerFeature = cursor.getString(22);
				mPersonInfo.deleteflg = cursor.getString(23);
				// Inserting at index 0 reverses the cursor order, so the row read last comes first
				// in the list.
				mPersonInfoList.add(0 ,mPersonInfo);
			}
			cursor.close();
			cursor = null;
		}
		return mPersonInfoList;
	}

	/**
	 * 通过Uri获取从人脸认证记录数据库中获取所有人脸认证记录
	 * @param context
	 *   QUERY()上下文
	 * @param mQueryuri
	 *   QUERY URI
	 * @param projection
	 *   查询列数组
	 * @param selection
	 *   查询列
	 * @param selectionArgs
	 *   查询列参数
	 * @param sortOrder
	 *   排序
	 * @return 所有人员实体类集合
	 */
	private static List<MPPersonInfo> queryAllpersonsRecord(Context context,Uri mQueryuri,String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<MPPersonInfo> mPersonInfoList = new ArrayList<>();
		// The indexes below follow the record table's column order. There, index 14 is
		// FACE_LOC_IMAGE, and every field after it sits one or more places later than in the
		// library readers.
		Cursor cursor = context.getContentResolver().query(mQueryuri,projection,selection,selectionArgs,sortOrder);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				MPPersonInfo mPersonInfo = new MPPersonInfo();
				mPersonInfo.uID = cursor.getString(1);
				mPersonInfo.name = cursor.getString(2);
				mPersonInfo.sex = cursor.getString(3);
				mPersonInfo.nation = cursor.getString(4);
				mPersonInfo.birthday = cursor.getString(5);
				mPersonInfo.address = cursor.getString(6);
				mPersonInfo.number = cursor.getString(7);
				mPersonInfo.office = cursor.getString(8);
				mPersonInfo.validity = cursor.getString(9);
				mPersonInfo.faceScore = cursor.getString(10);
				mPersonInfo.faceResult = cursor.getString(11);
				mPersonInfo.cardImagePath = cursor.getString(12);
				mPersonInfo.faceImagePath = cursor.getString(13);
				mPersonInfo.faceLocPath = cursor.getString(14);
				mPersonInfo.fingerID = cursor.getString(15);
				mPersonInfo.fingerLibfptPath = cursor.getString(16);
				mPersonInfo.fingerLibImgPath = cursor.getString(17);
				mPersonInfo.fingerLocaleImgPath = cursor.getString(18);
				mPersonInfo.fingerLocaleFptPath = cursor.getString(19);
				mPersonInfo.fingerScore = cursor.getString(20);
				mPersonInfo.fingerResult = cursor.getString(21);
				mPersonInfo.loction = cursor.getString(22);
				mPersonInfo.faceCompareTime = cursor.getString(23);
				mPersonInfo.upflg = cursor.getString(24);
				mPersonInfo.phoneNum = cursor.getString(25);
				mPersonInfo.deleteflg = cursor.getString(26);
				MPLog.d(TAG, "queryAllpersons( ) -> " + mPersonInfo.toString());
				mPersonInfoList.add(mPersonInfo);
			}
			cursor.close();
			cursor = null;
		}
		return mPersonInfoList;
	}
/**
 * 获取当前人脸可注册的最小ID
 * @param context
 *        Context
 * @return 当前可以注册的最小ID //-2：人员超过最大值
 */
	private static int getFreeID(Context context) {
		int mMinID = RESULT_ERROR_COUNTS_OUT;
		ArrayList<String> mIdList = new ArrayList<>();
		// The candidate list holds "1" to "500" as strings in ascending order, so after removals
		// its first element is the lowest unused ID.
		for (int i = 1; i < MAX_PERSON_COUNTS +1 ; i++) {
			mIdList.add(String.valueOf(i));
		}
		Cursor cursor = context.getContentResolver().query(URI, null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String id = cursor.getString(1);
				// Matching is by exact string, so a stored U_ID such as "01" does not remove "1".
				if (mIdList.contains(id)) {
					mIdList.remove(id);
				}
			}
			cursor.close();
			cursor = null;
			// Example: stored U_ID values 1, 2 and 3 leave "4" first, so the method returns 4.
			// With all 500 present the list is empty and the method returns -2.
			if (mIdList.size() > 0) {
				mMinID = Integer.valueOf(mIdList.get(0));
			} else {
				mMinID = RESULT_ERROR_COUNTS_OUT;
			}
		} else {
			// A null cursor yields 1, and an empty table leaves "1" first in the list.
			mMinID = 1;
		}
		return mMinID;
	}
}
