/*
 * Stores purchases whose server confirmation is still pending in a local table, then replays them
 * to the platform server. insertPurchasedInfo writes one row per purchase with its order number,
 * trade sequence and raw purchase JSON. checkPurchasedOrder reads every row, posts each to the
 * platform endpoint and, when the server returns error_code 0, removes the row through
 * deletePurchasedInfo and sets that order's status to 3. Rows that fail stay in the table for the
 * next check.
 */
package com.bravalio.platform.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.exception.XinydDBException;
import com.bravalio.platform.android.utility.OrderDBManager;
import com.bravalio.platform.android.utility.XinydDBManager;
import com.bravalio.platform.android.utility.XinydUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MissingOrderDBManager extends XinydDBManager {
	
	/**
	 * Set once by getInstance_2; being public and non-final, code elsewhere can also read or
	 * overwrite it directly.
	 */
	public static MissingOrderDBManager instance = null;
	
	/**
	 * Table and column names shared by the insert, the cursor index lookups and the delete filter,
	 * so renaming one here changes every query in this class.
	 */
	public static final String tableName = "missingorder";
	
	public static final String columnTradeSeq = "tradeseq";
	
	public static final String columnOrderSN = "ordersn";
	
	public static final String columnOriginalJson = "originaljson";
	
	/**
	 * Returns the same singleton as getInstance_2, typed as the base class for callers that only
	 * need XinydDBManager.
	 */
	public static XinydDBManager getInstance(Context context) {
		return MissingOrderDBManager.getInstance_2(context);
	}
	
	public MissingOrderDBManager(Context activity) {
		super(activity);
	}
	
	/**
	 * Lazily creates a single shared instance from the first Context passed; later Contexts are
	 * ignored. Synchronized, so concurrent first calls share one.
	 */
	public static synchronized MissingOrderDBManager getInstance_2(Context context) {
		if (instance == null) {
			instance = new MissingOrderDBManager(context);
		}
		return instance;
	}

	/**
	 * Insert failures are logged with the whole row and then swallowed, so the caller cannot tell
	 * whether the purchase was stored.
	 */
	public void insertPurchasedInfo(String orderId, String tradeSeq, String originalJson) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(columnOrderSN, orderId);
		contentValues.put(columnTradeSeq, tradeSeq);
		contentValues.put(columnOriginalJson, originalJson);
		
		try {
			synchronousInsert(tableName, contentValues);
		} catch (XinydDBException e) {
			XinydUtils.SDKLog.writeLogToFile("insert purchased info failed:" + contentValues.toString(), 2, e);
			e.printStackTrace();
		}
	}

	/**
	 * Each row is handled on its own: an IOException or JSONException for one row is logged, the
	 * loop moves on to the next, and the failed row stays in the table.
	 */
	public void checkPurchasedOrder() {
		try {
			Cursor c = select(tableName, null, null, null);
			
			int tradeSeqIndex = c.getColumnIndex(columnTradeSeq);
			int orderSNIndex = c.getColumnIndex(columnOrderSN);
			int originalJsonIndex = c.getColumnIndex(columnOriginalJson);
			
			
			if (c.moveToFirst()) {
				XinydUtils.logE("check purchased order, total:" + c.getCount());
				do {
					String tradeSeq = c.getString(tradeSeqIndex);
					String orderSN = c.getString(orderSNIndex);
					String originalJson = c.getString(originalJsonIndex);

					Map<String, String> params = new HashMap<String, String>();
					params.put("purchase", originalJson);
					params.put("order_sn", orderSN);
					params.put("tradeseq", tradeSeq);
					try {
						String res = XinydUtils.makeRequest(Constant.platformURL, params, XinydMid.mid("complete_google_order"));

						// optInt treats a missing or non-numeric error_code as -1, which counts as
						// a failure and starts the retries.
						int errorCode = -1;
						JSONObject json = new JSONObject(res);
						errorCode = json.optInt("error_code", -1);
						
						// count runs 1, 2, 3 inside the loop, so one row gets at most four
						// requests; retries use getInt, which throws JSONException on a missing
						// error_code and ends this row's attempt.
						int count = 1;
						// retry up to 3 more times until the server accepts the order
						while (errorCode != 0 && count <= 3) {
							res = XinydUtils.makeRequest(Constant.platformURL, params, XinydMid.mid("complete_google_order"));
							json = new JSONObject(res);
							errorCode = json.getInt("error_code");
							count++;
						}

						if (res != null) {
							XinydUtils.SDKLog.writeLogToFile("IabHelper.OnConsumeFinishedListener COMPLETE_GOOGLE_ORDER:{" + "res:" + res.toString() + "}"
									, 0, null);
						}
						// The last response is parsed again to decide the outcome; only error_code
						// 0 deletes the row, so a rejected order is sent again on the next check.
						if (!TextUtils.isEmpty(res)) {

							json = new JSONObject(res);
							errorCode = json.getInt("error_code");
							if (errorCode != 0) {
								XinydUtils.SDKLog.writeLogToFile("GooglePlayPurchaseHelper:OnConsumeFinishedListener: COMPLETE_GOOGLE_ORDER{" + "res:" + res.toString() + "}", 1, null);
							}
							else {
								// The delete matches on trade sequence, so every stored row with
								// that value is removed, not just the current one.
								deletePurchasedInfo(tradeSeq);
								OrderDBManager.updateOrderStatus(Constant.activity, orderSN, 3);
								XinydUtils.SDKLog.writeLogToFile("GooglePlayPurchaseHelper:OnConsumeFinishedListener: updateOrderStatus{" + "orderId1:" + orderSN + ",status:" + 3 + "}", 0, null);
							}

						}

					} catch (IOException e) {
						XinydUtils.SDKLog.writeLogToFile("IOException - GooglePlayPurchaseHelper:OnConsumeFinishedListener COMPLETE_GOOGLE_ORDER",2, e);
						
					} catch (JSONException e) {
						XinydUtils.SDKLog.writeLogToFile("JSONException - GooglePlayPurchaseHelper:OnConsumeFinishedListener COMPLETE_GOOGLE_ORDER", 2, e);
					}
				
				} while(c.moveToNext());
			} else {
				XinydUtils.logE("no purchased order");
			}
			c.close();
		} catch (XinydDBException e) {
			XinydUtils.SDKLog.writeLogToFile("get purchased info failed", 2, e);
			e.printStackTrace();
		}
	}
	
	/**
	 * String.valueOf turns a null tradeSeq into the text null, so the filter then matches only
	 * rows holding that literal; delete failures are only printed.
	 */
	public void deletePurchasedInfo(String tradeSeq) {
		try {
			// escape quotes so the value cannot break out of the SQL literal
			delete(tableName, columnTradeSeq + "=" + "'" + String.valueOf(tradeSeq).replace("'", "''") + "'", null);
		} catch (XinydDBException e) {
			e.printStackTrace();
		}
	}
}
