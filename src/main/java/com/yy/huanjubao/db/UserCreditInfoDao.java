/*
 * Stores one state string per account in T_USER_CREDIT_INFO, together with the day it was last
 * written. Insert and update both stamp UPDATE_DAY with TimeUtil.format of the current date.
 * selectOne returns the row as a map from column name to value, or null when the account has no
 * row. Insert does not check for an existing row, so the caller chooses between insert and update.
 * deleteAll clears every account.
 */
package com.yy.huanjubao.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yy.huanjubao.util.TimeUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 账户白名单查询类
 * 
 *
 */
public class UserCreditInfoDao {
    private DbHelper dbHelper;

    public UserCreditInfoDao(Context c) {
        this.dbHelper = new DbHelper(c);
    }

    /**
     * 插入一条记录
     */
    public void insert(String accountId, String state) {
        // The day string is whatever TimeUtil.format gives for the current date. The same stamp is
        // also written by update.
        String day = TimeUtil.format(new Date());
        String sql = " INSERT INTO T_USER_CREDIT_INFO(ACCOUNT_ID , STATE , UPDATE_DAY) "
                + " VALUES (?, ?, ?) ";

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL(sql, new Object[]{String.valueOf(accountId), String.valueOf(state), String.valueOf(day)});
        db.close();
    }

    /**
     * 查询一条记录
     * 
     * @param accountID
     */
    public Map<String, String> selectOne(String accountID) {
        String sql = " SELECT ACCOUNT_ID , STATE , UPDATE_DAY FROM T_USER_CREDIT_INFO WHERE ACCOUNT_ID=? ";
        SQLiteDatabase db =dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(accountID)});
        // Stays null when no row matches, which lets callers tell "no record" apart from a record
        // with empty values.
        Map<String, String> ret = null;
        while (c.moveToNext()) {
            // A new map is built for each row, so if an account has several rows the last one read
            // is the one returned.
            ret = new HashMap<>();
            // The keys are the selected column names, ACCOUNT_ID, STATE and UPDATE_DAY, and the
            // values are their text.
            int total = c.getColumnCount();
            for (int i = 0; i < total; i++) {
                String key = c.getColumnName(i);
                String value = c.getString(i);
                ret.put(key, value);
            }
        }
        db.close();
        return ret;
    }

    /**
     * 更新账户白名单信息
     * 
     * @param accountID
     * @param state
     */
    public void update(String accountID, String state) {
        String day = TimeUtil.format(new Date());
        // If no row has this ACCOUNT_ID, nothing changes, and no row is created.
        String sql = " UPDATE T_USER_CREDIT_INFO SET UPDATE_DAY=? , STATE=? WHERE ACCOUNT_ID=? ";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL(sql, new Object[]{String.valueOf(day), String.valueOf(state), String.valueOf(accountID)});
        db.close();
    }
    
    /**
     * 删除所有白名单记录
     */
    public void deleteAll(){
        String deleteAllSql = " DELETE FROM T_USER_CREDIT_INFO ";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL(deleteAllSql);
        db.close();
        
    }

}
