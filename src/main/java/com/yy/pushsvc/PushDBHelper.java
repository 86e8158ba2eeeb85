/*
 * Keeps the push service's persistent state in one SQLite database opened through
 * SQLiteOpenHelper. That state is the device token with device id and MAC blobs, a test flag, a
 * watcher process id, a log of received message ids with bitmask states, marshalled per-app
 * records, a start time with a counter, and registered receiver components. Single-row tables are
 * rewritten by deleting every row and then inserting one, so readers just take the first row.
 * Schema changes run through onUpgrade, which calls public onUpgradeNtoM methods by reflection and
 * drops and recreates the tables when a step fails. Most methods catch database errors, log them,
 * report them to CrashReport and hand back a default such as false, -1 or null.
 */
package com.yy.pushsvc;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.yy.pushsvc.PushAppManager.PushAppInfo;
import com.yy.pushsvc.msg.PushMessage;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushLog.ELogLevel;
import com.yy.pushsvc.util.StringUtil;
import com.yy.sdk.crashreport.CrashReport;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * getTokenIDFromPersistence, saveTokenIDToPersistence and the watcher pid, message and app-info
 * methods (except checkMsgValidity) lock on this instance. removeTokenIDFromDB and the test flag,
 * device info, start info and receiver methods take no lock, so they may interleave with each
 * other and with the locked ones.
 */
public class PushDBHelper extends SQLiteOpenHelper
{
    /**
     * File name passed to SQLiteOpenHelper; changing it makes the service open a new, empty
     * database file and leave the old data behind.
     */
    private static String mDBName = "com.yy.pushsharedsvc.db";
    /**
     * Current schema version. Raising it to N makes SQLiteOpenHelper call onUpgrade, which then
     * needs a public onUpgrade(N-1)to(N) method. Without one the reflection lookup fails and every
     * table is dropped and recreated.
     */
    private static int mDBVer = 2;

    public PushDBHelper(Context context)
    {
        // The database file is only opened or created on the first getReadableDatabase or
        // getWritableDatabase call, which is also when onCreate or onUpgrade runs.
        super(context, mDBName, null, mDBVer);
    }

    /**
     * Reports whether tableName has a column named columnName. LIMIT 0 makes the query return the
     * column list without reading any rows. A missing table or any other error is logged and
     * reported, and the result is false.
     */
    private boolean checkColumnExist(SQLiteDatabase db, String tableName, String columnName)
    {
        boolean ret = false;
        Cursor columns = null;
        try
        {
            columns = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            // getColumnIndex returns -1 when the name is not among the result's columns.
            if(columns != null && columns.getColumnIndex(columnName) != -1)
                ret = true;
        }catch(Exception e)
        {
            PushLog.inst().log(ELogLevel.ERROR, "PushDBHelper.checkColumnExists... error: " + StringUtil.exception2String(e));
            CrashReport.submitFeedback("PushDBHelper.checkColumnExist error: " + e.toString());
        }finally
        {
            if(columns != null && !columns.isClosed())
                columns.close();
        }
        return ret;
    }

    /**
     * Reports whether a table of the given name exists by counting matching entries in
     * sqlite_master. A null name gives false without querying. The name is trimmed first, so "
     * push_msg " matches push_msg. Query errors are logged and give false.
     */
    private boolean isTableExist(SQLiteDatabase db, String tabName)
    {
        boolean ret = false;
        if(tabName != null)
        {
            try
            {
                String sql = "select count(*) as c from sqlite_master where type ='table' and name ='" + tabName.trim() + "' ";
                Cursor cursor = db.rawQuery(sql, null);
                // count(*) without grouping yields exactly one row, and the count is 0 or 1
                // because table names are unique.
                if(cursor.moveToNext())
                {
                    int count = cursor.getInt(0);
                    if(count > 0)
                        ret = true;
                }
            }catch(Exception e)
            {
                PushLog.inst().log(ELogLevel.ERROR, "PushDBHelper.isTableExist... error: " + StringUtil.exception2String(e));
                CrashReport.submitFeedback("PushDBHelper.isTableExist error: " + e.toString());
            }
        }
        return ret;
    }

    /**
     * Fallback when an upgrade step fails: drops each of the seven tables that exists, then
     * recreates the current schema, so all stored tokens, messages, app records and receivers are
     * lost. No statement here is inside a try, so an SQLException from a drop or create leaves
     * onUpgrade by throwing.
     */
    private void rebuildDB(SQLiteDatabase db)
    {
        PushLog.inst().log(ELogLevel.INFO, "PushDBHelper.rebuildDB");
        //delete all tables and re-create it
        if(isTableExist(db, "push_info"))
            db.execSQL("drop table push_info;");
        if(isTableExist(db, "push_ctl_info"))
            db.execSQL("drop table push_ctl_info;");
        if(isTableExist(db, "push_jni_watcher"))
            db.execSQL("drop table push_jni_watcher;");
        if(isTableExist(db, "push_msg"))
            db.execSQL("drop table push_msg;");
        if(isTableExist(db, "push_app_infos"))
            db.execSQL("drop table push_app_infos;");
        // A plain drop of a missing table is an error, hence each guard. For example, a version-1
        // database has no push_start_info or push_receivers yet.
        if(isTableExist(db, "push_start_info"))
            db.execSQL("drop table push_start_info;");
        if(isTableExist(db, "push_receivers"))
            db.execSQL("drop table push_receivers;");

        // These create statements must stay identical to onCreate, since a rebuilt database is
        // expected to look like a freshly created one. They run only after all drops, so no create
        // meets an existing table.
        db.execSQL("create table push_info(token varchar(64), deviceid varchar(64), mac varchar(64));");
        db.execSQL("create table push_ctl_info(test integer);");//控制信息
        db.execSQL("create table push_jni_watcher(pid integer);");//跨进程定时器的进程
        db.execSQL("create table push_msg(id integer primary key autoincrement, msg_id long, msg_body varchar(4096), state long);");//接收到的消息
        db.execSQL("create table push_app_infos(app_key integer primary key, app_info varchar(4096));");//接入SDK的app信息
        db.execSQL("create table push_start_info(start_time long, times integer);");//启动信息
        db.execSQL("create table push_receivers(id integer primary key autoincrement, pkg_name varchar(128), class_name varchar(128));");//receiver
    }

