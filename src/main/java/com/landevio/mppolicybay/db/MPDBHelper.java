/*
 * Defines and creates the local SQLite database that holds four tables: user logins, user detail
 * profiles, insurance records and image records. SQLiteOpenHelper calls onCreate when the database
 * file is first made and onUpgrade when the stored version is lower than VERSION. The table name
 * constants are public so that code outside this class can name the same tables.
 */
package com.landevio.mppolicybay.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MPDBHelper extends SQLiteOpenHelper {

    private static final String TAG = "MPDBHelper";

    public static final String TABLE_USER = "mp_user";      // 用户信息表
    public static final String TABLE_USER_DETAIL = "mp_user_detail";
    public static final String TABLE_INSU_RECORD = "mp_insurance_record";
    public static final String TABLE_IMAGE_INFO = "mp_image_info";

    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on existing installs, which drops
     * every table together with its rows.
     */
    private static final int VERSION = 1;
    private static final String DB_NAME = "mp_user.db";

    //--------------------user-----------------------
    private static final String CREATE_MP_RECORD_TABLE = "CREATE TABLE " + TABLE_USER
            + "('_id' INTEGER PRIMARY KEY ,"
            + "'U_ID' TEXT,"
            + "'USER_NAME' TEXT,"
            + "'PASS_WORD' TEXT,"
            + "'LIB_FACE_IMG' BLOB,"
            + "'LIB_FACE_FEATURE' BLOB"
            + ");";

    //--------------------user detail-----------------------
    private static final String CREATE_TABLE_USER_DETAIL = "CREATE TABLE " + TABLE_USER_DETAIL
            + "('_id' INTEGER PRIMARY KEY,"
            + "'reqUserId' TEXT,"
            + "'nickName' TEXT, "
            + "'realName' TEXT , "
            + "'idcardNum' TEXT, "
            + "'phone' TEXT, "
            + "'email' TEXT, "
            + "'avatar' TEXT,"
            + "'idVerifyFlag' TEXT,"
            + "'bankcardVerifyFlag' TEXT,"
            + "'liveVerifyFlag' TEXT,"
            + "'faceVerifyFlag' TEXT,"
            + "'companyPolicy' TEXT,"
            + "'typePolicy' TEXT,"
            + "'cityPolicy' TEXT, "
            + "'sex' TEXT,"
            + "'pathIdFront' TEXT,"
            + "'pathIdBack' TEXT,"
            + "'pathIdFace' TEXT,"
            + "'pathIdBank' TEXT, "
            + "'ext1' TEXT, "
            + "'ext2' TEXT, "
            + "'ext3' TEXT "
            + ");";

    //--------------------保险记录-----------------------
    private static final String CREATE_TABLE_INSU_RECORD = "CREATE TABLE " + TABLE_INSU_RECORD
            + "('Id' TEXT,'insuredUserId' TEXT,"
            + "'insuredName' TEXT,"
            + "'policyId' TEXT,"
            + "'insuranceType' TEXT,"
            + "'insuranceCompany' TEXT,"
            + "'insuranceCity' TEXT,"
            + "'submitUser' TEXT,"
            + "'createDate' TEXT,"
            + "'submitDate' TEXT,"
            + "'status' TEXT,"
            + "'ext1' TEXT,'ext2' TEXT,'ext3' TEXT "
            + ");";

    //--------------------images-----------------------
    private static final String CREATE_TABLE_IMAGE_INFO = "CREATE TABLE " + TABLE_IMAGE_INFO
            + "('Id' TEXT,"
            + "'filename' TEXT,"
            + "'fullpath' TEXT,"
            + "'dataType' TEXT,"
            + "'flowId' TEXT,"
            + "'createTime' TEXT,"
            + "'imageDesp' TEXT,"
            + "'status' TEXT,"
            + "'ext1' TEXT,'ext2' TEXT,'ext3' TEXT,"
            + "'ext4' TEXT,'ext5' TEXT,"
            + "'ext6' TEXT,'ext7' TEXT,'ext8' TEXT "
            + ");";


    /**
     * Nothing is opened here: SQLiteOpenHelper creates or upgrades the file on the first
     * getReadableDatabase or getWritableDatabase call. The null factory means default cursors are
     * used.
     */
    public MPDBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // The user and user detail tables get an INTEGER PRIMARY KEY _id, which SQLite fills as
        // the rowid when no value is given. The record and image tables declare no key, so rows
        // with the same Id are all accepted.
        db.execSQL(CREATE_MP_RECORD_TABLE);
        db.execSQL(CREATE_TABLE_USER_DETAIL);
        db.execSQL(CREATE_TABLE_INSU_RECORD);
        db.execSQL(CREATE_TABLE_IMAGE_INFO);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading discards the stored data rather than migrating it. Each table is dropped, and
        // IF EXISTS tolerates a table that is already gone. onCreate then rebuilds the current
        // schema from empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_DETAIL);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_INSU_RECORD);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_IMAGE_INFO);
        onCreate(db);
    }
}
