/*
 * Describes one statement for XinydDBManager to run. Each prepareFor method sets the type string
 * and that kind's own fields, then marks the statement prepared. Fields of other kinds keep
 * whatever an earlier call set. For example, prepareForUpdate followed by prepareForDelete still
 * holds the update's contentValues. The SQLResult is created once per SQL, so the waiting thread
 * and the runner read and write the same object.
 */
package com.bravalio.platform.android.model;

import android.content.ContentValues;

/**
 * One database statement prepared for XinydDBManager, and the result that it fills in.
 */
public class SQL {
	/**
	 * "" until a prepareFor method runs; after that it is insert, update, delete or select.
	 */
	private String type = "";
	private String tableName;
	private ContentValues contentValues;
	private String[] columns;
	private String selection;
	private String[] selectionArgs;
	private String whereClause;
	private String[] whereArgs;
	/**
	 * Once set it is never cleared, so a later prepareFor call just overwrites the fields of its
	 * own kind.
	 */
	private boolean prepared = false;
	private SQLResult sqlResult = new SQLResult();

	public void prepareForInsert(String tableName, ContentValues contentValues) {
		this.type = "insert";
		this.tableName = tableName;
		this.contentValues = contentValues;
		prepared = true;
	}

	public void prepareForUpdate(String tableName, ContentValues contentValues, String whereClause, String[] whereArgs) {
		this.type = "update";
		this.tableName = tableName;
		this.contentValues = contentValues;
		this.whereClause = whereClause;
		this.whereArgs = whereArgs;
		prepared = true;
	}

	public void prepareForDelete(String tableName, String whereClause, String[] whereArgs) {
		this.type = "delete";
		this.tableName = tableName;
		this.whereClause = whereClause;
		this.whereArgs = whereArgs;
		prepared = true;
	}

	public void prepareForSelect(String tableName, String[] columns, String selection, String[] selectionArgs) {
		this.type = "select";
		this.tableName = tableName;
		this.columns = columns;
		this.selection = selection;
		this.selectionArgs = selectionArgs;
		prepared = true;
	}

	public boolean isPrepared() {
		return prepared;
	}

	public String getType() {
		return type;
	}

	public String getTableName() {
		return tableName;
	}

	public ContentValues getContentValues() {
		return contentValues;
	}

	public String[] getColumns() {
		return columns;
	}

	public String getSelection() {
		return selection;
	}

	public String[] getSelectionArgs() {
		return selectionArgs;
	}

	public String getWhereClause() {
		return whereClause;
	}

	public String[] getWhereArgs() {
		return whereArgs;
	}

	public SQLResult getSqlResult() {
		return sqlResult;
	}
}
