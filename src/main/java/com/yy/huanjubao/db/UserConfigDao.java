/*
 * Stores a per-user auto-login flag as text in T_USER_CONFIG, keyed by YYUID. The constructor
 * creates the table if it is missing. Reads can also write: the first lookup for an unknown uid
 * inserts a "true" row and returns "true", while a null uid returns "false" without touching the
 * database. Saving does not check for an existing row, so one uid may have several rows. Update
 * and delete act on all of them, and a read returns the first one found.
 */
package com.yy.huanjubao.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 用户配置表
 *
 */
public class UserConfigDao {
    private DbHelper dbHelper;

    public UserConfigDao(Context c) {
        this.dbHelper = new DbHelper(c);
        String createTableSql = "CREATE TABLE IF NOT EXISTS T_USER_CONFIG(YYUID TEXT,AUTO_LOGIN_CONFIG TEXT," +
                "CONFIG1 TEXT,CONFIG2 TEXT,CONFIG3 TEXT,CONFIG4 TEXT,CONFIG5 TEXT,CREATE_TIME TEXT)";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL(createTableSql);
        db.close();
    }

    /**
     * 保存当前登陆用户配置信息
     * @param YYUid
     * @param autoLoginConfig
     */
    public void saveCurrentLoginUser(String YYUid, String autoLoginConfig) {
        // Only YYUID, AUTO_LOGIN_CONFIG and CREATE_TIME are set, so CONFIG1 to CONFIG5 are left
        // NULL in new rows.
        String insertSql = "INSERT INTO T_USER_CONFIG(YYUID,AUTO_LOGIN_CONFIG,CREATE_TIME) "
                + " VALUES (?,?,?)";
        long time = System.currentTimeMillis();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null argument is stored as the text "null" through String.valueOf, not as SQL NULL.
        db.execSQL(insertSql, new Object[]{String.valueOf(YYUid), String.valueOf(autoLoginConfig), String.valueOf(time)});
        db.close();
    }

    /**
     * 更新用户配置信息
     * @param YYUid
     * @param autoLoginConfig
     */
    public void updateCurrentUserConfigDao(String YYUid, String autoLoginConfig) {
        // Changes every row whose YYUID matches. If no row matches, nothing is written, so the
        // next getAutoLoginConfig still takes the insert-default path.
        String updateUserSql = "UPDATE T_USER_CONFIG set AUTO_LOGIN_CONFIG=" +
                "? " + "WHERE " + "YYUID=" + "?";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL(updateUserSql, new Object[]{String.valueOf(autoLoginConfig), String.valueOf(YYUid)});
        db.close();
    }

    /**
     * 删除用户配置信息
     * @param YYUid
     */
    public void deleteCurrentUserConfigDao(String YYUid){
        // Removes all rows for the uid. The next getAutoLoginConfig for it then re-creates a row
        // with "true".
        String deleteUserSql = "DELETE FROM T_USER_CONFIG " + " WHERE " + "YYUID=" + "?";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL(deleteUserSql, new Object[]{String.valueOf(YYUid)});
        db.close();
    }

    /**
     * 查询用户是否自动登陆配置
     * @param YYUid
     */
    public String getAutoLoginConfig(String YYUid) {
        // A null uid returns "false" at once. Only a non-null uid that has no stored row gets the
        // "true" default.
        String config = "false";
        if(YYUid == null){
            return config;
        }
        String sql = "SELECT AUTO_LOGIN_CONFIG FROM T_USER_CONFIG WHERE " + "YYUID=" + "?";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery(sql, new String[]{YYUid});
        ArrayList<String> ret = new ArrayList<>();
        while (c.moveToNext()) {
            ret.add(c.getString(c.getColumnIndex("AUTO_LOGIN_CONFIG")));
        }
        db.close();
        // No row means this user has never been seen. A "true" row is saved so later reads and
        // updates find it, and "true" is returned.
        if(ret.size() == 0){
            //默认返回true
            this.saveCurrentLoginUser(YYUid,"true");
            return "true";
        }else{
            // The query has no ORDER BY, so when duplicate rows exist, which value comes first is
            // not fixed.
            return ret.get(0);
        }
    }

}