    /**
     * Runs once, when the database file does not exist yet, and creates all seven tables of schema
     * version 2 directly, so no upgrade step runs on a fresh install. A failing statement stops
     * the sequence and the tables after it are not created; the error is only logged.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        PushLog.inst().log(ELogLevel.INFO, "PushDBHelper.onCreate");
        try
        {
            db.execSQL("create table push_info(token varchar(64), deviceid varchar(64), mac varchar(64));");
            db.execSQL("create table push_ctl_info(test integer);");//控制信息
            db.execSQL("create table push_jni_watcher(pid integer);");//跨进程定时器的进程
            db.execSQL("create table push_msg(id integer primary key autoincrement, msg_id long, msg_body varchar(4096), state long);");//接收到的消息
            db.execSQL("create table push_app_infos(app_key integer primary key, app_info varchar(4096));");//接入SDK的app信息
            db.execSQL("create table push_start_info(start_time long, times integer);");//启动信息
            db.execSQL("create table push_receivers(id integer primary key autoincrement, pkg_name varchar(128), class_name varchar(128));");//receiver
        } catch(SQLException e)
        {
            PushLog.inst().log(ELogLevel.ERROR, "PushDBHelper.onCreate can not create db: " + StringUtil.exception2String(e));
        }
    }

    /**
     * Walks one version at a time from oldVersion to newVersion, calling the matching step method
     * by name. For old version 1 and new version 2 the loop runs once with i = 1 and calls
     * onUpgrade1to2. A step returning false, or any exception while finding or invoking it, stops
     * the walk and triggers rebuildDB.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        PushLog.inst().log(ELogLevel.INFO, "PushDBHelper.onUpgrade oldVer=" + oldVersion + ", newVer=" + newVersion);
        boolean bSuccess = true;
        for(int i = oldVersion; i < newVersion; i++)
        {
            // Step methods must follow this exact naming, e.g. onUpgrade2to3, and must be public,
            // because getMethod only finds public methods. getClass() is the runtime class, so a
            // subclass's public step methods are found as well.
            String methodName = "onUpgrade" + i + "to" + (i+1);
            try
            {
                Method method = this.getClass().getMethod(methodName, SQLiteDatabase.class);
                // The result is cast and unboxed, so a step must return boolean or Boolean. A null
                // or non-Boolean result throws into the catch below and counts as a failure.
                if((Boolean) method.invoke(this, (Object)db))
                    continue;
                else
                {
                    PushLog.inst().log(ELogLevel.ERROR, "PushDBHelper.onUpgrade db wrong error: version = " + (i+1));
                    bSuccess = false;
                    break;
                }
            } catch (Exception e)
            {
                PushLog.inst().log(ELogLevel.ERROR, "PushDBHelper.onUpgrade getMethod error: " + StringUtil.exception2String(e));
                bSuccess = false;
                CrashReport.submitFeedback("PushDBHelper.onUpgrade error: " + e.toString());
                break;
            }
        }
        // A failure at any step, even after earlier steps succeeded, discards everything,
        // including tables those earlier steps created.
        if(!bSuccess)
        {
            rebuildDB(db);//rebuild db if upgrade failed
        }
    }

    /**
     * Upgrades schema 1 to 2 by adding push_start_info and push_receivers; the other five tables
     * carry over with their data. Returns false if either create throws, for example when a table
     * of that name already exists, which makes onUpgrade rebuild the whole database. If only the
     * second create fails, the rebuild also removes the first.
     */
    public boolean onUpgrade1to2(SQLiteDatabase db)
    {
        PushLog.inst().log(ELogLevel.INFO, "PushDBHelper.onUpgrade1to2");
        boolean bSuccess = true;
        try
        {
            db.execSQL("create table push_start_info(start_time long, times integer);");//启动信息
            db.execSQL("create table push_receivers(id integer primary key autoincrement, pkg_name varchar(128), class_name varchar(128));");//receiver
        } catch(SQLException e)
        {
            bSuccess = false;
            PushLog.inst().log(ELogLevel.INFO, "PushDBHelper.onUpgrade1to2 can not alert db: " + StringUtil.exception2String(e));
            CrashReport.submitFeedback("PushDBHelper.onUpgrade1to2 error: " + StringUtil.exception2String(e));
        }
        return bSuccess;
    }

    /**
     * Returns true only when the first row of push_ctl_info holds exactly 1. An empty table, a
     * stored 0, an unopened database or a query error all give false, since test stays -1 or 0 in
     * those cases.
     */
    public boolean getTestFlagFromDB()
    {
        boolean ret = true;
        Cursor mCursor = null;
        int test = -1;
        try
        {
            SQLiteDatabase db = getReadableDatabase();
            if(db != null)
            {
                mCursor = db.query("push_ctl_info", null, null, null, null, null, null);
                if(mCursor.moveToFirst())
                {
                    int index = mCursor.getColumnIndex("test");
                    test = mCursor.getInt(index);
                }
            }
        }catch(SQLException e)
        {
            PushLog.inst().log(ELogLevel.WARN, "PushDBHelper.getTestFlagFromDB can not open db for readable: " + StringUtil.exception2String(e));
            CrashReport.submitFeedback("PushDBHelper.getTestFlagFromDB error: " + StringUtil.exception2String(e));
        }finally
        {
            // Because the return sits in finally, the method always returns a flag, and an
            // exception not caught above ends here rather than reaching the caller.
            if(mCursor != null)
                mCursor.close();
            PushLog.inst().log(ELogLevel.INFO, "PushDBHelper.getTestFlagFromDB return=" + (test == 1));
            ret = (test == 1 ? true : false);
            return ret;
        }
    }

    /**
     * Replaces the table contents with a single row holding 1 or 0 and returns true when the
     * insert succeeds. The delete and insert are not in a transaction, so a failed insert leaves
     * the table empty and getTestFlagFromDB then reads false.
     */
    public boolean saveTestFlagToDB(boolean testFlag)
    {
        boolean ret = false;
        try
        {
            SQLiteDatabase db = getWritableDatabase();
            if(db != null)
            {
                PushLog.inst().log(ELogLevel.INFO, "PushDBHelper.saveTestFlagToDB save=" + testFlag);
                db.delete("push_ctl_info", null, null);
                ContentValues cv = new ContentValues();
                cv.put("test", testFlag ? 1 : 0);
                if(db.insert("push_ctl_info", null, cv) < 0)
                    PushLog.inst().log(ELogLevel.INFO, "PushDBHelper.saveTestFlagToDB failed on saving to db");
                else
                {
                    PushLog.inst().log(ELogLevel.INFO, "PushDBHelper.saveTestFlagToDB successfully save to db");
                    ret = true;
                }
            }
        }catch(SQLiteException e)
        {
            PushLog.inst().log(ELogLevel.WARN, "PushDBHelper.saveTestFlagToDB can not open db for writeable: " + StringUtil.exception2String(e));
            CrashReport.submitFeedback("PushDBHelper.saveTestFlagToDB error: " + StringUtil.exception2String(e));
        }
        return ret;
    }

