/*
 * Serves notes and folders from a SQLite database through a content provider, mapping four URI
 * shapes to table operations. The static UriMatcher turns a URI into a code, and query, getType,
 * insert, delete and update each switch on that code. DatabaseHelper creates the two tables on
 * first open and drops them on a version change. Inserts fill default column values before
 * writing, and each successful write notifies the content resolver so cursors from query, which
 * watch the whole authority, can requery. A folders/# query returns the notes of that folder,
 * while delete and update on folders/# act on the folder row itself.
 */
package com.qualelor.notes.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.qualelor.notes.provider.NotesData.Folders;
import com.qualelor.notes.provider.NotesData.Notes;

import java.util.HashMap;

/**
 * Note provider 
 * 
 */
public class NotesProvider extends ContentProvider {

	private static final String TAG = "NoteProvider";

	private static final String DATABASE_NAME = "notes.db";
	/**
	 * Raising this number makes onUpgrade drop both tables, so every stored note and folder is
	 * lost.
	 */
	private static final int DATABASE_VERSION = 3;
	private static final String TABLE_NAME_NOTES = "notes";
	private static final String TABLE_NAME_FOLDERS = "folders";

	private static HashMap<String, String> sNotesProjectionMap;
	private static HashMap<String, String> sFolderProjectionMap;

	/**
	 * Codes returned by sUriMatcher; each # path segment matches only digits, so the id read from
	 * the path is numeric.
	 */
	private static final int NOTES = 101;
	private static final int NOTE_ID = 102;

	private static final int FOLDERS = 201;
	private static final int FOLDER_ID = 202;

	private static final UriMatcher sUriMatcher;

	private DatabaseHelper mOpenHelper;

	static {
		// NO_MATCH sends unknown URIs to the default branches, which throw
		// IllegalArgumentException.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(NotesData.AUTHORITY, "notes", NOTES);
		sUriMatcher.addURI(NotesData.AUTHORITY, "notes/#", NOTE_ID);
		sUriMatcher.addURI(NotesData.AUTHORITY, "folders", FOLDERS);
		sUriMatcher.addURI(NotesData.AUTHORITY, "folders/#", FOLDER_ID);

		sNotesProjectionMap = new HashMap<String, String>();
		sNotesProjectionMap.put(Notes._ID, Notes._ID);
		sNotesProjectionMap.put(Notes.CONTENT, Notes.CONTENT);
		sNotesProjectionMap.put(Notes.CREATE_TIME, Notes.CREATE_TIME);
		sNotesProjectionMap.put(Notes.MODIFY_TIME, Notes.MODIFY_TIME);
		sNotesProjectionMap.put(Notes.ALERT_TIME, Notes.ALERT_TIME);
		sNotesProjectionMap.put(Notes.BGCOLOR, Notes.BGCOLOR);
		sNotesProjectionMap.put(Notes.FOLDERID, Notes.FOLDERID);
		sNotesProjectionMap.put(Notes.WIDGETID, Notes.WIDGETID);

		sFolderProjectionMap = new HashMap<String, String>();
		sFolderProjectionMap.put(Folders._ID, Folders._ID);
		sFolderProjectionMap.put(Folders.NAME, Folders.NAME);
	}

