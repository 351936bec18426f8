/*
 * Checks XinydDBHelper's schema when a database is created and when it is upgraded from older
 * versions. Also checks XinydDBManager's immediate and queued writes, its selects and its table
 * log. Helpers list the user tables from sqlite_master, build user rows, and read a user's session
 * back through the manager's select. Queued writes are checked by polling with SdkTestRule.waitFor
 * until the rows reach the expected state.
 */
package com.bravalio.platform.android.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravalio.platform.android.exception.XinydDBException;

import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.bravalio.platform.android.SdkTestRule;

@RunWith(RobolectricTestRunner.class)
public class XinydDBManagerTest {
	@Rule
	public SdkTestRule sdk = new SdkTestRule();

	/**
	 * downgrade drops the last N names of this list, so the order counts: N = 3 drops
	 * amazon_order, time_record and missingorder.
	 */
	private static final String[] LATER_TABLES = { "versions", "token_list", "amazon_order", "time_record", "missingorder" };

	@After
	public void tearDown() {
		// debugMode is static, so a value set by one test would otherwise reach the tests after
		// it.
		XinydDebug.debugMode = 0;
	}

	private static Set<String> tables(SQLiteDatabase db) {
		Set<String> names = new TreeSet<String>();
		// The two excluded tables are made by Android and SQLite themselves; the TreeSet sorts the
		// rest so the listing is alphabetical.
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT IN ('android_metadata','sqlite_sequence')", null);
		while (c.moveToNext())
			names.add(c.getString(0));
		c.close();
		return names;
	}

	@Test
	public void aNewDatabaseHoldsEveryTable() {
		SQLiteDatabase db = new XinydDBHelper(sdk.activity).getWritableDatabase();
		// A new database is expected at version 8 with nine user tables.
		assertEquals(8, db.getVersion());
		assertEquals("[amazon_order, extra_order, missingorder, pay_order, time_record, token_list, tp_user, user, versions]", tables(db).toString());
		db.close();
	}

	/** Leaves the database as the given old version had it: the tables added later dropped. */
	private void downgrade(int version, int laterTables) {
		SQLiteDatabase db = new XinydDBHelper(sdk.activity).getWritableDatabase();
		for (int i = LATER_TABLES.length - laterTables; i < LATER_TABLES.length; i++)
			db.execSQL("DROP TABLE " + LATER_TABLES[i]);
		// With the stored version below the helper's, the next getWritableDatabase runs the
		// helper's upgrade.
		db.setVersion(version);
		db.close();
	}

	@Test
	public void anUpgradeEndsWithTheSameTables() {
		// Each pair is an old version and how many of LATER_TABLES it lacked; every round works on
		// the database that the round before upgraded.
		int[][] versions = { { 1, 5 }, { 5, 3 }, { 7, 1 } };
		for (int[] v : versions) {
			downgrade(v[0], v[1]);
			SQLiteDatabase db = new XinydDBHelper(sdk.activity).getWritableDatabase();
			assertEquals("from version " + v[0], 9, tables(db).size());
			db.close();
		}
	}

	@Test
	public void debugMode3CreatesNoTable() {
		XinydDebug.debugMode = 3;
		SQLiteDatabase db = new XinydDBHelper(sdk.activity).getWritableDatabase();
		// With debugMode 3, the helper is expected to create no tables at all.
		assertTrue(tables(db).isEmpty());
		db.close();
	}

	private static ContentValues row(String userId, String session) {
		ContentValues values = new ContentValues();
		values.put("user_id", userId);
		values.put("session", session);
		return values;
	}

	private static String sessionOf(XinydDBManager manager, String userId) throws XinydDBException {
		Cursor c = manager.select("user", new String[] { "session" }, "user_id=?", new String[] { userId });
		// Null when no row matches.
		String session = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return session;
	}

	@Test
	public void synchronousInsertSelectAndReplace() throws Exception {
		XinydDBManager manager = XinydDBManager.getInstance(sdk.activity);
		manager.synchronousInsert("user", row("u1", "s1"));
		manager.synchronousInsert("user", row("u2", "s2"));
		assertEquals("s1", sessionOf(manager, "u1"));
		// Sorted by user_id descending, so u2 comes first.
		Cursor c = manager.select("user", null, null, null, "user_id DESC");
		assertTrue(c.moveToFirst());
		assertEquals("u2", c.getString(c.getColumnIndex("user_id")));
		c.close();
		ContentValues replaced = row("u1", "s9");
		// The replacing values get u1's existing _id, so synchronousReplace is expected to
		// overwrite that row and the check below to read s9.
		c = manager.select("user", new String[] { "_id" }, "user_id=?", new String[] { "u1" });
		c.moveToFirst();
		replaced.put("_id", c.getInt(0));
		c.close();
		manager.synchronousReplace("user", replaced);
		assertEquals("s9", sessionOf(manager, "u1"));
	}

	@Test
	public void asynchronousWritesTakeEffect() throws Exception {
		final XinydDBManager manager = XinydDBManager.getInstance(sdk.activity);
		// A queued write: the wait polls sessionOf until the row shows s3.
		manager.insert("user", row("u3", "s3"));
		SdkTestRule.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "s3".equals(sessionOf(manager, "u3"));
			}
		});
		Cursor c = manager.selectAsync("user", new String[] { "user_id" }, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("u3", c.getString(0));
		c.close();
		ContentValues values = new ContentValues();
		values.put("session", "s4");
		manager.update("user", values, "user_id=?", new String[] { "u3" });
		SdkTestRule.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "s4".equals(sessionOf(manager, "u3"));
			}
		});
		manager.delete("user", "user_id=?", new String[] { "u3" });
		SdkTestRule.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return sessionOf(manager, "u3") == null;
			}
		});
		Cursor rows = manager.selectAsync("user", null, null, null);
		assertEquals(0, rows.getCount());
		rows.close();
	}

	@Test
	public void asynchronousWritesKeepTheOrderOfTheCalls() throws Exception {
		final XinydDBManager manager = XinydDBManager.getInstance(sdk.activity);
		ContentValues values = new ContentValues();
		values.put("session", "s2");
		for (int i = 0; i < 20; i++) {
			// Each update targets the row inserted just before it; an update run ahead of its
			// insert would match nothing and leave s1, so the wait ends only when all 20 rows read
			// s2.
			manager.insert("user", row("o" + i, "s1"));
			manager.update("user", values, "user_id=?", new String[] { "o" + i });
		}
		SdkTestRule.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				Cursor c = manager.select("user", null, "session=?", new String[] { "s2" });
				int updated = c.getCount();
				c.close();
				return updated == 20;
			}
		});
	}

	@Test
	public void selectAsyncTimesOutWhenTheSelectFails() throws Exception {
		try {
			// A select on a missing table must throw XinydDBException with the message "select
			// time out"; reaching fail() means it returned instead.
			XinydDBManager.getInstance(sdk.activity).selectAsync("no_such_table", null, null, null);
			fail();
		} catch (XinydDBException e) {
			assertEquals("select time out", e.getMessage());
		}
	}

	@Test
	public void showAllTableLogsEveryTable() {
		XinydDBManager.getInstance(sdk.activity).showAllTable();
		StringBuilder logged = new StringBuilder();
		// Joins every message logged under the XinydDBManager tag, then checks that each later
		// table and pay_order appear.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("XinydDBManager"))
			logged.append(item.msg).append(' ');
		for (String table : LATER_TABLES)
			assertTrue(logged.toString().contains(table));
		assertTrue(logged.toString().contains("pay_order"));
	}
}