    /**
     * Returns the token column of the first push_info row, or null when the table is empty or the
     * read fails. push_info is shared with the device-info methods, so this also returns a token
     * written by savePushDeviceInfo.
     */
    public String getTokenIDFromPersistence()
    {
        synchronized(this)
        {
            String id = null;
            Cursor mCursor = null;
            try
            {
                SQLiteDatabase db = getReadableDatabase();
                if (db != null)
                {
                    mCursor = db.query("push_info", null, null, null, null, null, null);
                    if (mCursor.moveToFirst())
                    {
                        int index = mCursor.getColumnIndex("token");
                        id = mCursor.getString(index);
                    }
                }
            } catch (SQLException e)
            {
                PushLog.inst().log(ELogLevel.WARN, "PushDBHelper.getTokenIDFromPersistence can not open db for readable: " + StringUtil.exception2String(e));
                CrashReport.submitFeedback("PushDBHelper.getTokenIDFromPersistence error: " + StringUtil.exception2String(e));
            } finally
            {
                if(mCursor != null)
                    mCursor.close();
                // Returning from finally means an exception escaping the try ends in this return
                // with whatever id held at that point.
                return id;
            }
        }
    }

    /**
     * Replaces the whole push_info row with one that carries only the token. Any device id and MAC
     * saved by savePushDeviceInfo are erased, and the new row leaves those columns NULL. A null
     * token just empties the table and counts as success.
     */
    public boolean saveTokenIDToPersistence(String newTokenID)
    {
        synchronized(this)
        {
            boolean ret = false;
            try
            {
                SQLiteDatabase db = getWritableDatabase();
                if(db != null)
                {
                    db.delete("push_info", null, null);
                    if(newTokenID == null)
                        ret = true;
                    else
                    {
                        ContentValues cv = new ContentValues();
                        cv.put("token", newTokenID);
                        if(db.insert("push_info", null, cv) < 0)
                            PushLog.inst().log(ELogLevel.INFO, "PushDBHelper.saveTokenIDToPersistence failed on saving to db");
                        else
                        {
                            PushLog.inst().log(ELogLevel.INFO, "PushDBHelper.saveTokenIDToPersistence successfully save to db");
                            ret = true;
                        }
                    }
                }
            }catch(SQLiteException e)
            {
                PushLog.inst().log(ELogLevel.WARN, "PushDBHelper.saveTokenIDToPersistence can not open db for writeable: " + StringUtil.exception2String(e));
                CrashReport.submitFeedback("PushDBHelper.saveTokenIDToPersistence error: " + StringUtil.exception2String(e));
            }
            return ret;
        }
    }

    /**
     * Empties push_info, which removes the device id and MAC along with the token. Returns true
     * once the delete runs, whether or not a row existed.
     */
    public boolean removeTokenIDFromDB()
    {
        boolean ret = false;
        try
        {
            SQLiteDatabase db = getWritableDatabase();
            if(db != null)
            {
                db.delete("push_info", null, null);
                ret = true;
            }
        }catch(SQLiteException e)
        {
            PushLog.inst().log(ELogLevel.WARN, "PushDBHelper.removeTokenIDFromDB can not open db for writeable: " + StringUtil.exception2String(e));
            CrashReport.submitFeedback("PushDBHelper.removeTokenIDFromDB error: " + StringUtil.exception2String(e));
        }
        return ret;
    }

    /**
     * In-memory form of the single push_info row: the token as text, and the device id and MAC as
     * raw bytes.
     */
    public static class PushDeviceInfo
    {
        public String mToken = null;
        public byte[] mDeviceID = null;
        public byte[] mMac = null;

        public PushDeviceInfo()
        {
        }

        public PushDeviceInfo(String token, byte[] deviceid, byte[] mac)
        {
            mToken = token;
            mDeviceID = deviceid;
            mMac = mac;
        }

        /**
         * Valid means a non-empty token and both byte arrays present; zero-length arrays still
         * count as present.
         */
        public boolean isValid()
        {
            return !StringUtil.isNullOrEmpty(mToken) && mDeviceID != null && mMac != null;
        }
    }

    /**
     * Builds a PushDeviceInfo from the first push_info row, reading the token as text and the
     * device id and MAC as blobs. Returns null when no database handle is obtained, the table is
     * empty or a query error occurs. A non-null result therefore only means a row existed; isValid
     * tells whether it is complete.
     */
    public PushDeviceInfo getPushDeviceInfo()
    {
        PushDeviceInfo info = null;
        Cursor mCursor = null;
        try
        {
            info = new PushDeviceInfo();
            SQLiteDatabase db = getReadableDatabase();
            if(db != null)
            {
                mCursor = db.query("push_info", null, null, null, null, null, null);
                if (mCursor.moveToFirst())
                {
                    int index = mCursor.getColumnIndex("token");
                    info.mToken = mCursor.getString(index);
                    index = mCursor.getColumnIndex("deviceid");
                    info.mDeviceID = mCursor.getBlob(index);
                    index = mCursor.getColumnIndex("mac");
                    info.mMac = mCursor.getBlob(index);
                }
                else
                    info = null;
            }
            else
                info = null;
        } catch (SQLException e)
        {
            info = null;
            PushLog.inst().log(ELogLevel.WARN, "PushDBHelper.getPushDeviceInfo can not open db for readable: " + StringUtil.exception2String(e));
            CrashReport.submitFeedback("PushDBHelper.getPushDeviceInfo error: " + StringUtil.exception2String(e));
        } finally
        {
            if(mCursor != null)
                mCursor.close();
        }
        return info;
    }

