/*
 * Wraps one writable database from XinydDBHelper in a singleton shared by the whole process and
 * offers two ways to run SQL. The synchronous methods run on the caller's thread and throw
 * XinydDBException on failure. insert, update, delete and selectAsync pack the request into an SQL
 * object and hand it to the ExecuteSQL task, which logs failures instead of throwing. Both paths
 * lock on the helper, reopen the shared db field if it was closed, and run each statement in its
 * own transaction. selectAsync gets its result back by polling the done flag the task sets.
 */
package com.bravalio.platform.android.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;

import com.bravalio.platform.android.exception.XinydDBException;
import com.bravalio.platform.android.model.SQL;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class XinydDBManager {

    private static final String TAG = "XinydDBManager";
	/**
	 * Set once by getInstance and never cleared, so every caller shares one helper and one
	 * connection.
	 */
	protected static XinydDBManager instance = null;
    private XinydDBHelper helper = null;
    private SQLiteDatabase db = null;
    // One thread runs the asynchronous calls in the order they were made.
    private final Executor sqlExecutor = Executors.newSingleThreadExecutor();

    protected XinydDBManager(Context context) {
        if (helper == null) {
            helper = new XinydDBHelper(context);
        }
        // Opening here runs onCreate or onUpgrade on first use, so the first getInstance call may
        // do schema work on the calling thread.
        db = helper.getWritableDatabase();
    }

    /**
     * Synchronized, so two threads that call this first, at the same moment, share one manager.
     */
    public static synchronized XinydDBManager getInstance(Context context) {
        if (instance == null) {
            // Only the first call's context is used; later contexts are ignored.
            instance = new XinydDBManager(context);
        }
        return instance;
    }

    /**
     * synchronous insert
     */
    public void synchronousInsert(String tableName, ContentValues contentValues) throws XinydDBException {
        // An insert error is logged and thrown, like in synchronousReplace and select.
        synchronized (helper) {
            // Every database path locks the same helper, so the synchronous calls and the
            // background task never use db at the same time, and this reopen cannot race.
            if (!db.isOpen()) {
                db = helper.getWritableDatabase();
            }
            SQL sql = new SQL();
            sql.prepareForInsert(tableName, contentValues);
            // An unprepared request is only logged; nothing is inserted and no exception reaches
            // the caller.
            if (!sql.isPrepared()) {
                XinydUtils.logE("SQL is not prepared");
            } else {
                db.beginTransaction();
                try {
                    // insertOrThrow turns a constraint failure, such as a duplicate user_id, into
                    // an exception. The finally then ends the transaction without success, which
                    // rolls it back, and the cause travels inside XinydDBException.
                    db.insertOrThrow(sql.getTableName(), null, sql.getContentValues());
                    sql.getSqlResult().setDone(true);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    XinydUtils.logE("executeSQL error");
                    XinydDBException dbe = new XinydDBException("executeSQL error");
                    dbe.setException(e);
                    throw dbe;
                } finally {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * asynchronous insert
     */
    public void insert(String tableName, ContentValues contentValues) throws XinydDBException {
        // The request is built on the caller's thread but run later, so insert returns before the
        // row exists and its errors are only logged.
        SQL sql = new SQL();
        sql.prepareForInsert(tableName, contentValues);
        // The serial execute is used below API 11; above it every call runs on this manager's one
        // thread, so async writes keep the order of the calls.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            new ExecuteSQL().execute(sql);
        } else {
            new ExecuteSQL().executeOnExecutor(sqlExecutor, sql);
        }
    }

    public void update(String tableName, ContentValues contentValues, String whereClause, String[] whereArgs) throws XinydDBException {
        SQL sql = new SQL();
        sql.prepareForUpdate(tableName, contentValues, whereClause, whereArgs);
        // Dispatched like insert, so an update waits behind earlier async calls and runs in call
        // order.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            new ExecuteSQL().execute(sql);
        } else {
            new ExecuteSQL().executeOnExecutor(sqlExecutor, sql);
        }
    }

    public void synchronousReplace(String tableName, ContentValues contentValues) throws XinydDBException {
        synchronized (helper) {
            if (!db.isOpen()) {
                db = helper.getWritableDatabase();
            }
            db.beginTransaction();
            try {
                // replace deletes any row that conflicts on a primary key or UNIQUE column and
                // inserts the new one; e.g. a versions row with an existing name overwrites that
                // row's version.
                db.replace(tableName, null, contentValues);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                XinydDBException dbe = new XinydDBException("executeSQL error");
                dbe.setException(e);
                throw dbe;
            } finally {
                db.endTransaction();
            }
        }
    }


    public void delete(String tableName, String whereClause, String[] whereArgs) throws XinydDBException {
        SQL sql = new SQL();
        sql.prepareForDelete(tableName, whereClause, whereArgs);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            new ExecuteSQL().execute(sql);
        } else {
            new ExecuteSQL().executeOnExecutor(sqlExecutor, sql);
        }
    }

    /**
     * synchronous select
     */
    public Cursor select(String tableName, String[] columns, String selection, String[] selectionArgs) throws XinydDBException {
        SQL sql = new SQL();
        sql.prepareForSelect(tableName, columns, selection, selectionArgs);
        synchronized (helper) {
            if (!db.isOpen()) {
                db = helper.getWritableDatabase();
            }
            if (!sql.isPrepared()) {
                XinydUtils.logE("SQL is not prepared");
            }
            db.beginTransaction();
            Cursor cursor;
            try {
                // The returned Cursor belongs to the caller, who must close it, as showAllTable
                // does.
                cursor = db.query(sql.getTableName(), sql.getColumns(), sql.getSelection(), sql.getSelectionArgs(), null, null, null);
                sql.getSqlResult().setSelectResult(cursor);
                sql.getSqlResult().setDone(true);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                XinydDBException dbe = new XinydDBException("executeSQL error");
                dbe.setException(e);
                throw dbe;
            } finally {
                db.endTransaction();
            }
            // cursor is always assigned here, because the catch always throws.
            return cursor;
        }

    }

    /**
     * Same as the four-argument select, with orderby passed as the ORDER BY clause, e.g. "_id
     * DESC"; null leaves the row order to SQLite.
     */
    public Cursor select(String tableName, String[] columns, String selection, String[] selectionArgs,String orderby) throws XinydDBException {
        SQL sql = new SQL();
        sql.prepareForSelect(tableName, columns, selection, selectionArgs);
        synchronized (helper) {
            if (!db.isOpen()) {
                db = helper.getWritableDatabase();
            }
            if (!sql.isPrepared()) {
                XinydUtils.logE("SQL is not prepared");
            }
            db.beginTransaction();
            Cursor cursor;
            try {
                cursor = db.query(sql.getTableName(), sql.getColumns(), sql.getSelection(), sql.getSelectionArgs(), null, null, orderby);
                sql.getSqlResult().setSelectResult(cursor);
                sql.getSqlResult().setDone(true);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                XinydDBException dbe = new XinydDBException("executeSQL error");
                dbe.setException(e);
                throw dbe;
            } finally {
                db.endTransaction();
            }
            return cursor;
        }

    }


    /**
     * asynchronous select
     */
    public Cursor selectAsync(String tableName, String[] columns, String selection, String[] selectionArgs) throws XinydDBException {
        SQL sql = new SQL();
        sql.prepareForSelect(tableName, columns, selection, selectionArgs);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            new ExecuteSQL().execute(sql);
        } else {
            new ExecuteSQL().executeOnExecutor(sqlExecutor, sql);
        }
        int i = 0;
        // Polls every 100 ms while i goes from 0 to 30, so the caller is blocked for at most 31
        // sleeps, about 3.1 s. An interrupt is only logged and polling goes on.
        while (!sql.getSqlResult().isDone() && i <= 30) {
            i++;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                XinydUtils.logE(e.getMessage());
            }
        }
        // The task sets done only after a successful query, so a failed query also ends here as a
        // time-out.
        if (!sql.getSqlResult().isDone()) {
            throw new XinydDBException("select time out");
        }
        // The cursor was produced on the background thread; the caller owns it and must close it.
        return sql.getSqlResult().getSelectResult();
    }

    private class ExecuteSQL extends AsyncTask<SQL, Void, Void> {

        @Override
        protected Void doInBackground(SQL... sqls) {
            // The same lock as the synchronous methods, so queued work never overlaps a
            // synchronous call.
            synchronized (helper) {
                if (!db.isOpen()) {
                    db = helper.getWritableDatabase();
                }
                SQL sql = sqls[0];
                if (!sql.isPrepared()) {
                    XinydUtils.logE("SQL is not prepared");
                }
                db.beginTransaction();
                try {
                    // The type string carried by the SQL object chooses the operation; an unknown
                    // type is only logged.
                    switch (sql.getType()) {
                        case "select":
                            sql.getSqlResult().setSelectResult(db.query(sql.getTableName(), sql.getColumns(), sql.getSelection(), sql.getSelectionArgs(), null, null, null));
                            sql.getSqlResult().setDone(true);
                            break;
                        case "insert":
                            // Unlike insertOrThrow, insert reports a rejected row by returning -1,
                            // which is ignored here, and done is still set.
                            db.insert(sql.getTableName(), null, sql.getContentValues());
                            sql.getSqlResult().setDone(true);
                            break;
                        case "update":
                            db.update(sql.getTableName(), sql.getContentValues(), sql.getWhereClause(), sql.getWhereArgs());
                            sql.getSqlResult().setDone(true);
                            break;
                        case "delete":
                            db.delete(sql.getTableName(), sql.getWhereClause(), sql.getWhereArgs());
                            sql.getSqlResult().setDone(true);
                            break;
                        default:
                            XinydUtils.logE("executeSQL type mismatch");
                            break;
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    // Failures are only logged. done stays false, and since
                    // setTransactionSuccessful was skipped, endTransaction rolls the work back.
                    XinydUtils.logE("executeSQL error");
                } finally {
                    db.endTransaction();
                }
                // Nothing is returned; results reach the caller only through the SQL object's
                // result.
                return null;
            }
        }
    }

    public void showAllTable() {
		XinydDebug.log(TAG, "准备打印数据库中所有表", 1);
        try {
            // sqlite_master holds one row per schema object; filtering on type 'table' leaves only
            // table names.
            Cursor cursor = select("sqlite_master", new String[]{"name"}, "type=?", new String[]{"table"});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
						XinydDebug.log(TAG, cursor.getString(cursor.getColumnIndex("name")),
								1);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } else {
				XinydDebug.log(TAG, "show All table 执行失败", 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exposes the shared connection; work done on it directly does not take the helper lock that
     * every method above uses.
     */
    public SQLiteDatabase getDb() {
        return db;
    }
}
