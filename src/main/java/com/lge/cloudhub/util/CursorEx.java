/*
 * Wraps one Android Cursor that comes from a ContentResolver query, a SQLiteDatabase query or the
 * caller. Every path that sets the cursor moves it to the first row, so reads can start without a
 * move call. Instance and static getters accept a missing cursor or column and return defaults
 * instead of throwing: null for strings, -1 for numbers, 0 for counts. The static Context variants
 * run a one-column query, read its first row and close the cursor.
 */
package com.lge.cloudhub.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class CursorEx {
	/**
	 * Null until a constructor, query or setCursor assigns it. A new assignment does not close the
	 * previous cursor, so callers close() first when reusing a wrapper.
	 */
	private Cursor cursor = null;

	/* Constructor */
	public CursorEx() {
	}
	
	public CursorEx(Context context, Uri uri,
			String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		cursor = context.getContentResolver().query(uri,
				projection, selection, selectionArgs,
				sortOrder);
		
		if (cursor != null)
			cursor.moveToFirst();
	}
	
	public CursorEx(Cursor data) {
		cursor = data;
		
		if (cursor != null) {
			cursor.moveToFirst();
		}
	}
	
	public CursorEx(SQLiteDatabase db, 
			String table, String[] projection, String selection, String[] selectionArgs, 
			String sortOrder, String group, String order) {
		// The last three arguments go to SQLiteDatabase.query as groupBy, having and orderBy, in
		// that order, whatever their parameter names.
		cursor = db.query(table, projection, selection, selectionArgs, sortOrder, group, order);
		
		if (cursor != null)
			cursor.moveToFirst();
	}
	
	
	/* Methods */
	public boolean query(Context context, Uri uri,
			String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		cursor = context.getContentResolver().query(uri,
				projection, selection, selectionArgs,
				sortOrder);
		
		// False both when the query returns no cursor and when it returns no rows, so the result
		// tells whether a first row exists.
		return (cursor != null) ? cursor.moveToFirst() : false;
	}
	
	public boolean query(SQLiteDatabase db, 
			String table, String[] projection, String selection, String[] selectionArgs, 
			String sortOrder, String group, String order) {
		cursor = db.query(table, projection, selection, selectionArgs, sortOrder, group, order);
		
		return (cursor != null) ? cursor.moveToFirst() : false;
	}
	
	
	/* Static Methods */
	public static CursorEx build(Context context, Uri uri,
			String[] projection, String selection, String[] selectionArgs) {
		CursorEx cEx = new CursorEx();
		
		// A null sort order leaves row order to the provider.
		cEx.query(context, uri, projection, selection, selectionArgs, null);
		
		return cEx;
	}
	
	public static CursorEx build(SQLiteDatabase db, 
			String table, String[] projection, String selection, String[] selectionArgs) {
		CursorEx cEx = new CursorEx();
		
		cEx.query(db, table, projection, selection, selectionArgs, null, null, null);
		
		return cEx;
	}
	
	
	/* Public Methods */
	public void close() {
		// Does nothing when no cursor was ever set.
		if (cursor != null) {
			cursor.close();
		}
	}
	
	public boolean setCursor(Cursor data) {
		cursor = data;
		
		return (cursor != null) ? cursor.moveToFirst() : false;
	}
	
	public Cursor getCursor() {
		return cursor;
	}
	
	public int getCount() {
		return (cursor != null) ? cursor.getCount() : 0;
	}
	
	public boolean moveToFirst() {
		return (cursor != null) ? cursor.moveToFirst() : false;
	}
	
	public boolean isAfterLast() {
		// No cursor counts as past the end, so a loop on !isAfterLast() ends at once.
		return (cursor != null) ? cursor.isAfterLast() : true;
	}
	
	public boolean moveToNext() {
		return (cursor != null) ? cursor.moveToNext() : false;
	}
	
	public String getString(int columnIndex) {
		return CursorEx.getString(cursor, columnIndex);
	}
	
	public long getLong(int columnIndex) {
		// -1 is returned when there is no cursor, the column index is -1, or the read throws.
		return CursorEx.getLong(cursor, columnIndex, -1);
	}

	public int getInt(int columnIndex) {
		return CursorEx.getInt(cursor, columnIndex, -1);
	}

	/**
	 * Reads the column with getInt, so the result is an Integer boxed from that value, or -1 when
	 * unavailable.
	 */
	public Object getObject(int columnIndex) {
		return CursorEx.getInt(cursor, columnIndex, -1);
	}
	
	public String getString(String columnName) {
		return CursorEx.getString(cursor, columnName);
	}
	
	public long getLong(String columnName) {
		return CursorEx.getLong(cursor, columnName, -1);
	}
	
	public int getInt(String columnName) {
		return CursorEx.getInt(cursor, columnName, -1);
	}
	
	
	/* Static Methods */
	public static int getCount(Cursor cursor) {
		return (cursor != null) ? cursor.getCount() : 0;
	}
	
	public static int getIndex(Cursor cursor, String columnName) {
		// getColumnIndex returns -1 for an unknown name, and every getter treats -1 as "no
		// column".
		return (cursor != null && columnName != null) ? cursor.getColumnIndex(columnName) : -1;
	}
	
	public static String getString(Cursor cursor, String columnName) {
		return getString(cursor, getIndex(cursor, columnName));
	}
	
	public static String getString(Cursor cursor, int columnIndex) {
		String value = null;

		// Exceptions from the read, such as no current row or an unreadable type, are swallowed
		// and leave null.
		if (cursor != null && columnIndex != -1) {
			try {
				value = cursor.getString(columnIndex);
			} catch (Exception e) {
			}
		}

		return value;
	}
	
	public static String getString(Context context, Uri uri,
			String column, String selection, String[] selectionArgs) {
		String value = null;
		CursorEx cEx = CursorEx.build(context, uri, new String[]{ column }, selection, selectionArgs);

		// Index 0 is the single projected column. With no rows the cursor has no current row, so
		// the read throws, is swallowed, and null results.
		value = cEx.getString(0);

		cEx.close();

		return value;
	}
	
	public static int getInt(Cursor cursor, String columnName, int defaultValue) {
		int value = defaultValue;

		value = getInt(cursor, getIndex(cursor, columnName), defaultValue);

		return value;
	}

	public static int getInt(Cursor cursor, int columnIndex, int defaultValue) {
		int value = defaultValue;

		if (cursor != null && columnIndex != -1) {
			try {
				value = cursor.getInt(columnIndex);
			} catch (Exception e) {
			}
		}

		return value;
	}

	public static int getInt(Context context, Uri uri,
			String column, String selection, String[] selectionArgs) {
		// The -1 is overwritten by getInt, which itself returns -1 on no cursor, no rows or a
		// failed read.
		int value = -1;
		CursorEx cEx = CursorEx.build(context, uri, new String[]{ column }, selection, selectionArgs);

		value = cEx.getInt(0);

		cEx.close();

		return value;
	}
	
	public static long getLong(Cursor cursor, String columnName, long defaultValue) {
		long value = defaultValue;

		value = getLong(cursor, getIndex(cursor, columnName), defaultValue);

		return value;
	}

	public static long getLong(Cursor cursor, int columnIndex, long defaultValue) {
		long value = defaultValue;

		if (cursor != null && columnIndex != -1) {
			try {
				value = cursor.getLong(columnIndex);
			} catch (Exception e) {
			}

		}

		return value;
	}
	
	public static long getLong(Context context, Uri uri,
			String column, String selection, String[] selectionArgs) {
		long value = -1;
		CursorEx cEx = CursorEx.build(context, uri, new String[]{ column }, selection, selectionArgs);

		value = cEx.getLong(0);

		cEx.close();

		return value;
	}
}
