/*
 * Tests the editor through the list screen with the NoteScreens helpers: writing, reopening and
 * leaving notes, then checking what the provider stored and what the list and editor show. stored
 * reads one column of the first note row, which is the only row in every test that calls it. The
 * reminder test also checks the alarm that each save schedules or removes.
 */
package com.qualelor.notes;

import static com.qualelor.notes.NoteScreens.launch;
import static com.qualelor.notes.NoteScreens.leave;
import static com.qualelor.notes.NoteScreens.nextEditor;
import static com.qualelor.notes.NoteScreens.row;
import static com.qualelor.notes.NoteScreens.rows;
import static com.qualelor.notes.NoteScreens.tapRow;
import static com.qualelor.notes.NoteScreens.writeNote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.database.Cursor;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.qualelor.notes.provider.NotesData.Notes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NoteEditorTest {

	private static long stored(Activity activity, String column) {
		// No filter or order, so this needs a provider holding a single note.
		Cursor cursor = activity.getContentResolver().query(Notes.CONTENT_URI_NOTES, new String[] { column }, null, null, null);
		cursor.moveToFirst();
		long value = cursor.getLong(0);
		cursor.close();
		return value;
	}

	private static int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	@Test
	public void newNoteIsSavedWhenLeftAndEmptyOneIsRefused() {
		NotesList list = launch();
		writeNote(list, "buy milk\nand bread");
		assertEquals(list.getString(R.string.toast_saved), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("buy milk\nand bread"), rows(list));

		// Empty text is refused: the toast shows and the list keeps its one row.
		writeNote(list, "");
		assertEquals(list.getString(R.string.toast_empty_content), ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows(list).size());

		NoteScreens.makeFolder(list, "Work");
		// Row 0 is the new folder because folders come first, and Menu.FIRST inside it is the
		// insert item, so only the new note is listed there.
		tapRow(list, 0);
		shadowOf(list).clickMenuItem(Menu.FIRST);
		leave(nextEditor(list), "in work", list);
		assertEquals(Arrays.asList("in work"), rows(list));
	}

	@Test
	public void editedTextAndColourAreSavedAndShown() throws InterruptedException {
		NotesList list = launch();
		writeNote(list, "draft");
		long written = stored(list, Notes.MODIFY_TIME);
		// The pause makes the second save's modify time later than the first.
		Thread.sleep(5);

		tapRow(list, 0);
		ActivityController<NoteEditor> editor = nextEditor(list);
		assertEquals("draft", ((TextView) editor.get().findViewById(R.id.noteEditor)).getText().toString());
		editor.get().findViewById(R.id.noteeditor_color).performClick();
		assertEquals(View.VISIBLE, visibility(editor.get(), R.id.noteeditor_bgcolor_layout));
		// The third button sets colour id 3, drawn with bg3_down and stored as 3.
		editor.get().findViewById(R.id.noteeditor_bgcolor_btn3).performClick();
		assertEquals(R.drawable.bg3_down, shadowOf(editor.get().findViewById(R.id.noteeditor_editor_layout).getBackground()).getCreatedFromResId());
		leave(editor, "final", list);

		assertEquals(3, stored(list, Notes.BGCOLOR));
		assertTrue(stored(list, Notes.MODIFY_TIME) > written);
		assertEquals(Arrays.asList("final"), rows(list));
		View row = row(list, 0);
		assertEquals(R.drawable.noteitem_bg_img_3, shadowOf(row.findViewById(R.id.noteitem_layout).getBackground()).getCreatedFromResId());
	}

	@Test
	public void reminderIsStoredScheduledRefusedInThePastAndCancelled() {
		NotesList list = launch();
		writeNote(list, "dentist");
		tapRow(list, 0);
		NoteEditor editor = nextEditor(list).get();
		assertEquals(View.GONE, visibility(editor, R.id.noteeditor_alerticon));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) editor.getSystemService(Context.ALARM_SERVICE));

		// A time a minute ago is refused with a toast, and the row keeps 0.
		NoteScreens.remind(editor, System.currentTimeMillis() - 60000);
		assertEquals(editor.getString(R.string.toast_settime_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(0, stored(editor, Notes.ALERT_TIME));

		long time = System.currentTimeMillis() + 3600000;
		NoteScreens.remind(editor, time);
		assertEquals(time, stored(editor, Notes.ALERT_TIME));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The alarm fires at exactly the stored time and targets NoteAlertUI.
		assertEquals(time, alarm.triggerAtTime);
		assertEquals(NoteAlertUI.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertEquals(View.VISIBLE, visibility(editor, R.id.noteeditor_alerticon));
		assertEquals(NotesUtils.getAlertRelativeTime(editor, time),
				((TextView) editor.findViewById(R.id.noteeditor_alerttime)).getText().toString());

		// With a reminder ahead, the first menu item opens the change-or-cancel dialog; item 1
		// cancels, which saves 0, removes the alarm and hides the icon.
		shadowOf(editor).clickMenuItem(Menu.FIRST);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(0, stored(editor, Notes.ALERT_TIME));
		assertEquals(0, alarms.getScheduledAlarms().size());
		assertEquals(View.GONE, visibility(editor, R.id.noteeditor_alerticon));
	}
}