    /**
     * Empties push_info, erasing token, device id and MAC together. Errors are only logged and
     * reported, and the caller gets no result.
     */
    public void removePushDeviceInfo()
    {
        try
        {
            SQLiteDatabase db = getWritableDatabase();
            if(db != null)
                db.delete("push_info", null, null);
        }catch(SQLiteException e)
        {
            PushLog.inst().log(ELogLevel.WARN, "PushDBHelper.removePushDeviceInfo can not open db for writeable: " + StringUtil.exception2String(e));
            CrashReport.submitFeedback("PushDBHelper.removePushDeviceInfo error: " + StringUtil.exception2String(e));
        }
    }

    /**
     * Rewrites push_info as one row holding all three fields. When info is null or any of its
     * fields is null, it only empties the table and returns true, so passing null works as a
     * delete. An empty token string is stored, although isValid rejects it on reading back.
     */
    public boolean savePushDeviceInfo(PushDeviceInfo info)
    {
        boolean ret = false;
        try
        {
            SQLiteDatabase db = getWritableDatabase();
            if(db != null)
            {
                db.delete("push_info", null, null);
                if(info == null || info.mToken == null || info.mDeviceID == null || info.mMac == null)
                    ret = true;
                else
                {
                    ContentValues cv = new ContentValues();
                    cv.put("token", info.mToken);
                    cv.put("deviceid", info.mDeviceID);
                    cv.put("mac", info.mMac);
                    if (db.insert("push_info", null, cv) < 0)
                        PushLog.inst().log(ELogLevel.INFO, "PushDBHelper.savePushDeviceInfo failed on saving to db");
                    else
                    {
                        PushLog.inst().log(ELogLevel.INFO, "PushDBHelper.savePushDeviceInfo successfully save to db");
                        ret = true;
                    }
                }
            }
        }catch(SQLiteException e)
        {
            PushLog.inst().log(ELogLevel.WARN, "PushDBHelper.savePushDeviceInfo can not open db for writeable: " + StringUtil.exception2String(e));
            CrashReport.submitFeedback("PushDBHelper.savePushDeviceInfo error: " + StringUtil.exception2String(e));
        }
        return ret;
    }

    /**
     * Returns the pid stored in push_jni_watcher, or -1 when none is stored or the read fails. -1
     * is also what the cleared state written by saveJNIWatcherPidToDB reads as.
     */
    public int getJNIWatcherPidFromDB()
    {
        synchronized(this)
        {
            int ret = -1;
            Cursor mCursor = null;
            try
            {
                SQLiteDatabase db = getReadableDatabase();
                if(db != null)
                {
                    mCursor = db.query("push_jni_watcher", null, null, null, null, null, null);
                    if(mCursor.moveToFirst())
                    {
                        int index = mCursor.getColumnIndex("pid");
                        ret = mCursor.getInt(index);
                    }
                }
            }catch(SQLException e)
            {
                PushLog.inst().log(ELogLevel.WARN, "PushDBHelper.getJNIWatcherPidFromDB can not open db for readable: " + StringUtil.exception2String(e));
                CrashReport.submitFeedback("PushDBHelper.getJNIWatcherPidFromDB error: " + StringUtil.exception2String(e));
            }finally
            {
                if(mCursor != null)
                    mCursor.close();
                return ret;
            }
        }
    }

    /**
     * Keeps at most one pid: the table is emptied first, and a negative pid stops there and
     * returns true. Saving -1 and then reading gives -1, while saving 1234 and reading gives 1234
     * until the next save.
     */
    public boolean saveJNIWatcherPidToDB(int pid)
    {
        synchronized(this)
        {
            boolean ret = false;
            try
            {
                SQLiteDatabase db = getWritableDatabase();
                if(db != null)
                {
                    db.delete("push_jni_watcher", null, null);
                    if(pid < 0)
                        ret = true;
                    else
                    {
                        ContentValues cv = new ContentValues();
                        cv.put("pid", pid);
                        if(db.insert("push_jni_watcher", null, cv) < 0)
                            PushLog.inst().log(ELogLevel.INFO, "saveJNIWatcherPidToDB failed on saving to db");
                        else
                        {
                            PushLog.inst().log(ELogLevel.INFO, "saveJNIWatcherPidToDB successfully save to db");
                            ret = true;
                        }
                    }
                }
            }catch(SQLiteException e)
            {
                PushLog.inst().log(ELogLevel.INFO, "saveJNIWatcherPidToDB can not open db for writeable: " + StringUtil.exception2String(e));
                CrashReport.submitFeedback("PushDBHelper.saveJNIWatcherPidToDB error: " + StringUtil.exception2String(e));
            }
            return ret;
        }
    }

    /**
     * 消息是否重复。
     * @param msgID
     * @return 如果重复则返回true
     * */
    public boolean isReduplicateMsg(long msgID)
    {
        // Matches any row whose msg_id equals msgID. Since recordMsg keeps only the newest 500
        // rows, an id pushed out of that window is treated as new again. A query error gives
        // false, meaning not a duplicate.
        synchronized(this)
        {
            boolean ret = false;
            Cursor mCursor = null;
            try
            {
                SQLiteDatabase db = getReadableDatabase();
                if(db != null)
                {
                    mCursor = db.query("push_msg", null, "msg_id=" + msgID, null, null, null, null);
                    if(mCursor.moveToFirst())
                        ret = true;
                }
            } catch(SQLiteException e)
            {
                PushLog.inst().log(ELogLevel.ERROR, "PushDBHelper.isReduplicateMsg: " + StringUtil.exception2String(e));
                CrashReport.submitFeedback("PushDBHelper.isReduplicateMsg error: " + StringUtil.exception2String(e));
            } finally
            {
                if(mCursor != null)
                    mCursor.close();
            }
            return ret;
        }
    }

