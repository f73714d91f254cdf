/*
 * Tests the notes provider only through the app's ContentResolver, as another app would use it. It
 * inserts, reads, updates and deletes folders and notes by their URIs, checks the change
 * notifications that reach folder and note cursors, and checks the errors for URIs the provider
 * refuses. The read helper joins one column from every row a URI returns with commas, and gives an
 * empty string when there are no rows.
 */
package com.qualelor.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.qualelor.notes.provider.NotesData;
import com.qualelor.notes.provider.NotesData.Folders;
import com.qualelor.notes.provider.NotesData.Notes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotesProviderTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	private String read(Uri uri, String column) {
		Cursor cursor = resolver.query(uri, new String[] { column }, null, null, null);
		StringBuilder values = new StringBuilder();
		// The separator goes before every value but the first, so two rows give "a,b" and one row
		// gives just "a".
		while (cursor.moveToNext())
			values.append(values.length() > 0 ? "," : "").append(cursor.getString(0));
		cursor.close();
		return values.toString();
	}

	@Test
	public void otherAppsWorkOnNotesAndFoldersThroughTheirUris() {
		ContentValues values = new ContentValues();
		values.put(Folders.NAME, "Work");
		Uri folder = resolver.insert(Folders.CONTENT_URI_FOLDERS, values);
		values = new ContentValues();
		values.put(Notes.CONTENT, "in the folder");
		// parseId takes the new folder's id from the end of the URI that insert returned.
		values.put(Notes.FOLDERID, ContentUris.parseId(folder));
		Uri inFolder = resolver.insert(Notes.CONTENT_URI_NOTES, values);
		values = new ContentValues();
		values.put(Notes.CONTENT, "loose");
		Uri loose = resolver.insert(Notes.CONTENT_URI_NOTES, values);

		// An insert without them gets no folder, colour 1 and no widget.
		assertEquals("-1", read(loose, Notes.FOLDERID));
		assertEquals("1", read(loose, Notes.BGCOLOR));
		assertEquals("-1", read(loose, Notes.WIDGETID));
		// A folder's item URI returns the notes in that folder, so reading CONTENT there gives its
		// one note's text.
		assertEquals("in the folder", read(folder, Notes.CONTENT));

		values = new ContentValues();
		values.put(Notes.CONTENT, "changed");
		// Updating an item URI changes only that row, so the count returned is 1.
		assertEquals(1, resolver.update(loose, values, null, null));
		assertEquals("changed", read(loose, Notes.CONTENT));
		values = new ContentValues();
		values.put(Folders.NAME, "Home");
		assertEquals(1, resolver.update(folder, values, null, null));
		// The folder list holds only this folder, so only its name comes back.
		assertEquals("Home", read(Folders.CONTENT_URI_FOLDERS, Folders.NAME));

		assertEquals(1, resolver.delete(inFolder, null, null));
		// With its only note deleted, the folder's URI returns no rows, though the folder itself
		// stays until the next delete.
		assertEquals("", read(folder, Notes.CONTENT));
		assertEquals(1, resolver.delete(folder, null, null));
		assertEquals("", read(Folders.CONTENT_URI_FOLDERS, Folders.NAME));
		assertEquals(Folders.CONTENT_TYPE_FOLDER, resolver.getType(Folders.CONTENT_URI_FOLDERS));
	}

	@Test
	public void listsOfFoldersAndNotesHearOfANewNote() {
		final boolean[] changed = new boolean[2];
		Cursor folders = resolver.query(Folders.CONTENT_URI_FOLDERS, null, null, null, null);
		Cursor notes = resolver.query(Notes.CONTENT_URI_NOTES, null, null, null, null);
		folders.registerContentObserver(new ContentObserver(null) {
			public void onChange(boolean selfChange) { changed[0] = true; }
		});
		notes.registerContentObserver(new ContentObserver(null) {
			public void onChange(boolean selfChange) { changed[1] = true; }
		});
		// An empty insert is enough; the check right after it relies on both observers being
		// called before insert returns.
		resolver.insert(Notes.CONTENT_URI_NOTES, new ContentValues());
		assertTrue(changed[0] && changed[1]);
		folders.close();
		notes.close();
	}

	@Test
	public void unknownUrisAndItemInsertsAreRefused() {
		try {
			// A path the provider does not know is refused with IllegalArgumentException.
			resolver.query(Uri.parse("content://" + NotesData.AUTHORITY + "/tags"), null, null, null, null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			// Inserting at a single note's URI is refused with SQLException and adds no row.
			resolver.insert(ContentUris.withAppendedId(Notes.CONTENT_URI_NOTES, 1), new ContentValues());
			fail();
		} catch (SQLException expected) {
		}
	}
}
