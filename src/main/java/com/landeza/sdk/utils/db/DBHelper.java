/*
 * Keeps account records in a local SQLite table, guest_table, keyed by a unique label string and
 * holding a user id, name and password. The constructor opens one database handle that every
 * query, insert and update then uses; setDataBaseNULL closes it, after which those methods can no
 * longer be called. insertOrUpdate chooses between inserting a new row and updating rows that
 * share the user's id, and query reads a row back by label key.
 */
package com.landeza.sdk.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.landeza.sdk.bean.UserInfoBean;

public class DBHelper extends SQLiteOpenHelper {

    public static final int DB_VERSION = 3;
    public static final String DB_NAME = "zy_sdk";
    public static final String LABELKEY = "lablekey";
    public static final String GUEST_TABLE = "guest_table";
    public final static String USERID = "userId";
    public final static String USERNAME = "username";
    public final static String PASSWORD = "password";

    /**
     * Because the label key is unique, a second insert with the same key is rejected.
     * SQLiteDatabase.insert reports this by returning -1, which insertUserInfo passes back, but
     * neither public insert method uses that value.
     */
    public static final String CREATE_USER_TABLE_SQL =
            "create table  if not exists " + GUEST_TABLE
                    + " (_id integer primary key,"
                    + LABELKEY + " varchar(100) NOT NULL unique, "
                    + USERID + " text, "
                    + USERNAME + " text, "
                    + PASSWORD + " text"
                    + ")";
    private SQLiteDatabase mDatabase = null;

    public DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
            // The handle is opened in the constructor, so onCreate or onUpgrade runs here.
            // getReadableDatabase normally returns the writable database, which the insert and
            // update methods write through.
            mDatabase = getReadableDatabase();

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_USER_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Moving to a higher DB_VERSION drops the table and recreates it, so every saved row is
        // lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + GUEST_TABLE);
        onCreate(db);
    }

    public void insertOrUpdate(String key, UserInfoBean userInfo, boolean isUpdate) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(LABELKEY, key);
        contentValues.put(USERID, userInfo.getUserId());
        contentValues.put(USERNAME, userInfo.getUserName());
        contentValues.put(PASSWORD, userInfo.getUserPassword());
        // An update matches rows by userId, not by the label key, and also rewrites their label
        // key to key. When no row has that id, nothing is changed and nothing is inserted.
        if (isUpdate) {
            updateUserInfo(userInfo.getUserId(), contentValues);
        } else {
            insertUserInfo(contentValues);
        }
    }

    /**
     * Leaves userId unset, so the row stores NULL there and query later reads it as 0 through
     * getInt.
     */
    public void insert(String key, String username, String password) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(LABELKEY, key);
        contentValues.put(USERNAME, username);
        contentValues.put(PASSWORD, password);
        insertUserInfo(contentValues);
    }

    public UserInfoBean query(String key) {
        String sql = "select * from " + GUEST_TABLE + " where " + LABELKEY + "=?";
        Cursor cursor = mDatabase.rawQuery(sql, new String[]{key});
        // An unknown key returns null. Because the label key is unique, at most one row can match,
        // and moveToFirst selects it.
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        UserInfoBean guestInfo = new UserInfoBean();
        int userIndex = cursor.getColumnIndex(USERID);
        int userId = cursor.getInt(userIndex);
        guestInfo.setUserId(userId);

        int usernameIndex = cursor.getColumnIndex(USERNAME);
        String username = cursor.getString(usernameIndex);
        guestInfo.setUserName(username);

        int passwordIndex = cursor.getColumnIndex(PASSWORD);
        String password = cursor.getString(passwordIndex);
        guestInfo.setUserPassword(password);

        cursor.close();
        return guestInfo;
    }

    public boolean queryExistUserByAppId(int appId) {
        // appId is an int, so the quoted value is digits only: for 42 the clause becomes
        // userId='42', matched against the text column.
        String sql = "select * from " + GUEST_TABLE + " where " + USERID + "='" + appId + "'";
        Cursor cursor = mDatabase.rawQuery(sql, null);
        boolean isExistsUser = cursor != null && cursor.getCount() != 0;
        if (cursor != null) {
            cursor.close();
        }
        return isExistsUser;
    }

    public void setDataBaseNULL() {
        // The field is cleared after closing, so a second call does nothing.
        if (mDatabase != null) {
            mDatabase.close();
        }
        mDatabase = null;
    }

    private long insertUserInfo(ContentValues cv) {
        return mDatabase.insert(GUEST_TABLE, null, cv);
    }

    /**
     * The int id is turned into a string argument for the placeholder, so 7 becomes "7".
     */
    public void updateUserInfo(int userId, ContentValues cv) {
        mDatabase.update(GUEST_TABLE, cv, USERID + "=? ",
                new String[]{userId + ""});
    }
}