    /**
     * Stores the msg_id and body with state 1 and returns true on a successful insert. It does not
     * check for duplicates itself; callers run checkMsgValidity first. A repeated id would add a
     * second row, which the state methods then update together, since they match on msg_id. The
     * table is trimmed only after a successful insert.
     */
    public boolean recordMsg(PushMessage msg)
    {
        synchronized(this)
        {
            boolean ret = false;
            try
            {
                SQLiteDatabase db = getWritableDatabase();
                if(db != null)
                {
                    ContentValues cv = new ContentValues();
                    cv.put("msg_id", msg.msgID);
                    cv.put("msg_body", msg.msgBody);
                    // state is a bit mask. 1 sets the lowest bit, addMsgState ORs bits in and
                    // clearMsgState masks them out. getUnreportedMsgs returns every row with
                    // non-zero state, so a new message counts as unreported until all its bits are
                    // cleared.
                    cv.put("state", 1L);

                    if(db.insert("push_msg", null, cv) < 0)
                        PushLog.inst().log(ELogLevel.INFO, "PushDBHelper.recordMsg failed on saving msgid to db");
                    else
                    {
                        PushLog.inst().log(ELogLevel.INFO, "PushDBHelper.recordMsg successfully save msgid to db");

                        // keep only the newest 500 records
                        String deleteSqlStr = "delete from push_msg where (select count(id) from push_msg) > "
                                + 500
                                + " and id in (select id from push_msg order by id desc limit (select count(id) from push_msg) offset "
                                + 500 + ")";
                        // When more than 500 rows exist, the subquery lists ids in descending
                        // order and skips the first 500, so only the oldest rows are deleted. With
                        // ids 1 to 501 present, the offset yields id 1 alone and 500 rows remain.
                        // With 500 or fewer rows, the count condition is false and nothing is
                        // deleted. Trimming after every insert keeps the table at most one row
                        // over the limit before each trim.
                        db.execSQL(deleteSqlStr);
                        ret = true;
                    }
                }
            }catch(SQLException e)
            {
                PushLog.inst().log(ELogLevel.WARN, "PushDBHelper.recordMsg can not open db for writeable: " + StringUtil.exception2String(e));
                CrashReport.submitFeedback("PushDBHelper.recordMsg error: " + StringUtil.exception2String(e));
            }
            return ret;
        }
    }

    /**
     * Logs one line listing "id - msg_id - state" for every stored message, up to the 500 kept by
     * recordMsg. checkMsgValidity calls it when a duplicate arrives. A query error is logged and
     * reported, and nothing is returned.
     */
    public void printReceivedMsgs()
    {
        synchronized(this)
        {
            Cursor mCursor = null;
            try
            {
                SQLiteDatabase db = getWritableDatabase();
                if(db != null)
                {
                    mCursor = db.query("push_msg", null, null, null, null, null, null);
                    String log = "";
                    while(mCursor.moveToNext())
                    {
                        log += mCursor.getString(mCursor.getColumnIndex("id")) + " - "
                                + mCursor.getString(mCursor.getColumnIndex("msg_id")) + " - "
                                + mCursor.getLong(mCursor.getColumnIndex("state")) + "; ";
                    }
                    PushLog.inst().log(ELogLevel.INFO, "PushDBHelper.printReceivedMsgs tuple id - msg_id - state: " + log);
                }
            }catch(SQLException e)
            {
                PushLog.inst().log(ELogLevel.WARN, "PushDBHelper.printReceivedMsgs can not open db for writeable: " + StringUtil.exception2String(e));
                CrashReport.submitFeedback("PushDBHelper.printReceivedMsgs error: " + StringUtil.exception2String(e));
            } finally
            {
                if(mCursor != null)
                    mCursor.close();
            }
        }
    }

    /**
     * 判断推送消息是否有效。
     * @param msgID
     * @return 有效（未重复）则返回true
     * */
    public boolean checkMsgValidity(long msgID)
    {
        // Valid means the id is not in push_msg; a duplicate returns false and dumps the stored
        // ids to the log. Because isReduplicateMsg returns false on a query error, a failed lookup
        // makes the message valid. The lookup and the dump each take the instance lock separately.
        boolean ret = true;
        if(isReduplicateMsg(msgID))
        {
            ret = false;
            printReceivedMsgs();
        }
        return ret;
    }

    /**
     * 增加消息状态。
     * @param msgID    消息ID
     * @param stateToAdd   新状态
     * */
    public void addMsgState(long msgID, long stateToAdd)
    {
        // Reads state from the first row with this msg_id, ORs in stateToAdd and writes the result
        // to every row with that id. For example, state 1 with stateToAdd 2 becomes 3, and adding
        // 2 again leaves 3. An unknown id changes nothing.
        synchronized(this)
        {
            Cursor mCursor = null;
            try
            {
                SQLiteDatabase db = getWritableDatabase();
                if(db != null)
                {
                    mCursor = db.query("push_msg", null, "msg_id=" + msgID, null, null, null, null);
                    if(mCursor.moveToNext())
                    {
                        PushLog.inst().log(ELogLevel.INFO, "PushDBHelper.addMsgState found msg with msgid = " + msgID);
                        ContentValues cv = new ContentValues();
                        cv.put("state", mCursor.getLong( mCursor.getColumnIndex("state")) | stateToAdd);
                        PushLog.inst().log(ELogLevel.INFO, "PushDBHelper.addMsgState updating state to " + cv.getAsLong("state"));
                        db.update("push_msg", cv, "msg_id=" + msgID, null);
                    }
                }
            } catch(SQLException e)
            {
                PushLog.inst().log(ELogLevel.WARN, "PushDBHelper.addMsgState can not open db for writeable: " + StringUtil.exception2String(e));
                CrashReport.submitFeedback("PushDBHelper.addMsgState error: " + StringUtil.exception2String(e));
            } finally
            {
                if(mCursor != null)
                    mCursor.close();
            }
        }
    }

    /**
     * 移除消息状态。
     * @param msgID    消息ID
     * @param stateToClear   要移除的状态
     * */
    public void clearMsgState(long msgID, long stateToClear)
    {
        // Clears the given bits with state AND NOT stateToClear. For example, state 3 with
        // stateToClear 1 becomes 2, and clearing 2 next gives 0, after which getUnreportedMsgs no
        // longer returns the message. A row already at 0 is left untouched, and an unknown id
        // changes nothing.
        synchronized(this)
        {
            Cursor mCursor = null;
            try
            {
                SQLiteDatabase db = getWritableDatabase();
                if(db != null)
                {
                    mCursor = db.query("push_msg", null, "msg_id=" + msgID, null, null, null, null);
                    if(mCursor.moveToNext())
                    {
                        PushLog.inst().log(ELogLevel.INFO, "PushDBHelper.clearMsgState found msg with msgid = " + msgID);
                        long state = mCursor.getLong(mCursor.getColumnIndex("state"));
                        if (state != 0)
                        {
                            ContentValues cv = new ContentValues();
                            cv.put("state", state & ~stateToClear);
                            PushLog.inst().log(ELogLevel.INFO, "PushDBHelper.clearMsgState updating state to " + cv.getAsLong("state"));
                            db.update("push_msg", cv, "msg_id=" + msgID, null);
                        }
                    }
                }
            } catch(SQLException e)
            {
                PushLog.inst().log(ELogLevel.WARN, "PushDBHelper.clearMsgState can not open db for writeable: " + StringUtil.exception2String(e));
                CrashReport.submitFeedback("PushDBHelper.clearMsgState error: " + StringUtil.exception2String(e));
            } finally
            {
                if(mCursor != null)
                    mCursor.close();
            }
        }
    }

