/*
 * Shared constants that tie callers to the notes provider: the authority and content URIs, the
 * MIME types that getType returns, the column names used to build the tables, and SQL fragments
 * for sorting notes and relating them to folders.
 */
package com.qualelor.notes.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Column names, URIs and MIME types of the notes provider.
 * 
 */
public final class NotesData {

	/**
	 * Must match the authority the provider's UriMatcher registers, or every URI below falls to
	 * its Unknown URI branches.
	 */
	public static final String AUTHORITY = "com.qualelor.provider.Notes";

	public static final class Notes implements BaseColumns {
		public static final String DEFAULT_SORT_ORDER = "modifyTime DESC";
		
		/**
		 * Selects notes in no folder, since -1 is the folderId the provider writes when an insert
		 * supplies none.
		 */
		public static final String WHERE_NOFOLDER = "folderId=-1";
		public static final Uri CONTENT_URI_NOTES = Uri.parse("content://" + AUTHORITY
				+ "/notes");
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.google.note";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.google.note";

		public static final String CONTENT = "content";
		public static final String FOLDERID = "folderId";
		public static final String CREATE_TIME = "createTime";
		public static final String MODIFY_TIME = "modifyTime";
		public static final String ALERT_TIME = "alertTime";
		/**
		 * The stored column is named bgColorId, and an insert without it gets 1.
		 */
		public static final String BGCOLOR = "bgColorId";
		public static final String WIDGETID = "widgetId";
	}

	public static final class Folders implements BaseColumns {
		public static final String DEFAULT_SORT_ORDER = "folder_name";
		public static final String WHERE = "folders._id=notes.folderId";
		public static final String CONTENT_TYPE_FOLDER = "vnd.android.cursor.dir/vnd.google.folder";
		public static final String CONTENT_ITEM_TYPE_FOLDER = "vnd.android.cursor.item/vnd.google.folder";
		/**
		 * Subquery columns for a folders query: notesNum counts the folder's notes, and
		 * folderTime, the newest modifyTime among them, is null for an empty folder.
		 */
		public static final String COLUMN_NOTESCOUNT = "(select count(*) from notes where folders._id=notes.folderId) as notesNum";
		public static final String COLUMN_FOLDERTIME = "(select max(notes.modifyTime) from notes where folders._id=notes.folderId) as folderTime";

		public static final String NAME = "folder_name";
		public static final Uri CONTENT_URI_FOLDERS = Uri.parse("content://" + AUTHORITY
				+ "/folders");
	}
}