	@Override
	public boolean onCreate() {
		// Only builds the helper; the database file is opened or created on the first
		// getReadableDatabase or getWritableDatabase call.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (sUriMatcher.match(uri)) {
		case NOTES:
			qb.setTables(TABLE_NAME_NOTES);
			// The default sort applies only when the caller gives none, and only to the two list
			// URIs; single-id URIs keep whatever order was passed.
			if (TextUtils.isEmpty(sortOrder)) {
				sortOrder = NotesData.Notes.DEFAULT_SORT_ORDER;
			}
			break;
		case NOTE_ID:
			qb.setTables(TABLE_NAME_NOTES);
			// appendWhere is ANDed with the caller's selection, so notes/7 with selection
			// content='' reads _id=7 AND content=''.
			qb.appendWhere("_id=" + uri.getLastPathSegment());
			break;

		case FOLDERS:
			qb.setTables(TABLE_NAME_FOLDERS);
			if (TextUtils.isEmpty(sortOrder)) {
				sortOrder = NotesData.Folders.DEFAULT_SORT_ORDER;
			}
			break;
		case FOLDER_ID:
			// a single folder URI yields the notes stored in that folder
			qb.setTables(TABLE_NAME_NOTES);
			qb.appendWhere("folderId=" + uri.getLastPathSegment());
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase db = mOpenHelper.getReadableDatabase();

		// No grouping or having clause; projection and selection pass straight to SQLite.
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, sortOrder);
		// Watches the whole authority: folder rows count notes, and a folder's notes are read
		// under folders/#, while note changes are told under notes.
		c.setNotificationUri(getContext().getContentResolver(),
				Uri.parse("content://" + NotesData.AUTHORITY));