    /**
     * 获取未上报的消息。
     * @return 未上报消息表。若数据库不可用，则返回null
     * */
    public Map<Long, Long> getUnreportedMsgs()
    {
        // Maps msg_id to state for every row with non-zero state; if two rows share an id, the one
        // read last wins. A query error returns whatever entries were read before it, often an
        // empty map. null comes back only when no database handle is obtained, so callers handle
        // both null and empty.
        synchronized(this)
        {
            Cursor mCursor = null;
            Map<Long, Long> unreportedMsgs = new HashMap<>();
            try
            {
                SQLiteDatabase db = getWritableDatabase();
                if(db != null)
                {
                    mCursor = db.query("push_msg", null, "state<>0", null, null, null, null);
                    while (mCursor.moveToNext())
                    {
                        long msgID = mCursor.getLong(mCursor.getColumnIndex("msg_id"));
                        long state = mCursor.getLong(mCursor.getColumnIndex("state"));
                        unreportedMsgs.put(msgID, state);
                    }
                    // The cursor is still closed by the finally block after this return.
                    return unreportedMsgs;
                }
            } catch(SQLException e)
            {
                PushLog.inst().log(ELogLevel.INFO, "PushDBHelper.getUnreportedMsgs can not open db for writeable: " + StringUtil.exception2String(e));
                CrashReport.submitFeedback("PushDBHelper.getUnreportedMsgs error: " + StringUtil.exception2String(e));
                return unreportedMsgs;
            } finally
            {
                if(mCursor != null)
                    mCursor.close();
            }
            return null;
        }
    }

    /**
     * Replaces the whole push_app_infos table with the apps appManager currently holds. Entries
     * whose map key or app key is -1, or whose package name is null, are skipped with a warning.
     * The database is opened before the try, so a failure to open it reaches the caller. A null
     * appManager leaves the table untouched.
     */
    public void saveAppMgrToDB(PushAppManager appManager)
    {
        synchronized(this)
        {
            PushLog.inst().log(ELogLevel.INFO, "saveAppMgrToDB");
            SQLiteDatabase db = getWritableDatabase();
            if(db != null && appManager != null)
            {
                try
                {
                    // The delete and the inserts run without a transaction, so an error midway
                    // leaves only the apps inserted before it.
                    int ret = db.delete("push_app_infos", null, null);
                    PushLog.inst().log(ELogLevel.INFO, "PushDBHelper.saveAppMgrToDB delete return " + ret);
                    Map<Integer, PushAppInfo> appInfoList = appManager.getAllApps();
                    if (appInfoList != null)
                    {
                        for (Map.Entry<Integer, PushAppInfo> entry : appInfoList.entrySet())
                        {
                            PushAppInfo appInfo = entry.getValue();
                            if (entry.getKey() != -1 && appInfo.getAppKey() != -1 && appInfo.getPackageName() != null)
                            {
                                ContentValues cv = new ContentValues();
                                // The row is keyed by the app's own key, not the map key. app_key
                                // is the primary key, so a second app with the same key fails to
                                // insert, and only a log line records it.
                                cv.put("app_key", appInfo.getAppKey());
                                cv.put("app_info", appInfo.marshall());
                                if(db.insert("push_app_infos", null , cv) < 0)
                                    PushLog.inst().log(ELogLevel.INFO, "PushDBHelper.saveAppMgrToDB failed on saving appInfo to db");
                            }
                            else
                                PushLog.inst().log(ELogLevel.WARN, "PushDBHelper.saveAppMgrToDB appkey=" + String.valueOf(entry.getKey()) + ", appinfo.appkey=" + appInfo.getAppKey() + ", pkgname=" + appInfo.getPackageName());
                        }
                    } else
                        PushLog.inst().log(ELogLevel.INFO, "PushDBHelper.saveAppMgrToDB no app to save");
                } catch(SQLException e)
                {
                    PushLog.inst().log(ELogLevel.WARN, "PushDBHelper.saveAppMgrToDB can not open db for getReadableDatabase: " + StringUtil.exception2String(e));
                    CrashReport.submitFeedback("PushDBHelper.saveAppMgrToDB error: " + StringUtil.exception2String(e));
                }
            }
        }
    }

    /**
     * Rebuilds a PushAppManager by unmarshalling each stored app_info blob into a new PushAppInfo
     * and passing it to setApp. Returns the manager only when it holds at least one app; an empty
     * table, a query error or no database handle gives null. As in saveAppMgrToDB, the database is
     * opened outside the try.
     */
    public PushAppManager getAppMgrFromDB()
    {
        synchronized(this)
        {
            PushLog.inst().log(ELogLevel.INFO, "PushDBHelper.getAppMgrFromDB");
            PushAppManager appMgr = null;
            SQLiteDatabase db = getReadableDatabase();
            if(db != null)
            {
                Cursor mCursor = null;
                try
                {
                    appMgr = new PushAppManager();
                    mCursor = db.query("push_app_infos", null, null, null, null, null, null);
                    while(mCursor.moveToNext())
                    {
                        PushAppInfo appInfo = new PushAppInfo();
                        byte[] marBuf = mCursor.getBlob(mCursor.getColumnIndex("app_info"));
                        appInfo.unmarshall(marBuf);
                        appMgr.setApp(appInfo);
                    }
                    if(appMgr.size() > 0)
                        return appMgr;
                    else
                        PushLog.inst().log(ELogLevel.INFO, "PushDBHelper.getAppMgrFromDB no app");
                } catch(SQLException e)
                {
                    PushLog.inst().log(ELogLevel.WARN, "PushDBHelper.getAppMgrFromDB can not open db for getReadableDatabase: " + StringUtil.exception2String(e));
                    CrashReport.submitFeedback("PushDBHelper.getAppMgrFromDB error: " + StringUtil.exception2String(e));
                }finally
                {
                    if(mCursor != null)
                        mCursor.close();
                }
            }
            return null;
        }
    }

