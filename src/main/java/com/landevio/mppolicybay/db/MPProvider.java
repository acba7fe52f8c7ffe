/*
 * Exposes four SQLite tables (users, user details, insurance records and image records) through a
 * content provider, and wraps common reads and writes in static helpers that go through the
 * ContentResolver. Each helper turns a model object into ContentValues or turns cursor rows back
 * into model objects, then calls one of the four URIs. The UriMatcher maps each URI to a table
 * name, and query, insert, update and delete dispatch on that match. The database helper is
 * created in onCreate, and every provider call opens the database through it. Cursor readers use
 * fixed column positions, so they depend on each table's column order.
 */
package com.landevio.mppolicybay.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class MPProvider extends ContentProvider {

    /**
     * Set in onCreate and used by each CRUD method to open the database on every call, so onCreate
     * must run before any query, insert, update or delete.
     */
    private MPDBHelper mDataHelper;
    private static final String TAG = "MPProvider";

    public static final String AES_KEY = "YOUR_AES_KEY";

    /**
     * ContentResolver calls reach this provider only when this authority string matches the
     * authority the provider is registered under.
     */
    public static final String AUTHORITY = "com.landevio.mppolicybay.db.MPProvider";

    /**
     * Each URI ends in a path that the matcher maps to the table of the same name; the static
     * helpers below pass these URIs to the resolver.
     */
    public static final Uri URI = Uri.parse("content://" + AUTHORITY + "/mp_user");
    public static final Uri URI_DETAIL = Uri.parse("content://" + AUTHORITY + "/mp_user_detail");
    public static final Uri URI_INSU_RECORD = Uri.parse("content://" + AUTHORITY + "/mp_insurance_record");
    public static final Uri URI_IMAGE_INFO = Uri.parse("content://" + AUTHORITY + "/mp_image_info");

    /**
     * Column names for the user table, used as ContentValues keys in creatContentValues and in the
     * USER_NAME selection; they must match the table's column names.
     */
    public static final String USER_UID = "U_ID";
    public static final String USER_NAME = "USER_NAME";
    public static final String USER_PSW = "PASS_WORD";
    public static final String USER_LIB_FACE_IMG = "LIB_FACE_IMG";
    public static final String USER_LIB_FACE_FEATURE = "LIB_FACE_FEATURE";

    /**
     * Column names for the user detail table, used as keys by creatContentValuesDetail.
     */
    public static final String DETAIL_REQUSERID = "REQUSERID";
    public static final String DETAIL_NICKNAME = "NICKNAME";
    public static final String DETAIL_REALNAME = "REALNAME";
    public static final String DETAIL_IDCARDNUM = "IDCARDNUM";
    public static final String DETAIL_PHONE = "PHONE";
    public static final String DETAIL_EMAIL = "EMAIL";
    public static final String DETAIL_AVATAR = "AVATAR";
    public static final String DETAIL_IDVERIFYFLAG = "IDVERIFYFLAG";
    public static final String DETAIL_BANKCARDVERIFYFLAG = "BANKCARDVERIFYFLAG";
    public static final String DETAIL_LIVEVERIFYFLAG = "LIVEVERIFYFLAG";
    public static final String DETAIL_FACEVERIFYFLAG = "FACEVERIFYFLAG";
    public static final String DETAIL_COMPANYPOLICY = "COMPANYPOLICY";
    public static final String DETAIL_TYPEPOLICY = "TYPEPOLICY";
    public static final String DETAIL_CITYPOLICY = "CITYPOLICY";
    public static final String DETAIL_SEX = "SEX";
    public static final String DETAIL_PATHIDFRONT = "PATHIDFRONT";
    public static final String DETAIL_PATHIDBACK = "PATHIDBACK";
    public static final String DETAIL_PATHIDFACE = "PATHIDFACE";
    public static final String DETAIL_PATHIDBANK = "PATHIDBANK";
    public static final String DETAIL_EXT1 = "EXT1";
    public static final String DETAIL_EXT2 = "EXT2";
    public static final String DETAIL_EXT3 = "EXT3";

    /**
     * Column names for the image table; IMAGE_ID and RECORD_ID are both "ID" and the EXT names
     * repeat across tables, which works because each set targets its own table.
     */
    public static final String IMAGE_ID = "ID";
    public static final String IMAGE_FILENAME = "FILENAME";
    public static final String IMAGE_FULLPATH = "FULLPATH";
    public static final String IMAGE_DATATYPE = "DATATYPE";
    public static final String IMAGE_FLOWID = "FLOWID";
    public static final String IMAGE_CREATETIME = "CREATETIME";
    public static final String IMAGE_IMAGEDESP = "IMAGEDESP";
    public static final String IMAGE_STATUS = "STATUS";
    public static final String IMAGE_EXT1 = "EXT1";
    public static final String IMAGE_EXT2 = "EXT2";
    public static final String IMAGE_EXT3 = "EXT3";
    public static final String IMAGE_EXT4 = "EXT4";
    public static final String IMAGE_EXT5 = "EXT5";
    public static final String IMAGE_EXT6 = "EXT6";
    public static final String IMAGE_EXT7 = "EXT7";
    public static final String IMAGE_EXT8 = "EXT8";

    /**
     * Column names for the insurance record table, used as keys by creatContentValuesInsu.
     */
    public static final String RECORD_ID = "ID";
    public static final String RECORD_INSUREDUSERID = "INSUREDUSERID";
    public static final String RECORD_INSUREDNAME = "INSUREDNAME";
    public static final String RECORD_POLICYID = "POLICYID";
    public static final String RECORD_INSURANCETYPE = "INSURANCETYPE";
    public static final String RECORD_INSURANCECOMPANY = "INSURANCECOMPANY";
    public static final String RECORD_INSURANCECITY = "INSURANCECITY";
    public static final String RECORD_SUBMITUSER = "SUBMITUSER";
    public static final String RECORD_CREATEDATE = "CREATEDATE";
    public static final String RECORD_SUBMITDATE = "SUBMITDATE";
    public static final String RECORD_STATUS = "STATUS";
    public static final String RECORD_EXT1 = "EXT1";
    public static final String RECORD_EXT2 = "EXT2";
    public static final String RECORD_EXT3 = "EXT3";

    /**
     * Match codes returned by sUriMatcher; each must be distinct and differ from
     * UriMatcher.NO_MATCH (-1), which falls through to the default branch and throws.
     */
    private static final int MP_RECORD = 1;
    private static final int CODE_USER_DETAIL = 2;
    private static final int CODE_INSURANCE_RECORD = 3;
    private static final int CODE_IMAGE_INFO = 4;
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sUriMatcher.addURI(AUTHORITY, "mp_user", MP_RECORD);
        sUriMatcher.addURI(AUTHORITY, "mp_user_detail", CODE_USER_DETAIL);
        sUriMatcher.addURI(AUTHORITY, "mp_insurance_record", CODE_INSURANCE_RECORD);
        sUriMatcher.addURI(AUTHORITY, "mp_image_info", CODE_IMAGE_INFO);
    }

    public MPProvider() {
    }

    @Override
    public boolean onCreate() {

        // Only builds the helper; the database itself is opened later by getReadableDatabase or
        // getWritableDatabase.
        mDataHelper = new MPDBHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Cursor cursor;

        // The switch picks the table, and projection, selection, args and sort order pass straight
        // to SQLiteDatabase.query with no grouping or having clause.
        SQLiteDatabase db = mDataHelper.getReadableDatabase();

        // A URI that matches no registered path returns NO_MATCH and reaches the default branch.
        switch (sUriMatcher.match(uri)){
            case MP_RECORD:
                cursor = db.query("mp_user", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case CODE_USER_DETAIL:
                cursor = db.query("mp_user_detail", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case CODE_INSURANCE_RECORD:
                cursor = db.query("mp_insurance_record", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case CODE_IMAGE_INFO:
                cursor = db.query("mp_image_info", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
        }

        return cursor;
    }

    @Override
    public String getType(Uri uri) {

        // Returns a fixed string per table: the user table maps to "", and an unknown URI throws
        // rather than returning null.
        String s = "";
        switch (sUriMatcher.match(uri)) {
            case MP_RECORD:
                s = "";
                break;
            case CODE_USER_DETAIL:
                s = "user_detail";
                break;
            case CODE_INSURANCE_RECORD:
                s = "insurance_record";
                break;
            case CODE_IMAGE_INFO:
                s = "image_info";
                break;
            default:
                throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());

        }

        return s;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {

        Uri insertUri;
        // Each case inserts into its table, builds the result URI from the new row id and notifies
        // observers of the table URI.
        SQLiteDatabase db = mDataHelper.getWritableDatabase();
        switch (sUriMatcher.match(uri)) {

            case MP_RECORD: {
                // The second argument is SQLiteDatabase's nullColumnHack, which names a column to
                // set to NULL when contentValues is empty so the insert still produces valid SQL.
                long rowid = db.insert("mp_user", USER_UID, contentValues);
                // SQLiteDatabase.insert returns -1 on failure, so in that case the returned URI
                // ends in "/-1" instead of a real row id.
                insertUri = ContentUris.withAppendedId(uri, rowid);
                // Observers registered on the table URI are notified after each insert; delete and
                // update below send no notification.
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }
            case CODE_USER_DETAIL: {
                long rowid = db.insert("mp_user_detail", "reqUserId", contentValues);
                insertUri = ContentUris.withAppendedId(uri, rowid);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }
            case CODE_INSURANCE_RECORD: {
                long rowid = db.insert("mp_insurance_record", "Id", contentValues);
                insertUri = ContentUris.withAppendedId(uri, rowid);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }
            case CODE_IMAGE_INFO: {
                long rowid = db.insert("mp_image_info", "Id", contentValues);
                insertUri = ContentUris.withAppendedId(uri, rowid);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }
            default:
                throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
        }
        return insertUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        int count;

        // SQLiteDatabase.delete with a null selection removes every row in the table; the return
        // value is the number of rows removed.
        SQLiteDatabase db = mDataHelper.getWritableDatabase();
        switch (sUriMatcher.match(uri)) {
            case MP_RECORD:
                count = db.delete("mp_user", selection, selectionArgs);
                break;
            case CODE_USER_DETAIL:
                count = db.delete("mp_user_detail", selection, selectionArgs);
                break;
            case CODE_INSURANCE_RECORD:
                count = db.delete("mp_insurance_record", selection, selectionArgs);
                break;
            case CODE_IMAGE_INFO:
                count = db.delete("mp_image_info", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
        }

        return count;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {

        int count;

        // Returns the number of rows changed; a null selection updates every row in the chosen
        // table.
        SQLiteDatabase db = mDataHelper.getWritableDatabase();
        switch (sUriMatcher.match(uri)) {
            case MP_RECORD:
                count = db.update("mp_user", contentValues, selection, selectionArgs);
                break;
            case CODE_USER_DETAIL:
                count = db.update("mp_user_detail", contentValues, selection, selectionArgs);
                break;
            case CODE_INSURANCE_RECORD:
                count = db.update("mp_insurance_record", contentValues, selection, selectionArgs);
                break;
            case CODE_IMAGE_INFO:
                count = db.update("mp_image_info", contentValues, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
        }

        return count;
    }


    /**
     * Converts the model with creatContentValues and inserts it through the resolver; the
     * resulting row URI is discarded.
     */
    public static void insertData(Context context, MPUserInfo insertInfo) {

        ContentValues values = creatContentValues(insertInfo);
        context.getContentResolver().insert(URI, values);

    }

    /**
     * Same flow as the other insertData overloads, for a user detail row.
     */
    public static void insertData(Context context, MPUserDetail insertInfo) {

        ContentValues values = creatContentValuesDetail(insertInfo);
        context.getContentResolver().insert(URI_DETAIL, values);

    }

    /**
     * Same flow, for an insurance record row.
     */
    public static void insertData(Context context, MPInsuranceRecord insertInfo) {

        ContentValues values = creatContentValuesInsu(insertInfo);
        context.getContentResolver().insert(URI_INSU_RECORD, values);

    }

    /**
     * Same flow, for an image row.
     */
    public static void insertData(Context context, MPImageInfo imageInfo) {

        ContentValues values = creatContentValuesImage(imageInfo);
        context.getContentResolver().insert(URI_IMAGE_INFO, values);

    }

    /**
     * Deletes every user row whose U_ID equals uid, passed as a bound argument; returns the count
     * removed, which is 0 when nothing matches.
     */
    public static int deleteData(Context context, String uid) {
        return context.getContentResolver().delete(URI, "U_ID=?", new String[]{uid});
    }


    /**
     * Applies cv to user rows that match the caller's selection; a null selection updates every
     * user row.
     */
    public static int updateData(Context context, ContentValues cv, String selString, String[] selStringArgs) {

        return context.getContentResolver().update(URI, cv, selString, selStringArgs);

    }

    /**
     * Applies only the keys present in cv, so columns not in cv keep their current values.
     */
    public static int updateUserDetail(Context context, ContentValues cv, String selString, String[] selStringArgs){
        return context.getContentResolver().update(URI_DETAIL, cv, selString, selStringArgs);
    }

    /**
     * Every detail column is written, including fields that are null on updateInfo, which
     * overwrites the stored values with NULL; the row count is discarded.
     */
    public static void updateUserDetail(Context context, MPUserDetail updateInfo, String selString, String[] selStringArgs){

        ContentValues values = creatContentValuesDetail(updateInfo);

        context.getContentResolver().update(URI_DETAIL, values, selString, selStringArgs);
    }

    /**
     * Partial update of image rows through the image URI; returns the count changed.
     */
    public static int updateImageInfo(Context context, ContentValues cv, String selString, String[] selStringArgs){
        return context.getContentResolver().update(URI_IMAGE_INFO, cv, selString, selStringArgs);
    }

    /**
     * Partial update of insurance record rows; returns the count changed.
     */
    public static int updateInsuRecord(Context context, ContentValues cv, String selString, String[] selStringArgs){
        return context.getContentResolver().update(URI_INSU_RECORD, cv, selString, selStringArgs);
    }

    /**
     * Loads every user row, then reads the one at the zero-based position; position must be within
     * 0 to count-1, otherwise moveToPosition returns false and the getString calls throw.
     */
    public static MPUserInfo queryByPosition(Context context, int position) {

        Cursor cursor = context.getContentResolver().query(URI, null, null, null, null);

        cursor.moveToPosition(position);

        MPUserInfo info = new MPUserInfo();

        // Reads columns 1 to 5 and skips column 0, which matches the order of the five USER_
        // constants only if the table's first column is something else.
        info.uid = cursor.getString(1);
        info.userName = cursor.getString(2);
        info.psw = cursor.getString(3);
        info.libFaceImg = cursor.getBlob(4);
        info.libFaceFeature = cursor.getBlob(5);

        cursor.close();

        return info;
    }

    /**
     * Selects user rows whose USER_NAME equals userName; returns null when the cursor is null or
     * no row matches.
     */
    public static MPUserInfo queryByUserName(Context context, String userName) {

        Cursor cursor = context.getContentResolver().query(URI, null, USER_NAME + " = ?", new String[]{userName}, null);

        MPUserInfo info = null;

        if (cursor != null) {

            // If several rows match, each pass replaces info, so the last row in cursor order is
            // returned.
            while (cursor.moveToNext()) {
                info = new MPUserInfo();

                info.uid = cursor.getString(1);
                info.userName = cursor.getString(2);
                info.psw = cursor.getString(3);
                info.libFaceImg = cursor.getBlob(4);
                info.libFaceFeature = cursor.getBlob(5);
            }
            cursor.close();
            return info;
        }
        return info;
    }

    /**
     * The userName argument is matched against the phone column, not a name column; SQLite column
     * names ignore case, so "phone" finds PHONE.
     */
    public static MPUserDetail queryUserDetailByUserName(Context context, String userName){

        Cursor cursor = context.getContentResolver().query(URI_DETAIL, null, "phone = ?", new String[]{userName}, null);

        MPUserDetail info = null;

        if (cursor != null) {

            // Keeps only the last matching row; null when there is none.
            while (cursor.moveToNext()) {
                info = getUserDetail(cursor);
            }

            cursor.close();

            return info;
        }

        return info;
    }

    /**
     * Maps the cursor's current row to a detail object; the caller must already have moved the
     * cursor onto a row.
     */
    private static MPUserDetail getUserDetail(Cursor cursor) {

        MPUserDetail info = new MPUserDetail();

        if (cursor == null)
            info = null;
        else {
            // Reading starts at index 1 and runs through 22, giving 22 fields in the same order as
            // the DETAIL_ constants, so column 0 is skipped.
            info.reqUserId = cursor.getString(1);
            info.nickName = cursor.getString(2);
            info.realName = cursor.getString(3);
            info.idcardNum = cursor.getString(4);
            info.phone = cursor.getString(5);
            info.email = cursor.getString(6);
            info.avatar = cursor.getString(7);
            info.idVerifyFlag = cursor.getString(8);
            info.bankcardVerifyFlag = cursor.getString(9);
            info.liveVerifyFlag = cursor.getString(10);
            info.faceVerifyFlag = cursor.getString(11);
            info.companyPolicy = cursor.getString(12);
            info.typePolicy = cursor.getString(13);
            info.cityPolicy = cursor.getString(14);
            info.sex = cursor.getString(15);
            info.pathIdFront = cursor.getString(16);
            info.pathIdBack = cursor.getString(17);
            info.pathIdFace = cursor.getString(18);
            info.pathIdBank = cursor.getString(19);
            info.ext1 = cursor.getString(20);
            info.ext2 = cursor.getString(21);
            info.ext3 = cursor.getString(22);
        }

        return info;
    }

    /**
     * Returns image rows whose dataType equals type, as an empty list when the cursor is null or
     * nothing matches.
     */
    public static List<MPImageInfo> queryImageByType(Context context, String type){

        List<MPImageInfo> infos = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(URI_IMAGE_INFO, null, "dataType = ?", new String[]{type}, null);

        if(cursor != null){

            while (cursor.moveToNext()){

                MPImageInfo info = getImageInfo(cursor);

                // Inserting at index 0 reverses cursor order: rows A, B, C come back as C, B, A.
                // The same applies to every image list helper below.
                infos.add(0,info);
            }

            cursor.close();

            return infos;

        }

        return infos;
    }

    /**
     * Filters on both dataType and status; results are in reverse cursor order.
     */
    public static List<MPImageInfo> queryImageByTypeStatus(Context context, String type, String status){

        List<MPImageInfo> infos = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(URI_IMAGE_INFO, null, "dataType = ? and status = ? ", new String[]{type,status}, null);

        if(cursor != null){

            while (cursor.moveToNext()){

                MPImageInfo info = getImageInfo(cursor);

                infos.add(0,info);
            }

            cursor.close();

            return infos;

        }

        return infos;
    }

    /**
     * Overload of queryImageByType that also requires flowId to match; the argument order here is
     * type then flowid.
     */
    public static List<MPImageInfo> queryImageByType(Context context, String type, String flowid){

        List<MPImageInfo> infos = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(URI_IMAGE_INFO, null, "dataType=? and flowId=?", new String[]{type,flowid}, null);

        if(cursor != null){

            while (cursor.moveToNext()){

                MPImageInfo info = getImageInfo(cursor);

                infos.add(0,info);
            }

            cursor.close();

            return infos;

        }

        return infos;
    }

    /**
     * Matches type, flow id and status at once; argument order is type, flowid, status, unlike
     * queryImageByStatus, which takes flowid first.
     */
    public static List<MPImageInfo> queryImageByFlowTypeStatus(Context context, String type, String flowid, String status){

        List<MPImageInfo> infos = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(URI_IMAGE_INFO, null, "dataType=? and flowId=? and status = ? ", new String[]{type,flowid,status}, null);

        if(cursor != null){

            while (cursor.moveToNext()){

                MPImageInfo info = getImageInfo(cursor);

                infos.add(0,info);
            }

            cursor.close();

            return infos;

        }

        return infos;
    }

    /**
     * Matches insuredUserId, not a name column; if a user has several records, the last one in
     * cursor order is returned, or null if there is none.
     */
    public static MPInsuranceRecord queryInsuRecordByUserName(Context context, String userName){

        Cursor cursor = context.getContentResolver().query(URI_INSU_RECORD, null, "insuredUserId = ?", new String[]{userName}, null);

        MPInsuranceRecord info = null;

        if (cursor != null) {

            while (cursor.moveToNext()) {
                info = getInsuRecord(cursor);
            }

            cursor.close();

            return info;
        }

        return info;
    }

    /**
     * Filters by user id and status.
     */
    public static List<MPInsuranceRecord> queryInsuRecordByState(Context context, String userid, String state){

        Cursor cursor = context.getContentResolver().query(URI_INSU_RECORD, null, "insuredUserId = ? and status = ?", new String[]{userid,state}, null);

        List<MPInsuranceRecord> infos = new ArrayList<>();

        if (cursor != null) {

            while (cursor.moveToNext()) {

                MPInsuranceRecord info = getInsuRecord(cursor);

                // Appends with add, so this list keeps cursor order, unlike the image helpers that
                // insert at the front.
                infos.add(info);
            }

            cursor.close();

            return infos;
        }

        return infos;
    }

    /**
     * Maps the current row by position; the cursor must already be on a row.
     */
    private static MPInsuranceRecord getInsuRecord(Cursor cursor) {

        MPInsuranceRecord info = new MPInsuranceRecord();

        if (cursor == null)
            info = null;
        else {

            // Unlike the user readers, this starts at index 0, so the record's Id comes from the
            // first column and the 14 fields run to index 13.
            info.Id = cursor.getString(0);
            info.insuredUserId = cursor.getString(1);
            info.insuredName = cursor.getString(2);
            info.policyId = cursor.getString(3);
            info.insuranceType = cursor.getString(4);
            info.insuranceCompany = cursor.getString(5);
            info.insuranceCity = cursor.getString(6);
            info.submitUser = cursor.getString(7);
            info.createDate = cursor.getString(8);
            info.submitDate = cursor.getString(9);
            info.status = cursor.getString(10);
            info.ext1 = cursor.getString(11);
            info.ext2 = cursor.getString(12);
            info.ext3 = cursor.getString(13);
        }

        return info;
    }

    /**
     * Counts all user rows by loading the whole table; a null cursor gives 0.
     */
    public static int getDataCounts(Context context) {

        Cursor cursor = context.getContentResolver().query(URI, null, null, null, null);
        int result;

        if (cursor == null)
            result = 0;
        else {
            result = cursor.getCount();
            cursor.close();
        }
        return result;
    }

    /**
     * Same row mapping as queryByUserName, but collects every match instead of keeping the last; a
     * null selection returns every user.
     */
    public static List<MPUserInfo> queryAll(Context context, String selString, String[] selStringArgs) {

        List<MPUserInfo> infoList = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(URI, null, selString, selStringArgs, null);

        if (cursor != null) {

            while (cursor.moveToNext()) {
                MPUserInfo info = new MPUserInfo();

                info.uid = cursor.getString(1);
                info.userName = cursor.getString(2);
                info.psw = cursor.getString(3);
                info.libFaceImg = cursor.getBlob(4);
                info.libFaceFeature = cursor.getBlob(5);

                // Front insertion reverses cursor order, so the last row read is the first list
                // element.
                infoList.add(0, info);
            }

            cursor.close();
            return infoList;
        }

        return infoList;

    }

    /**
     * Always puts all five keys, so a null field is stored as an explicit NULL rather than left
     * out.
     */
    public static ContentValues creatContentValues(MPUserInfo info) {
        ContentValues values = new ContentValues();

        values.put(USER_UID, info.uid);
        values.put(USER_NAME, info.userName);
        values.put(USER_PSW, info.psw);
        values.put(USER_LIB_FACE_IMG, info.libFaceImg);
        values.put(USER_LIB_FACE_FEATURE, info.libFaceFeature);

        return values;
    }

    /**
     * Puts all 22 detail keys, with null fields written as NULL; updateUserDetail relies on this
     * to write the full row.
     */
    public static ContentValues creatContentValuesDetail(MPUserDetail info) {
        ContentValues values = new ContentValues();

        values.put(DETAIL_REQUSERID, info.reqUserId);
        values.put(DETAIL_NICKNAME, info.nickName);
        values.put(DETAIL_REALNAME, info.realName);
        values.put(DETAIL_IDCARDNUM, info.idcardNum);
        values.put(DETAIL_PHONE, info.phone);
        values.put(DETAIL_EMAIL, info.email);
        values.put(DETAIL_AVATAR, info.avatar);
        values.put(DETAIL_IDVERIFYFLAG, info.idVerifyFlag);
        values.put(DETAIL_BANKCARDVERIFYFLAG, info.bankcardVerifyFlag);
        values.put(DETAIL_LIVEVERIFYFLAG, info.liveVerifyFlag);
        values.put(DETAIL_FACEVERIFYFLAG, info.faceVerifyFlag);
        values.put(DETAIL_COMPANYPOLICY, info.companyPolicy);
        values.put(DETAIL_TYPEPOLICY, info.typePolicy);
        values.put(DETAIL_CITYPOLICY, info.cityPolicy);
        values.put(DETAIL_SEX, info.sex);
        values.put(DETAIL_PATHIDFRONT, info.pathIdFront);
        values.put(DETAIL_PATHIDBACK, info.pathIdBack);
        values.put(DETAIL_PATHIDFACE, info.pathIdFace);
        values.put(DETAIL_PATHIDBANK, info.pathIdBank);
        values.put(DETAIL_EXT1, info.ext1);
        values.put(DETAIL_EXT2, info.ext2);
        values.put(DETAIL_EXT3, info.ext3);

        return values;
    }

    /**
     * Includes RECORD_ID from info.Id, so an insert writes the caller's Id value rather than
     * leaving that column unset.
     */
    public static ContentValues creatContentValuesInsu(MPInsuranceRecord info){
        ContentValues values = new ContentValues();

        values.put(RECORD_ID, info.Id);
        values.put(RECORD_INSUREDUSERID, info.insuredUserId);
        values.put(RECORD_INSUREDNAME, info.insuredName);
        values.put(RECORD_POLICYID, info.policyId);
        values.put(RECORD_INSURANCETYPE, info.insuranceType);
        values.put(RECORD_INSURANCECOMPANY, info.insuranceCompany);
        values.put(RECORD_INSURANCECITY, info.insuranceCity);
        values.put(RECORD_SUBMITUSER, info.submitUser);
        values.put(RECORD_CREATEDATE, info.createDate);
        values.put(RECORD_SUBMITDATE, info.submitDate);
        values.put(RECORD_STATUS, info.status);
        values.put(RECORD_EXT1, info.ext1);
        values.put(RECORD_EXT2, info.ext2);
        values.put(RECORD_EXT3, info.ext3);

        return values;
    }


    /**
     * Puts all 16 image keys, including IMAGE_ID from info.Id.
     */
    public static ContentValues creatContentValuesImage(MPImageInfo info){
        ContentValues values = new ContentValues();

        values.put(IMAGE_ID, info.Id);
        values.put(IMAGE_FILENAME, info.filename);
        values.put(IMAGE_FULLPATH, info.fullpath);
        values.put(IMAGE_DATATYPE, info.dataType);
        values.put(IMAGE_FLOWID, info.flowId);
        values.put(IMAGE_CREATETIME, info.createTime);
        values.put(IMAGE_IMAGEDESP, info.imageDesp);
        values.put(IMAGE_STATUS, info.status);
        values.put(IMAGE_EXT1, info.ext1);
        values.put(IMAGE_EXT2, info.ext2);
        values.put(IMAGE_EXT3, info.ext3);
        values.put(IMAGE_EXT4, info.ext4);
        values.put(IMAGE_EXT5, info.ext5);
        values.put(IMAGE_EXT6, info.ext6);
        values.put(IMAGE_EXT7, info.ext7);
        values.put(IMAGE_EXT8, info.ext8);

        return values;
    }


    /**
     * Filters by flow id, data type and status, taking flowid first; results are in reverse cursor
     * order.
     */
    public static List<MPImageInfo> queryImageByStatus(Context context, String flowid, String type, String state){

        List<MPImageInfo> infos = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(URI_IMAGE_INFO, null, "flowId=? and dataType=? and status=?", new String[]{flowid,type,state}, null);

        if(cursor != null){

            while (cursor.moveToNext()){

                MPImageInfo info = getImageInfo(cursor);

                infos.add(0,info);
            }

            cursor.close();

            return infos;

        }

        return infos;
    }

    /**
     * Filters by flow id and status only, so images of every data type in that flow are returned,
     * in reverse cursor order.
     */
    public static List<MPImageInfo> queryImageForSubmit(Context context, String flowid, String state){

        List<MPImageInfo> infos = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(URI_IMAGE_INFO, null, "flowId=? and status=?", new String[]{flowid,state}, null);

        if(cursor != null){

            while (cursor.moveToNext()){

                MPImageInfo info = getImageInfo(cursor);

                infos.add(0,info);
            }

            cursor.close();

            return infos;

        }

        return infos;
    }

    /**
     * Runs the same selection with the same argument order as queryImageByStatus and returns the
     * rows in the same reversed order.
     */
    public static List<MPImageInfo> queryImage(Context context, String flowid, String type, String state){

        List<MPImageInfo> infos = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(URI_IMAGE_INFO, null, "flowId=? and dataType=? and status=?", new String[]{flowid,type,state}, null);

        if(cursor != null){

            while (cursor.moveToNext()){

                MPImageInfo info = getImageInfo(cursor);

                infos.add(0,info);
            }

            cursor.close();

            return infos;

        }

        return infos;
    }

    /**
     * Matches on type, status, the ext1 column against banknum and the ext4 column against userid,
     * in that order of arguments.
     */
    public static List<MPImageInfo> queryImageByBankNum(Context context, String type, String status, String banknum, String userid){

        List<MPImageInfo> infos = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(URI_IMAGE_INFO, null, "dataType=?  and status=? and ext1=? and ext4=?", new String[]{type,status,banknum,userid}, null);

        if(cursor != null){

            while (cursor.moveToNext()){

                MPImageInfo info = getImageInfo(cursor);

                infos.add(0,info);
            }

            cursor.close();

            return infos;

        }

        return infos;
    }

    /**
     * Maps the current image row to an object; the caller must already have moved the cursor onto
     * a row.
     */
    private static MPImageInfo getImageInfo(Cursor cursor) {

        MPImageInfo info = new MPImageInfo();

        if (cursor == null)
            info = null;
        else {


            // Reads indexes 0 to 15 in the order of the IMAGE_ constants, so this mapping only
            // holds while the table keeps that column order.
            info.Id = cursor.getString(0);
            info.filename = cursor.getString(1);
            info.fullpath = cursor.getString(2);
            info.dataType = cursor.getString(3);
            info.flowId = cursor.getString(4);
            info.createTime = cursor.getString(5);
            info.imageDesp = cursor.getString(6);
            info.status = cursor.getString(7);
            info.ext1 = cursor.getString(8);
            info.ext2 = cursor.getString(9);
            info.ext3 = cursor.getString(10);
            info.ext4 = cursor.getString(11);
            info.ext5 = cursor.getString(12);
            info.ext6 = cursor.getString(13);
            info.ext7 = cursor.getString(14);
            info.ext8 = cursor.getString(15);
        }

        return info;
    }

}