		return c;
	}

	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case NOTES:
			return Notes.CONTENT_TYPE;
		case NOTE_ID:
			return Notes.CONTENT_ITEM_TYPE;
		case FOLDERS:
			return Folders.CONTENT_TYPE_FOLDER;
		case FOLDER_ID:
			return Folders.CONTENT_ITEM_TYPE_FOLDER;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		ContentValues values;
		if (initialValues != null) {
			// Copying lets the defaults below be added without changing the caller's object.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		long rowId;

		if (sUriMatcher.match(uri) == NOTES) {

			// One timestamp is shared so a new note's create and modify times are equal when both
			// are omitted.
			Long now = Long.valueOf(System.currentTimeMillis());

			if (values.containsKey(Notes.CREATE_TIME) == false) {
				values.put(Notes.CREATE_TIME, now);
			}

			if (values.containsKey(Notes.MODIFY_TIME) == false) {
				values.put(Notes.MODIFY_TIME, now);
			}

			if (values.containsKey(Notes.ALERT_TIME) == false) {
				// Each column the caller omits gets a default, so a note inserted with no values
				// has empty content, color 1, and folderId and widgetId -1.
				values.put(Notes.ALERT_TIME, 0);
			}

			if (values.containsKey(Notes.CONTENT) == false) {
				values.put(Notes.CONTENT, "");
			}

			if (values.containsKey(Notes.BGCOLOR) == false) {
				values.put(Notes.BGCOLOR, 1);
			}

			if (values.containsKey(Notes.FOLDERID) == false) {
				values.put(Notes.FOLDERID, -1);
			}

			if (values.containsKey(Notes.WIDGETID) == false) {
				values.put(Notes.WIDGETID, -1);
			}

			
			// SQLiteDatabase.insert returns -1 on failure, which skips the return and reaches the
			// SQLException below.
			rowId = db.insert(TABLE_NAME_NOTES, null, values);
			if (rowId > 0) {
				Uri noteUri = ContentUris.withAppendedId(
						Notes.CONTENT_URI_NOTES, rowId);
				// Notifies the URI that was passed; query cursors still hear it because they watch
				// the authority root.
				getContext().getContentResolver().notifyChange(uri, null);
				return noteUri;
			}

		} else if (sUriMatcher.match(uri) == FOLDERS) {
			if (values.containsKey(Folders.NAME) == false) {
				values.put(Folders.NAME, "");
			}
			rowId = db.insert(TABLE_NAME_FOLDERS, null, values);
			if (rowId > 0) {
				Uri folderUri = ContentUris.withAppendedId(
						Folders.CONTENT_URI_FOLDERS, rowId);
				getContext().getContentResolver().notifyChange(uri, null);
				return folderUri;
			}
		}

		// Reached on a failed insert and on every URI other than notes and folders, so notes/7
		// throws SQLException, not IllegalArgumentException.
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		// Chooses which URI is notified after the delete.
		boolean isDeleteFolder = false;
		switch (sUriMatcher.match(uri)) {
		case NOTES:
			count = db.delete(TABLE_NAME_NOTES, where, whereArgs);
			break;

		case NOTE_ID:

			// Segment 1 is the numeric id, so notes/12 with where content='' deletes _id=12 AND
			// (content=''); the parentheses keep an OR inside where from escaping the id test.
			String noteId = uri.getPathSegments().get(1);

			count = db.delete(
					TABLE_NAME_NOTES,
					Notes._ID
							+ "="
							+ noteId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);

			break;

		case FOLDERS:
			isDeleteFolder = true;
			// Removes folder rows only; notes keep their folderId values.
			count = db.delete(TABLE_NAME_FOLDERS, where, whereArgs);
			break;

		case FOLDER_ID:
			isDeleteFolder = true;
			String folderId = uri.getPathSegments().get(1);

			count = db.delete(
					TABLE_NAME_FOLDERS,
					Folders._ID
							+ "="
							+ folderId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (isDeleteFolder) {
			getContext().getContentResolver().notifyChange(
					Folders.CONTENT_URI_FOLDERS, null);
		} else {
			getContext().getContentResolver().notifyChange(
					Notes.CONTENT_URI_NOTES, null);
		}
		// Number of rows removed, zero when nothing matched.
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		boolean isUpdateFolder = false;
		switch (sUriMatcher.match(uri)) {
		case NOTES:
			// Passes values unchanged, so modifyTime moves only if the caller sets it.
			count = db.update(TABLE_NAME_NOTES, values, where, whereArgs);
			break;

		case NOTE_ID:

			String noteId = uri.getPathSegments().get(1);

			count = db.update(
					TABLE_NAME_NOTES,
					values,
					Notes._ID
							+ "="
							+ noteId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);

			break;

		case FOLDERS:
			isUpdateFolder = true;
			count = db.update(TABLE_NAME_FOLDERS, values, where, whereArgs);
			break;
		case FOLDER_ID:
			isUpdateFolder = true;
			String folderId = uri.getPathSegments().get(1);

			// Same id-plus-parenthesized-where rule as delete, applied to the folders table, for
			// example renaming folders/4.
			count = db.update(TABLE_NAME_FOLDERS, values, Folders._ID + "="
					+ folderId + (!TextUtils.isEmpty(where) ? " AND (" + where
							+ ')' : ""), whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// The notify URI follows the table touched, though query cursors hear either one.
		if (isUpdateFolder) {
			getContext().getContentResolver().notifyChange(
					Folders.CONTENT_URI_FOLDERS, null);
		} else {
			getContext().getContentResolver().notifyChange(
					Notes.CONTENT_URI_NOTES, null);
		}
		return count;
	}

	/**
	 * 数据库操作类
	 * 
	 * 
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * Opens notes.db at DATABASE_VERSION; a lower stored version triggers onUpgrade.
		 */
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// _id INTEGER PRIMARY KEY is SQLite's rowid alias, so the rowId from insert equals the
			// _id appended to the returned URI.
			db.execSQL("CREATE TABLE " + TABLE_NAME_NOTES
					+ " (" + Notes._ID + " INTEGER PRIMARY KEY,"
					+ Notes.CREATE_TIME + " INTEGER," + Notes.MODIFY_TIME
					+ " INTEGER," + Notes.ALERT_TIME + " INTEGER,"
					+ Notes.BGCOLOR + " INTEGER," + Notes.FOLDERID
					+ " INTEGER," + Notes.WIDGETID + " INTEGER,"
					+ Notes.CONTENT + " TEXT" + ");");
			db.execSQL("CREATE TABLE " + TABLE_NAME_FOLDERS
					+ " (" + Folders._ID + " INTEGER PRIMARY KEY,"
					+ Folders.NAME + " TEXT" + ");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any upgrade drops both tables and recreates them empty through onCreate, whatever
			// the old version was.
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_NOTES);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_FOLDERS);
			onCreate(db);
		}
	}
}