    /**
     * Loads one app by key, or returns null when no row has that key or the query fails. app_key
     * is the primary key, so at most one row matches.
     */
    public PushAppInfo getAppInfoFromDB(int appKey)
    {
        synchronized(this)
        {
            PushLog.inst().log(ELogLevel.INFO, "PushDBHelper.getAppInfoFromDB");
            PushAppInfo appInfo = null;
            SQLiteDatabase db = getReadableDatabase();
            if(db != null)
            {
                Cursor mCursor = null;
                try
                {
                    mCursor = db.rawQuery("select * from push_app_infos where app_key=" + appKey + ";", null);
                    if (mCursor.moveToNext())
                    {
                        appInfo = new PushAppInfo();
                        byte[] marBuf = mCursor.getBlob(mCursor.getColumnIndex("app_info"));
                        appInfo.unmarshall(marBuf);
                    }
                } catch (SQLException e)
                {
                    PushLog.inst().log(ELogLevel.WARN, "PushDBHelper.getAppMgrFromDB can not open db for getReadableDatabase: " + StringUtil.exception2String(e));
                    CrashReport.submitFeedback("PushDBHelper.getAppMgrFromDB error: " + StringUtil.exception2String(e));
                } finally
                {
                    if(mCursor != null)
                        mCursor.close();
                }
            }
            return appInfo;
        }
    }

    /**
     * Plain insert keyed by the app's key. SQLiteDatabase.insert reports a constraint conflict by
     * returning -1 rather than throwing, and the result is not checked. Inserting a key that
     * already exists therefore leaves the stored record as it was; updateAppInfoInDB handles that
     * case.
     */
    public void insertAppInfoIntoDB(PushAppInfo appInfo)
    {
        synchronized(this)
        {
            PushLog.inst().log(ELogLevel.INFO, "PushDBHelper.insertAppInfoIntoDB");
            SQLiteDatabase db = getWritableDatabase();
            if (db != null)
            {
                Cursor mCursor = null;
                try
                {
                    ContentValues cv = new ContentValues();
                    cv.put("app_key", appInfo.getAppKey());
                    cv.put("app_info", appInfo.marshall());
                    db.insert("push_app_infos", null , cv);
                } catch (SQLException e)
                {
                    PushLog.inst().log(ELogLevel.WARN, "PushDBHelper.insertAppInfoIntoDB can not open db for getReadableDatabase: " + StringUtil.exception2String(e));
                    CrashReport.submitFeedback("PushDBHelper.insertAppInfoIntoDB error: " + StringUtil.exception2String(e));
                } finally
                {
                    if(mCursor != null)
                        mCursor.close();
                }
            }
        }
    }

    /**
     * Rewrites the record whose app_key matches the app's key, passing the key as a bound
     * argument. If no such row exists, nothing is updated and no row is added, so a new app needs
     * insertAppInfoIntoDB.
     */
    public void updateAppInfoInDB(PushAppInfo appInfo)
    {
        synchronized(this)
        {
            PushLog.inst().log(ELogLevel.INFO, "PushDBHelper.updateAppInfoInDB");
            SQLiteDatabase db = getWritableDatabase();
            if (db != null)
            {
                Cursor mCursor = null;
                try
                {
                    ContentValues cv = new ContentValues();
                    cv.put("app_key", appInfo.getAppKey());
                    cv.put("app_info", appInfo.marshall());
                    db.update("push_app_infos", cv , "app_key=?", new String[]{String.valueOf(appInfo.getAppKey())});
                } catch (SQLException e)
                {
                    PushLog.inst().log(ELogLevel.WARN, "PushDBHelper.updateAppInfoInDB can not open db for getReadableDatabase: " + StringUtil.exception2String(e));
                    CrashReport.submitFeedback("PushDBHelper.updateAppInfoInDB error: " + StringUtil.exception2String(e));
                } finally
                {
                    if(mCursor != null)
                        mCursor.close();
                }
            }
        }
    }

    /**
     * Deletes the record with this key; an unknown key deletes nothing and is not reported.
     */
    public void removeAppInfoFromDB(int appKey)
    {
        synchronized(this)
        {
            PushLog.inst().log(ELogLevel.INFO, "PushDBHelper.removeAppInfoFromDB appKey=" + appKey);
            SQLiteDatabase db = getWritableDatabase();
            if (db != null)
            {
                try
                {
                    db.execSQL("delete from push_app_infos where app_key=" + appKey + ";");
                } catch (SQLException e)
                {
                    PushLog.inst().log(ELogLevel.WARN, "PushDBHelper.removeAppInfoFromDB appKey can not open db for getReadableDatabase: " + StringUtil.exception2String(e));
                    CrashReport.submitFeedback("PushDBHelper.removeAppInfoFromDB error: " + StringUtil.exception2String(e));
                }
            }
        }
    }

    /**
     * Keeps at most one start record: the table is emptied, then one row with startTime and times
     * is inserted, and the result is true when the insert succeeds. A failed insert leaves the
     * table empty, so both getters then return -1.
     */
    public boolean setStartTimeInfo(long startTime, int times)
    {
        boolean ret = false;
        try
        {
            SQLiteDatabase db = getWritableDatabase();
            if(db != null)
            {
                PushLog.inst().log(ELogLevel.INFO, "PushService setStartTimeInfo startTime=" + startTime + ", times=" + times);
                db.delete("push_start_info", null, null);
                ContentValues cv = new ContentValues();
                cv.put("start_time", startTime);
                cv.put("times", times);
                if(db.insert("push_start_info", null, cv) < 0)
                    PushLog.inst().log(ELogLevel.WARN, "PushDBHelper.setStartTimeInfo failed on saving to db");
                else
                {
                    PushLog.inst().log(ELogLevel.INFO, "PushDBHelper.setStartTimeInfo successfully save to db");
                    ret = true;
                }
            }
        }catch(SQLiteException e)
        {
            PushLog.inst().log(ELogLevel.WARN, "PushDBHelper.setStartTimeInfo can not open db for writeable: " + e.toString());
            CrashReport.submitFeedback("PushDBHelper.setStartTimeInfo error: " + e.toString());
        }
        return ret;
    }

