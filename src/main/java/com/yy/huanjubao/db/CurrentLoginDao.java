/*
 * Keeps the current login user in T_CURRENT_LOGIN as rows of uid, name and a creation time in
 * milliseconds. The constructor creates the table if it is missing, so a new instance is ready for
 * the other calls. Saving adds a row and does not replace earlier ones. Reads take the uid of the
 * newest row, and clearing removes every row.
 */
package com.yy.huanjubao.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 当前登陆用户
 *
 */
public class CurrentLoginDao {
    private DbHelper dbHelper;

    public CurrentLoginDao(Context c) {
        this.dbHelper = new DbHelper(c);
       // Runs on every construction. IF NOT EXISTS makes the repeated runs harmless and keeps any
       // existing rows.
       String createTableSql = "CREATE TABLE IF NOT EXISTS T_CURRENT_LOGIN(YY_UID TEXT,NAME TEXT,CREATE_TIME TEXT)";
       SQLiteDatabase db = dbHelper.getWritableDatabase();
       db.execSQL(createTableSql);
       db.close();
    }

    /**
     * 保存最近登陆用户信息
     * @param Uid
     * @param name
     */
    public void saveCurrentLoginUser(String Uid, String name) {
        String insertSql = "INSERT INTO T_CURRENT_LOGIN(YY_UID,NAME,CREATE_TIME) "
                + " VALUES (?,?,?)";
        // CREATE_TIME is what getCurrentLoginYYUid sorts on, so the most recently saved user is
        // the one reported.
        long time = System.currentTimeMillis();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // String.valueOf turns a null Uid or name into the text "null", so a row is still written.
        db.execSQL(insertSql, new Object[]{String.valueOf(Uid), String.valueOf(name), String.valueOf(time)});
        db.close();

    }

    /**
     * 清除登陆用户
     */
    public void clearCurrentLoginUser(){
        // Deletes every row, not just the latest. After this call getCurrentLoginYYUid returns
        // null until a user is saved again.
        String deletUserSql = "DELETE FROM T_CURRENT_LOGIN";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL(deletUserSql);
        db.close();
    }

    /**
     * 查询登陆用户信息
     */
    public String getCurrentLoginYYUid() {
        // Sorts by CREATE_TIME descending and keeps one row, so only the latest save counts even
        // when older rows remain.
        String sql = "SELECT YY_UID FROM T_CURRENT_LOGIN ORDER BY CREATE_TIME DESC LIMIT 1";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);
        ArrayList<String> ret = new ArrayList<>();
        while (c.moveToNext()) {
            ret.add(c.getString(c.getColumnIndex("YY_UID")));
        }
        db.close();
        // An empty table yields null rather than an empty string.
        return ret.size() != 0 ? ret.get(0) : null;
    }

}
