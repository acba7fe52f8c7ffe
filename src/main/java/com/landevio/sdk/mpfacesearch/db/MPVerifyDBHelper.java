/*
 * Opens the app's SQLite database, which holds a registered-person table and a verification-record
 * table, and on first use moves an existing database file from a fixed external-storage path into
 * the app's database directory. The move runs inside the constructor, as an argument to the
 * SQLiteOpenHelper super call, so the file is in place before the helper opens anything. The
 * helper opens lazily on the first getReadableDatabase or getWritableDatabase call, and onCreate
 * then builds both tables. The provider reads cursor columns by fixed index, so the column order
 * in the two create statements must stay as it is.
 */
package com.landevio.sdk.mpfacesearch.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.landevio.sdk.mpbasecore.util.MPLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 功能 ：存放人员信息数据库
 */
public class MPVerifyDBHelper extends SQLiteOpenHelper {
	private static final String TAG = "MPVerifyDBHelper";

	// 数据库名称
	private static final String DB_NAME = "mpface.db";

	// 旧版本数据库存放路径
	private static final String LEGACY_DB_PATH = "/mnt/sdcard/Landevio/SDK/DB/mpface.db";

	private static final int VERSION = 1;

	public static final String TABLE_PERSON_LIB = "person_lib";// 人脸人员库信息表

	public static final String TABLE_PERSON_RECORD = "person_record";// 人脸认证记录表
	// 人脸人员库信息表列名称
	private static final String CREATE_PERSON_LIB_TABLE = "CREATE TABLE " + TABLE_PERSON_LIB + "(" + "'_id' INTEGER PRIMARY KEY ," + "'U_ID' TEXT," + "'NAME' TEXT," + "'SEX' TEXT," + "'NATION' TEXT," + "'BIRTHDAY' TEXT," + "'ADDRESS' TEXT," + "'NUMBER' TEXT,"
			+ "'OFFICE' TEXT," + "'VALIDITY' TEXT," + "'FACESCORE' TEXT," + "'FACERESULT' TEXT," + "'ID_CARD_IMAGE' TEXT," + "'FACE_IMAGE' TEXT," + "'FINGER_LIB_ID' TEXT," + "'FINGER_LIB_FPT' TEXT," + "'FINGER_LIB_IMAGE' TEXT," + "'LOCTION' TEXT,"
			+ "'CREATTIME' TEXT," + "'UP_SERVER_FLAG' TEXT," + "'PHONE_NUM' TEXT," + "'FACE_FEATURE' TEXT," + "'FINGER_FEATURE' TEXT," + "'DELETE_FLAG' TEXT" + ");";

	// 人脸认证记录表列名称
	private static final String CREATE_PERSON_RECORD_TABLE = "CREATE TABLE " + TABLE_PERSON_RECORD + "(" + "'_id' INTEGER PRIMARY KEY ," + "'U_ID' TEXT," + "'NAME' TEXT," + "'SEX' TEXT," + "'NATION' TEXT," + "'BIRTHDAY' TEXT," + "'ADDRESS' TEXT,"
			+ "'NUMBER' TEXT," + "'OFFICE' TEXT," + "'VALIDITY' TEXT," + "'FACESCORE' TEXT," + "'FACERESULT' TEXT," + "'ID_CARD_IMAGE' TEXT," + "'FACE_IMAGE' TEXT," + "'FACE_LOC_IMAGE' TEXT," + "'FINGER_LIB_ID' TEXT," + "'FINGER_LIB_FPT' TEXT,"
			+ "'FINGER_LIB_IMAGE' TEXT," + "'FINGER_COLLECT_IMAGE' TEXT," + "'FINGER_COLLECT_FPT' TEXT," + "'FINGER_SCORE' TEXT," + "'FINGER_RESULT' TEXT," + "'LOCTION' TEXT," + "'CREATTIME' TEXT," + "'UP_SERVER_FLAG' TEXT," + "'PHONE_NUM' TEXT,"
			+ "'DELETE_FLAG' TEXT" + ");";

	public MPVerifyDBHelper(Context context) {
		super(context, moveLegacyDatabase(context), null, VERSION);
	}

	/**
	 * Always returns DB_NAME and is run for its copying side effect. It does nothing when the app
	 * database already exists or the legacy path is not a regular file, so an existing app
	 * database is never overwritten.
	 */
	private static String moveLegacyDatabase(Context context) {
		File target = context.getDatabasePath(DB_NAME);
		File legacy = new File(LEGACY_DB_PATH);
		if (target.exists() || !legacy.isFile()) {
			return DB_NAME;
		}
		File parent = target.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		boolean copied = false;
		// The streams are closed by try-with-resources before the delete steps below run, so the
		// copied file is complete and no handle stays open.
		try (InputStream in = new FileInputStream(legacy);
			 OutputStream out = new FileOutputStream(target)) {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			copied = true;
		} catch (IOException e) {
			MPLog.w(TAG, "move database failed: " + e.getMessage());
		}
		// The legacy file and its rollback journal are removed only after a full copy. A failed
		// copy deletes the partial target instead, so the next construction finds no target and
		// tries again.
		if (copied) {
			legacy.delete();
			new File(LEGACY_DB_PATH + "-journal").delete();
		} else {
			target.delete();
		}
		return DB_NAME;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		MPLog.d(TAG, "onCreate()");
		db.execSQL(CREATE_PERSON_LIB_TABLE);
		db.execSQL(CREATE_PERSON_RECORD_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops a table named idcard if it is present and then runs onCreate. SQLiteOpenHelper
		// only calls this when VERSION is higher than the version stored in the database file.
		db.execSQL("DROP TABLE IF EXISTS idcard");
		onCreate(db);
	}

}