    /**
     * Returns times from the single start record, or -1 when none exists or the read fails. A
     * stored -1 therefore reads the same as no record.
     */
    public int getStartTimes()
    {
        Cursor mCursor = null;
        try
        {
            SQLiteDatabase db = getReadableDatabase();
            if(db != null)
            {
                mCursor = db.query("push_start_info", null, null, null, null, null, null);
                if(mCursor.moveToFirst())
                    return mCursor.getInt(mCursor.getColumnIndex("times"));
            }
        } catch (SQLException e)
        {
            PushLog.inst().log(ELogLevel.WARN, "PushDBHelper.getLastStartTime can not open db for readable: " + e.toString());
            CrashReport.submitFeedback("PushDBHelper.getLastStartTime error: " + e.toString());
        } finally
        {
            if(mCursor != null)
                mCursor.close();
        }
        return -1;
    }

    /**
     * Returns start_time from the single start record, or -1 when none exists or the read fails.
     * The cursor is closed by finally even on the early return.
     */
    public long getLastStartTime()
    {
        Cursor mCursor = null;
        try
        {
            SQLiteDatabase db = getReadableDatabase();
            if(db != null)
            {
                mCursor = db.query("push_start_info", null, null, null, null, null, null);
                if(mCursor.moveToFirst())
                    return mCursor.getLong(mCursor.getColumnIndex("start_time"));
            }
        } catch (SQLException e)
        {
            PushLog.inst().log(ELogLevel.WARN, "PushDBHelper.getStartTimes can not open db for readable: " + e.toString());
            CrashReport.submitFeedback("PushDBHelper.getStartTimes error: " + e.toString());
        } finally
        {
            if(mCursor != null)
                mCursor.close();
        }
        return -1;
    }

    /**
     * Empties push_start_info, after which getStartTimes and getLastStartTime both return -1 until
     * setStartTimeInfo runs again.
     */
    public void clearStartTimeInfo()
    {
        try
        {
            SQLiteDatabase db = getWritableDatabase();
            if( db != null)
            {
                PushLog.inst().log(ELogLevel.INFO, "PushService.clearStartTimeInfo");
                db.delete("push_start_info", null, null);
            }
        }catch(SQLiteException e)
        {
            PushLog.inst().log(ELogLevel.WARN, "PushDBHelper.setStartTimeInfo can not open db for writeable: " + e.toString());
            CrashReport.submitFeedback("PushDBHelper.setStartTimeInfo error: " + e.toString());
        }
    }

    /**
     * Adds a package/class pair unless an identical pair is already stored, so repeated calls with
     * the same names keep one row. The table's only key is the autoincrement id, so this lookup is
     * what keeps pairs unique. Insert failures are logged, and nothing is returned.
     */
    public void addReceiver(String pkgName, String className)
    {
        Cursor mCursor = null;
        try
        {
            SQLiteDatabase db = getWritableDatabase();
            if(db != null)
            {
                mCursor = db.query("push_receivers", null, "pkg_name=? and class_name=?", new String[]{String.valueOf(pkgName), String.valueOf(className)}, null, null, null);
                if(mCursor.moveToNext())
                    PushLog.inst().log(ELogLevel.INFO, "PushDBHelper.addReceiver found receiver named " + pkgName + "/" + className);
                else
                {
                    PushLog.inst().log(ELogLevel.INFO, "PushDBHelper.addReceiver not found receiver named " + pkgName + "/" + className);
                    ContentValues cv = new ContentValues();
                    cv.put("pkg_name", pkgName);
                    cv.put("class_name", className);
                    if(db.insert("push_receivers", null, cv) < 0)
                        PushLog.inst().log(ELogLevel.WARN, "PushDBHelper.addReceiver failed on saving receiver to db");
                }
            }
        }catch(SQLException e)
        {
            PushLog.inst().log(ELogLevel.WARN, "PushDBHelper.addReceiver can not open db for writeable: " + StringUtil.exception2String(e));
            CrashReport.submitFeedback("PushDBHelper.addReceiver error: " + StringUtil.exception2String(e));
        } finally
        {
            if(mCursor != null)
                mCursor.close();
        }
    }

    /**
     * Removes every registered receiver; errors are only logged and reported.
     */
    public void clearAllReceivers()
    {
        try
        {
            SQLiteDatabase db = getWritableDatabase();
            if( db != null)
            {
                PushLog.inst().log(ELogLevel.INFO, "PushService.clearAllReceivers");
                db.delete("push_receivers", null, null);
            }
        }catch(SQLiteException e)
        {
            PushLog.inst().log(ELogLevel.WARN, "PushDBHelper.clearAllReceivers can not open db for writeable: " + StringUtil.exception2String(e));
            CrashReport.submitFeedback("PushDBHelper.clearAllReceivers error: " + StringUtil.exception2String(e));
        }
    }

    /**
     * Builds a ComponentName from each stored package/class pair. Returns null rather than an
     * empty list when the table is empty or the query fails, so callers must check for null.
     */
    public ArrayList<ComponentName> getAppReceivers()
    {
        ArrayList<ComponentName> receiverList = new ArrayList<>();
        Cursor mCursor = null;
        try
        {
            SQLiteDatabase db = getWritableDatabase();
            if(db != null)
            {
                mCursor = db.query("push_receivers", null, null, null, null, null, null);
                while(mCursor.moveToNext())
                {
                    ComponentName receiver = new ComponentName(mCursor.getString(mCursor.getColumnIndex("pkg_name"))
                            , mCursor.getString(mCursor.getColumnIndex("class_name")));
                    PushLog.inst().log(ELogLevel.INFO, "PushDBHelper.getAppReceivers receiver: " + receiver.toString());
                    receiverList.add(receiver);
                }
            }
        }catch(SQLException e)
        {
            PushLog.inst().log(ELogLevel.WARN, "PushDBHelper.getAppReceivers can not open db for writeable: " + StringUtil.exception2String(e));
            CrashReport.submitFeedback("PushDBHelper.getAppReceivers error: " + StringUtil.exception2String(e));
        } finally
        {
            if(mCursor != null)
                mCursor.close();
            // This return in finally also runs after a caught error, handing back the receivers
            // collected before it, or null if there were none.
            return receiverList != null && receiverList.size() > 0 ? receiverList : null;
        }
    }
}
