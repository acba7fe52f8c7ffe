/*
 * Content provider over one SQLite table of cached algorithm results. The static insertData
 * flattens an MPDataInfo into column values and sends them through the ContentResolver, which
 * calls insert here. onCreate only builds the helper, so the database file opens on the first
 * insert or query. Every operation ignores the Uri it is given and works on the single table.
 */
package com.landevio.sdk.mpbasecore.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Algorithm result cache: the table mp_data_cache in mp_data.db. Rows are only added and read.
 */
public class MPDataProvider extends ContentProvider {

    /**
     * Must equal the authority the provider is registered under in the manifest.
     */
    public static final String AUTHORITY = "com.landevio.sdk.mpbasecore.data.MPDataProvider";
    private static final String TABLE_DATA_CACHE = "mp_data_cache";
    public static final Uri URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_DATA_CACHE);

    /**
     * Column names used both by insertData and by the CREATE TABLE statement; readers can pass
     * them as the query projection.
     */
    public static final String DATA_UID = "U_ID";
    public static final String DATA_ALG_TYPE = "ALG_TYPE";
    public static final String DATA_RESULT_CODE = "RESULT_CODE";
    public static final String DATA_DETECT_RESULT = "DETECT_RESULT";
    public static final String DATA_RECOG_RESULT = "RECOG_RESULT";
    public static final String DATA_CAPTURE_TIME = "CAPTURE_TIME";
    public static final String DATA_IMG_DATA1 = "IMG_DATA1";
    public static final String DATA_IMG_DATA2 = "IMG_DATA2";

    /**
     * Built in onCreate; the database is opened only when the first read or write needs it.
     */
    private SQLiteOpenHelper mHelper;

    /**
     * Adds info through the ContentResolver; throws when the provider is not registered.
     */
    public static void insertData(Context context, MPDataInfo info) {
        ContentValues values = new ContentValues();
        values.put(DATA_UID, info.uid);
        values.put(DATA_ALG_TYPE, info.algType);
        values.put(DATA_RESULT_CODE, info.resultCode);
        values.put(DATA_DETECT_RESULT, info.detectResult);
        values.put(DATA_RECOG_RESULT, info.recogResult);
        values.put(DATA_CAPTURE_TIME, info.captureTime);
        values.put(DATA_IMG_DATA1, info.imgData1);
        values.put(DATA_IMG_DATA2, info.imgData2);
        // Goes through the resolver even from inside the app; the returned row Uri is discarded.
        context.getContentResolver().insert(URI, values);
    }

    @Override
    public boolean onCreate() {
        // Schema version 1; onCreate below runs only when the database file does not exist yet.
        mHelper = new SQLiteOpenHelper(getContext(), "mp_data.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // _id is the SQLite rowid alias that insert's returned id refers to; the images go
                // in BLOB columns.
                db.execSQL("CREATE TABLE " + TABLE_DATA_CACHE + "(_id INTEGER PRIMARY KEY, "
                        + DATA_UID + " TEXT, " + DATA_ALG_TYPE + " TEXT, " + DATA_RESULT_CODE + " TEXT, "
                        + DATA_DETECT_RESULT + " TEXT, " + DATA_RECOG_RESULT + " TEXT, "
                        + DATA_CAPTURE_TIME + " TEXT, " + DATA_IMG_DATA1 + " BLOB, " + DATA_IMG_DATA2 + " BLOB)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Returns without touching the database, so disk work waits for the first call.
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure, which becomes a null Uri.
        long id = mHelper.getWritableDatabase().insert(TABLE_DATA_CACHE, null, values);
        return id < 0 ? null : Uri.withAppendedPath(URI, String.valueOf(id));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Selection and its arguments go straight to SQLite, with no grouping or having.
        return mHelper.getReadableDatabase().query(TABLE_DATA_CACHE, projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // delete and update change no rows and report zero rows affected.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
