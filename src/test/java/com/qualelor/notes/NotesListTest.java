/*
 * Tests for the NotesList screen, each driven through NoteScreens from a fresh launch, so every
 * test starts with no folders or notes. They cover the root list of folders followed by loose
 * notes and the folder bar that makes and renames folders. They also cover the delete and move
 * modes, which mark rows with check boxes and act on the edit bar's OK button, and the extras that
 * make a new NotesList open a note at once. The private helpers read row text, tick a row, check
 * the last toast and find a note's id through the provider.
 */
package com.qualelor.notes;

import static com.qualelor.notes.NoteScreens.launch;
import static com.qualelor.notes.NoteScreens.makeFolder;
import static com.qualelor.notes.NoteScreens.row;
import static com.qualelor.notes.NoteScreens.rows;
import static com.qualelor.notes.NoteScreens.tapRow;
import static com.qualelor.notes.NoteScreens.title;
import static com.qualelor.notes.NoteScreens.writeNote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qualelor.notes.provider.NotesData.Notes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NotesListTest {

	/**
	 * Options-menu ids passed to clickMenuItem; each test shows what its item does through the
	 * toasts and rows that follow.
	 */
	private static final int MENU_MOVEINTO_FOLDER = Menu.FIRST + 3;
	private static final int MENU_MOVEOUTOF_FOLDER = Menu.FIRST + 4;
	private static final int MENU_DELETE = Menu.FIRST + 5;

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Looks up the row's check box under an id equal to the row's position, so it relies on the
	 * adapter giving each check box that id.
	 */
	private static void check(NotesList list, int position) {
		((CheckBox) row(list, position).findViewById(position)).performClick();
	}

	private static void assertToast(NotesList list, int id) {
		assertEquals(list.getString(id), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Gives the id of the first note whose text matches exactly, or -1 when none does; it reads
	 * the provider, not the screen.
	 */
	private static int noteId(NotesList list, String content) {
		Cursor cursor = list.getContentResolver().query(Notes.CONTENT_URI_NOTES, new String[] { Notes._ID },
				Notes.CONTENT + "=?", new String[] { content }, null);
		int id = cursor.moveToFirst() ? cursor.getInt(0) : -1;
		cursor.close();
		return id;
	}

	/**
	 * Clicks a button of the latest dialog, then runs the main looper so work posted by the click
	 * has finished before the next check.
	 */
	private static void confirm(int button) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launcherListsFoldersThenLooseNotesAndOpensAFolder() {
		NotesList list = launch();
		assertEquals(View.VISIBLE, list.findViewById(R.id.notelist).getVisibility());
		assertEquals("Notes", title(list));
		makeFolder(list, "Work");
		makeFolder(list, "Home");
		writeNote(list, "loose note");
		// The rows are Home, Work and then the note, so row 1 is Work even though Work was made
		// first.
		tapRow(list, 1);
		assertEquals("Work", title(list));
		// Notes written with a folder open go into it, and the list shows the newer one first.
		writeNote(list, "plan the week");
		writeNote(list, "call the office");
		assertEquals(Arrays.asList("call the office", "plan the week"), rows(list));

		list.onBackPressed();
		assertEquals("Notes", title(list));
		// Back from a folder returns to the root, where each folder shows its note count in
		// brackets and loose notes follow the folders.
		assertEquals(Arrays.asList("Home (0)", "Work (2)", "loose note"), rows(list));
		// An empty folder shows no time, while a folder with notes and a loose note each show one.
		assertEquals("", text(row(list, 0), R.id.folderitem_time));
		assertNotEquals("", text(row(list, 1), R.id.folderitem_time));
		assertNotEquals("", text(row(list, 2), R.id.noteitem_time));
		// Back at the root finishes the activity.
		list.onBackPressed();
		assertTrue(list.isFinishing());
	}

	@Test
	public void folderIsMadeAndRenamedThroughTheFolderBar() {
		NotesList list = launch();
		makeFolder(list, "Work");
		tapRow(list, 0);
		// With the folder open, Menu.FIRST + 2 shows the folder bar titled for renaming and filled
		// with the current name.
		shadowOf(list).clickMenuItem(Menu.FIRST + 2);
		assertEquals(list.getString(R.string.title_rename_folder), text(list.findViewById(R.id.notelist_folder_layout), R.id.notelist_folder_title));
		assertEquals("Work", text(list.findViewById(R.id.notelist_folder_layout), R.id.notelist_folder_editor));
		((TextView) list.findViewById(R.id.notelist_folder_editor)).setText("Office");
		list.findViewById(R.id.notelist_folder_btn_ok).performClick();
		assertEquals("Office", title(list));
		// OK hides the folder bar again, and the title follows the new name.
		assertEquals(View.GONE, list.findViewById(R.id.notelist_folder_layout).getVisibility());
		list.onBackPressed();
		assertEquals(Arrays.asList("Office (0)"), rows(list));
	}

	@Test
	public void deleteAsksThenDeletesNotesAndFoldersWithTheirNotes() {
		NotesList list = launch();
		// With nothing in the list, asking to delete only shows a toast.
		shadowOf(list).clickMenuItem(MENU_DELETE);
		assertToast(list, R.string.toast_delete_no_all);
		makeFolder(list, "Work");
		tapRow(list, 0);
		writeNote(list, "in work");
		list.onBackPressed();
		writeNote(list, "keep");
		writeNote(list, "drop");
		// Sets an alarm one hour (3600000 ms) ahead for the note about to go, so the test can see
		// that deleting the note cancels its alarm.
		NotesUtils.setAlarmService(list, System.currentTimeMillis() + 3600000, noteId(list, "drop"), "drop");

		shadowOf(list).clickMenuItem(MENU_DELETE);
		// OK with no row ticked shows only a toast, and delete mode stays open for the tick that
		// follows.
		list.findViewById(R.id.notelist_edit_btn_ok).performClick();
		assertToast(list, R.string.toast_delete_no_notes);
		// The newest loose note comes first, so the rows are Work (1), drop, keep, and row 1 is
		// drop.
		check(list, 1);
		list.findViewById(R.id.notelist_edit_btn_ok).performClick();
		assertEquals(list.getString(R.string.dialog_msg_delete), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// A ticked note brings the dialog_msg_delete question; confirming removes the note and its
		// alarm.
		confirm(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Work (1)", "keep"), rows(list));
		AlarmManager alarms = (AlarmManager) list.getSystemService(Context.ALARM_SERVICE);
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());

		NotesUtils.setAlarmService(list, System.currentTimeMillis() + 3600000, noteId(list, "in work"), "in work");
		shadowOf(list).clickMenuItem(MENU_DELETE);
		// Row 0 is the folder: ticking it brings the dialog_msg_delete2 question, and confirming
		// deletes the folder, the note inside it and that note's alarm.
		check(list, 0);
		list.findViewById(R.id.notelist_edit_btn_ok).performClick();
		assertEquals(list.getString(R.string.dialog_msg_delete2), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		confirm(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("keep"), rows(list));
		assertEquals(-1, noteId(list, "in work"));
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
	}

	@Test
	public void notesMoveIntoAFolderAndOutAgain() {
		NotesList list = launch();
		writeNote(list, "first");
		// Moving needs a folder, so with none the item only shows a toast.
		shadowOf(list).clickMenuItem(MENU_MOVEINTO_FOLDER);
		assertToast(list, R.string.toast_move_no_folders);
		makeFolder(list, "Home");
		makeFolder(list, "Work");
		writeNote(list, "second");

		shadowOf(list).clickMenuItem(MENU_MOVEINTO_FOLDER);
		list.findViewById(R.id.notelist_edit_btn_ok).performClick();
		assertToast(list, R.string.toast_move_no_notes);
		// The rows are Home (0), Work (0), second, first, so row 3 is the older note, first.
		check(list, 3);
		list.findViewById(R.id.notelist_edit_btn_ok).performClick();
		// Item 1 of the folder dialog moves the note into Work, as the count Work (1) shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(Arrays.asList("Home (0)", "Work (1)", "second"), rows(list));

		tapRow(list, 1);
		// Inside a folder, moving out needs no dialog: OK puts the ticked note straight back at
		// the root, after the newer note second.
		shadowOf(list).clickMenuItem(MENU_MOVEOUTOF_FOLDER);
		check(list, 0);
		list.findViewById(R.id.notelist_edit_btn_ok).performClick();
		assertEquals(Arrays.asList(), rows(list));
		list.onBackPressed();
		assertEquals(Arrays.asList("Home (0)", "Work (0)", "second", "first"), rows(list));
	}

	@Test
	public void widgetAndAlertIntentsOpenTheirNote() {
		NotesList list = launch();
		writeNote(list, "linked");
		writeNote(list, "alerted");
		ContentValues values = new ContentValues();
		values.put(Notes.WIDGETID, 7);
		// Links the note to widget id 7 by writing the column through the provider, with no real
		// widget behind it.
		list.getContentResolver().update(ContentUris.withAppendedId(Notes.CONTENT_URI_NOTES, noteId(list, "linked")), values, null, null);

		// Flag type 3 with a widget id makes the new list start an activity that carries the
		// linked note's id as noteId.
		NotesList fromWidget = NoteScreens.start(new Intent(list, NotesList.class)
				.putExtra("DESKTOP_TO_APP_FLAG_TYPE", 3).putExtra("DESKTOP_TO_APP_FLAG_ID", 7));
		assertEquals(noteId(list, "linked"), shadowOf(fromWidget).getNextStartedActivity().getIntExtra("noteId", 0));
		// Flag type 4 with a noteId makes the list open the editor on that note.
		NotesList fromAlert = NoteScreens.start(new Intent(list, NotesList.class)
				.putExtra("DESKTOP_TO_APP_FLAG_TYPE", 4).putExtra("noteId", noteId(list, "alerted")));
		assertEquals("alerted", text(NoteScreens.nextEditor(fromAlert).get().getWindow().getDecorView(), R.id.noteEditor));
	}
}
