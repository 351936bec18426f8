package com.bravalio.platform.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.SdkTestRule;
import com.bravalio.platform.android.utility.XinydDBManager;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MissingOrderDBManagerTest {
	@Rule
	public SdkTestRule sdk = new SdkTestRule();

	private MissingOrderDBManager store() {
		// The rule clears the cached instance, so each test opens the store on its own activity.
		return MissingOrderDBManager.getInstance_2(sdk.activity);
	}

	private int stored() throws Exception {
		Cursor c = store().select(MissingOrderDBManager.tableName, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private static int statusOf(String orderSn) throws Exception {
		// This passes null, so it depends on order() having already made the instance in the same
		// test.
		Cursor c = XinydDBManager.getInstance(null).select("pay_order", new String[] { "order_status" }, "order_sn=?", new String[] { orderSn });
		// Returns -1 when no row has that order_sn.
		int status = c.moveToFirst() ? c.getInt(0) : -1;
		c.close();
		return status;
	}

	private void order(String orderSn) throws Exception {
		ContentValues values = new ContentValues();
		values.put("order_sn", orderSn);
		// Orders start at status 1. A completed order moves to 3, and a refused one stays at 1.
		values.put("order_status", 1);
		XinydDBManager.getInstance(sdk.activity).synchronousInsert("pay_order", values);
	}

	/** What a game may set itself, without the start-up work of Xinyd.init. */
	private void useServer() {
		Constant.activity = sdk.activity;
		Constant.platformURL = sdk.server.getUrl();
	}

	@Test
	public void aConfirmedOrderIsDeletedAndMarkedDoneAfterInit() throws Exception {
		order("o1");
		order("o2");
		store().insertPurchasedInfo("o1", "t1", "{\"orderId\":\"g1\"}");
		store().insertPurchasedInfo("o2", "t2", "{\"orderId\":\"g2\"}");
		assertEquals(2, stored());
		// Both stored orders get the same success reply.
		sdk.reply("complete_google_order.json", "{\"error_code\":0}");
		sdk.init();
		SdkTestRule.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return stored() == 0 && statusOf("o1") == 3 && statusOf("o2") == 3;
			}
		});
		// There is one request per stored order. The last one carries o2, so orders are sent in
		// insert order.
		assertEquals(2, sdk.server.getCalls("complete_google_order"));
		Map<String, String> last = sdk.server.getLastParams("complete_google_order");
		assertEquals("{\"orderId\":\"g2\"}", last.get("purchase"));
		assertEquals("o2", last.get("order_sn"));
		assertEquals("t2", last.get("tradeseq"));
	}

	@Test
	public void aRefusedOrderIsTriedFourTimesAndKept() throws Exception {
		sdk.reply("complete_google_order.json", "{\"error_code\":12}");
		useServer();
		order("o3");
		store().insertPurchasedInfo("o3", "t3", "{}");
		// This is called on the test thread and checked without waiting, so all four tries finish
		// before it returns.
		store().checkPurchasedOrder();
		assertEquals(4, sdk.server.getCalls("complete_google_order"));
		assertEquals(1, stored());
		assertEquals(1, statusOf("o3"));
	}

	@Test
	public void anEmptyTableOnlyLogs() throws Exception {
		useServer();
		store().checkPurchasedOrder();
		assertEquals(0, sdk.server.getCalls("complete_google_order"));
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("XinydUtils"))
			logged |= "no purchased order".equals(item.msg);
		assertTrue(logged);
	}
}
