/*
 * Records login names in T_ACCOUNT_HISTORY and reads back up to TOP_N distinct names, newest
 * first. Each method gets its own database from DbHelper and closes it before returning, so no
 * connection is kept between calls.
 */
package com.yy.huanjubao.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 账户历史登陆
 * 
 *
 */
public class AccountHistoryDao {
	private static final int TOP_N = 5;
	private DbHelper dbHelper;

	public AccountHistoryDao(Context c) {
		this.dbHelper = new DbHelper(c);
	}

	/**
	 * 插入一条记录
	 * @param name
	 */
	public void insert(String name) {
		String sql = "INSERT INTO T_ACCOUNT_HISTORY(ID,NAME) "
				+ " VALUES (?,?)";
		// The insert time in milliseconds becomes the row ID, and selectTop5 sorts on that ID to
		// find the newest logins. Stamps of the same length sort the same way as text or as
		// numbers.
		long time = System.currentTimeMillis();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(sql, new Object[]{String.valueOf(time), String.valueOf(name)});
		db.close();
	}

	/**
	 * 查询最近登陆top 5
	 */
	public ArrayList<String> selectTop5() {
		String sql = "SELECT DISTINCT NAME FROM %s ORDER BY %s DESC LIMIT 0,%d";
		// With TOP_N of 5 the query ends in "LIMIT 0,5", which means offset 0 and at most five
		// rows.
		sql = String.format(sql, "T_ACCOUNT_HISTORY", "ID", TOP_N);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.rawQuery(sql, null);
		ArrayList<String> ret = new ArrayList<>();
		while (c.moveToNext()) {
			ret.add(c.getString(c.getColumnIndex("NAME")));
		}
		db.close();
		return ret;
	}

}
