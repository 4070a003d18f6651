/*
 * Content provider over the SQLite database su.db with three tables: apps, pkgs and logs. A Uri
 * names its table by the first path segment, and a second segment is read as a row id that is
 * ANDed into the selection. Query, insert, update and delete pass straight to the database. A Uri
 * with no path segments can only be deleted, which empties apps and logs but keeps pkgs.
 */
package com.qihoo.root.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.List;

public class PermissionsProvider extends ContentProvider {
	public static boolean enabled = false;
	public static boolean restoreMode = false;

	private SQLiteOpenHelper helper;

	private static final class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			// Schema version 1; onUpgrade does nothing, so raising this number would leave the old
			// tables unchanged.
			super(context, "su.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE apps (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, package TEXT,"
					+ " name TEXT, des_uid INTEGER, des_cmd TEXT, allow INTEGER, bak_date TEXT, creator INTEGER,"
					+ " diagnosis INTEGER)");
			db.execSQL("CREATE TABLE pkgs (_id INTEGER PRIMARY KEY AUTOINCREMENT, package TEXT, version TEXT,"
					+ " listVersion TEXT, allow INTEGER, signature TEXT, date INTEGER, status INTEGER, remindText TEXT)");
			db.execSQL("CREATE TABLE logs (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, package TEXT,"
					+ " name TEXT, des_uid INTEGER, des_cmd TEXT, allow INTEGER, date INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		helper = new DbHelper(getContext());
		return true;
	}

	// content://authority/table[/id]: the table is the first path segment, an id narrows to one row
	private static String table(Uri uri) {
		List<String> segments = uri.getPathSegments();
		// The root Uri has no segments, so the empty name fails the check below.
		String table = segments.isEmpty() ? "" : segments.get(0);
		if (!table.equals("apps") && !table.equals("pkgs") && !table.equals("logs")) {
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
		return table;
	}

	private static String where(Uri uri, String selection) {
		// With one segment the whole table is meant, and the caller's selection is used as it is.
		if (uri.getPathSegments().size() < 2) {
			return selection;
		}
		// parseId reads the last segment, so .../apps/7 gives _id=7; a segment that is not a
		// number throws NumberFormatException.
		String byId = "_id=" + ContentUris.parseId(uri);
		// concatenateWhere wraps both clauses in parentheses and joins them with AND.
		return selection == null ? byId : DatabaseUtils.concatenateWhere(byId, selection);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return helper.getReadableDatabase().query(table(uri), projection, where(uri, selection), selectionArgs,
				null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(table(uri), null, values);
		// SQLite's insert returns -1 on failure, which is reported as a null Uri; otherwise the
		// new row's Uri is returned, such as .../logs/12.
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().update(table(uri), values, where(uri, selection), selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (uri.getPathSegments().isEmpty()) {
			// The root Uri clears apps and logs and returns the sum of both row counts; the
			// selection is ignored.
			return db.delete("apps", null, null) + db.delete("logs", null, null);
		}
		return db.delete(table(uri), where(uri, selection), selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// No MIME types are declared.
		return null;
	}
}
