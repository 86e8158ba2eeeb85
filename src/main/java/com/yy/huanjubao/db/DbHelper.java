/*
 * Opens huanjubao.db and creates the four tables the app keeps locally, every column typed TEXT.
 */
package com.yy.huanjubao.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：建好各 Dao 使用的表
 *
 */
public class DbHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "huanjubao.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs.
	 */
	private static final int DB_VERSION = 1;

	public DbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// T_CURRENT_LOGIN and T_USER_CONFIG are also created by their Dao constructors.
		db.execSQL("CREATE TABLE IF NOT EXISTS T_ACCOUNT_HISTORY(ID TEXT,NAME TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS T_CURRENT_LOGIN(YY_UID TEXT,NAME TEXT,CREATE_TIME TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS T_USER_CONFIG(YYUID TEXT,AUTO_LOGIN_CONFIG TEXT,"
				+ "CONFIG1 TEXT,CONFIG2 TEXT,CONFIG3 TEXT,CONFIG4 TEXT,CONFIG5 TEXT,CREATE_TIME TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS T_USER_CREDIT_INFO(ACCOUNT_ID TEXT,STATE TEXT,UPDATE_DAY TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every statement uses IF NOT EXISTS, so an upgrade only adds missing tables; existing
		// tables keep their old columns and rows.
		onCreate(db);
	}
}
