/*
 * Opens the app's SQLite database and keeps its schema at version 8. A fresh install gets every
 * table in onCreate, unless the debug mode is 3. An existing database is brought forward by
 * onUpgrade, where each block adds the tables that came after a given version. The UNIQUE and
 * primary-key constraints decide which later inserts fail and which replaces overwrite a row.
 */
package com.bravalio.platform.android.utility;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class XinydDBHelper extends SQLiteOpenHelper {

	private static final String TAG = "XinydDBHelper";
	private static final String DATABASE_NAME = "Xinyd.db";
    /**
     * Raising this number makes the next open call onUpgrade with the stored version as
     * oldVersion, so each new schema step needs a matching block there.
     */
    private static final int DATABASE_VERSION = 8;

	public XinydDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// In debug mode 3 nothing is created, yet the helper still records version 8 once onCreate
		// returns. Later opens then call neither onCreate nor onUpgrade, and the tables stay
		// absent.
		if (3 != XinydDebug.getDebugMode()) {

			// 用户状态表
			XinydDebug.log(TAG, "创建用户表", 6);
			// user_id is UNIQUE here and in tp_user, so a second row with the same id is rejected
			// rather than added.
			db.execSQL("CREATE TABLE IF NOT EXISTS user("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "user_id TEXT UNIQUE,"
					+ "session TEXT,"
					+ "unique_flag TEXT,"
					+ "current_user_type INTEGER,"
					+ "is_visiable INTEGER,"
					+ "last_login INTEGER"
					+ ")");
            //3Rd表
			db.execSQL("CREATE TABLE IF NOT EXISTS tp_user("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "user_id TEXT UNIQUE,"
					+ "user_type INTEGER,"
					+ "tp_user_id TEXT,"
					+ "tp_user_data TEXT,"
					+ "reserve TEXT"
					+ ")");
			// order_sn is UNIQUE, while one user_id may appear on many orders.
			db.execSQL("CREATE TABLE IF NOT EXISTS pay_order("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "user_id TEXT ,"
					+ "order_sn TEXT UNIQUE,"
					+ "order_status INTEGER,"
					+ "product_id INTEGER,"
					+ "purchase_data TEXT,"
					+ "trade_seq TEXT," + "extras TEXT" + ")");

			db.execSQL("CREATE TABLE IF NOT EXISTS extra_order("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "order_sn TEXT" + ")");
			//Version Table
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ "versions(" +
					"name TEXT PRIMARY KEY," +
					"version TEXT" +
					")");

			//Token list
			db.execSQL("CREATE TABLE IF NOT EXISTS token_list("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "product_class TEXT,"
					+ "product_name TEXT,"
					+ "pay_amount DOUBLE,"
					+ "display_price TEXT,"
					+ "payment_id INTEGER,"
					+ "currency_name TEXT,"
					+ "product_id INTEGER,"
					+ "extra TEXT,"
					+ "total_pay DOUBLE,"
					+ "charge_id INTEGER,"
					+ "double_info TEXT,"
					+ "product_tips TEXT" + ")");


			//Amazon order
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ "amazon_order("
					+ "receipt_id TEXT PRIMARY KEY NOT NULL,"
					+ "user_id TEXT NOT NULL,"
					+ "market_place TEXT,"
					+ "order_sn TEXT,"
					+ "status INTEGER"
					+ ")");

			//rate time order
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ "time_record("
					+ "name TEXT PRIMARY KEY NOT NULL,"
					+ "time TEXT NOT NULL"
					+ ")");

			// tradeseq is the primary key and all three columns are NOT NULL, so each row needs
			// every value.
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ "missingorder("
					+ "tradeseq TEXT PRIMARY KEY NOT NULL,"
					+ "originaljson TEXT NOT NULL,"
					+ "ordersn TEXT NOT NULL"
					+ ")");
		}
	}

	/**
	 * Runs when the stored version is below 8. It only adds or rebuilds tables; user, tp_user,
	 * pay_order and extra_order are created only in onCreate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The later blocks use <=, so one call can run several of them in turn. Example:
		// oldVersion 6 to 8 runs only the time_record and missingorder blocks, because 6 fails the
		// earlier conditions.
		if (oldVersion == 1 && newVersion > 1) {
			// Each block swallows its own exception, so a failing step is skipped without notice
			// and the stored version still moves to newVersion.
			try {
                //Version Table
                db.execSQL("CREATE TABLE IF NOT EXISTS "
                        + "versions(" +
                        "name TEXT PRIMARY KEY," +
                        "version TEXT" +
                        ")");

                //Token list
                db.execSQL("CREATE TABLE IF NOT EXISTS token_list("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "product_class TEXT,"
                        + "product_name TEXT,"
                        + "pay_amount DOUBLE,"
                        + "display_price TEXT,"
                        + "payment_id INTEGER,"
                        + "currency_name TEXT,"
                        + "product_id INTEGER,"
                        + "extra TEXT,"
                        + "total_pay DOUBLE,"
                        + "charge_id INTEGER,"
                        + "double_info TEXT,"
                        + "product_tips TEXT" + ")");
            } catch (Exception e) {
			}
		}
		// The drop is skipped when token_list is missing, so the recreate in the same try still
		// runs. Existing rows in the table are lost.
		if (oldVersion <= 2 && newVersion > 2) {
			// Coming from version 1, the block above has just created token_list, so this drop
			// replaces that empty table with one of the same layout.
			try {
				db.execSQL("DROP TABLE IF EXISTS " + "token_list" + ";");
				//Token list
				db.execSQL("CREATE TABLE IF NOT EXISTS token_list("
						+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "product_class TEXT,"
						+ "product_name TEXT,"
						+ "pay_amount DOUBLE,"
						+ "display_price TEXT,"
						+ "payment_id INTEGER,"
						+ "currency_name TEXT,"
						+ "product_id INTEGER,"
						+ "extra TEXT,"
						+ "total_pay DOUBLE,"
						+ "charge_id INTEGER,"
						+ "double_info TEXT,"
						+ "product_tips TEXT" + ")");
			} catch (Exception e) {
			}
		}
		// IF NOT EXISTS makes this and the later creates harmless when the table is already there.
		if (oldVersion <= 5 && newVersion > 5) {
			try {
				//Amazon order
				db.execSQL("CREATE TABLE IF NOT EXISTS "
						+ "amazon_order("
						+ "receipt_id TEXT PRIMARY KEY NOT NULL,"
						+ "user_id TEXT NOT NULL,"
						+ "market_place TEXT,"
						+ "order_sn TEXT,"
						+ "status INTEGER"
						+ ")");
			} catch (Exception e) {
			}
		}
		if (oldVersion <= 6 && newVersion > 6) {
			try {
				//rate time order
				db.execSQL("CREATE TABLE IF NOT EXISTS "
						+ "time_record("
						+ "name TEXT PRIMARY KEY NOT NULL,"
						+ "time TEXT NOT NULL"
						+ ")");
			} catch (Exception e) {
			}
		}
        if (oldVersion <= 7 && newVersion > 7) {
            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS "
                        + "missingorder("
                        + "tradeseq TEXT PRIMARY KEY NOT NULL,"
                        + "originaljson TEXT NOT NULL,"
                        + "ordersn TEXT NOT NULL"
                        + ")");
            } catch (Exception e) {
            }
        }
	}
}
