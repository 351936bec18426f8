package com.bravalio.platform.android.model;

import android.database.Cursor;

/**
 * What a statement gave back; done is read from the thread that waits for it.
 */
public class SQLResult {
	/**
	 * Volatile, so the thread that waits sees the value that the thread running the statement
	 * sets.
	 */
	private volatile boolean done = false;
	private volatile Cursor selectResult = null;

	public boolean isDone() {
		return done;
	}

	public void setDone(boolean done) {
		this.done = done;
	}

	public Cursor getSelectResult() {
		return selectResult;
	}

	public void setSelectResult(Cursor selectResult) {
		this.selectResult = selectResult;
	}
}
