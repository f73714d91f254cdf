/*
 * Helpers that let tests act through the real screens under Robolectric. launch and start build a
 * NotesList through create, start and resume. nextEditor turns the last intent an activity started
 * into a running NoteEditor, and leave closes that editor and hands the list a result. writeNote
 * chains these from the add button, so a test sees the list only after the editor has gone through
 * its whole lifecycle. The row helpers read and click the list through its adapter rather than
 * through drawn child views.
 */
package com.qualelor.notes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the app's screens as a user would: the launcher's NotesList, and NoteEditor as NotesList
 * starts it.
 */
class NoteScreens {

	static NotesList launch() {
		// Uses the app's own launcher intent, so the list starts as it would from the home screen.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.qualelor.notes");
		return start(intent);
	}

	static NotesList start(Intent intent) {
		return Robolectric.buildActivity(NotesList.class, intent).setup().get();
	}

	/** Starts the editor that the activity asked for last. */
	static ActivityController<NoteEditor> nextEditor(Activity activity) {
		// Consumes the intent from Robolectric's record of started activities, so a second call
		// does not see the same intent again.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(NoteEditor.class, intent).setup();
	}

	/** Types the text over the editor's, leaves the editor and shows the list again. */
	static void leave(ActivityController<NoteEditor> editor, String text, NotesList list) {
		if (text != null)
			((TextView) editor.get().findViewById(R.id.noteEditor)).setText(text);
		// Back comes first, then the rest of the lifecycle, so whatever the editor does on
		// leaving, pausing and stopping has run before the list gets its result.
		editor.get().onBackPressed();
		editor.pause().stop().destroy();
		// Hands the list a cancelled result with no data for the editor it started, as the system
		// would when the editor closes.
		shadowOf(list).receiveResult(new Intent(list, NoteEditor.class), Activity.RESULT_CANCELED, null);
	}

	static void writeNote(NotesList list, String text) {
		list.findViewById(R.id.ibTitleAdd).performClick();
		leave(nextEditor(list), text, list);
	}

	/** Asks the editor for a reminder and answers as AlertTimeEditor does. */
	static void remind(NoteEditor editor, long time) {
		shadowOf(editor).clickMenuItem(Menu.FIRST);
		Intent asked = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(AlertTimeEditor.class.getName(), asked.getComponent().getClassName());
		shadowOf(editor).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("new_alerttime", time));
	}

	static void makeFolder(NotesList list, String name) {
		shadowOf(list).clickMenuItem(Menu.FIRST + 1);
		((TextView) list.findViewById(R.id.notelist_folder_editor)).setText(name);
		list.findViewById(R.id.notelist_folder_btn_ok).performClick();
	}

	static ListView listView(Activity list) {
		return (ListView) list.findViewById(R.id.notelist);
	}

	/** The row at a position, as the list draws it. */
	static View row(Activity list, int position) {
		ListView listView = listView(list);
		// A null convert view makes the adapter build a fresh row on every call, so rows never
		// share a recycled view.
		return listView.getAdapter().getView(position, null, listView);
	}

	/** Each row's first text: a folder's name and count, or a note's text. */
	static List<String> rows(Activity list) {
		List<String> texts = new ArrayList<String>();
		// Builds each row in turn; a row with neither text view would throw NullPointerException
		// at the getText call below.
		for (int i = 0; i < listView(list).getAdapter().getCount(); i++) {
			View row = row(list, i);
			TextView text = (TextView) row.findViewById(R.id.folderitem_content);
			if (text == null)
				text = (TextView) row.findViewById(R.id.noteitem_content);
			texts.add(text.getText().toString());
		}
		return texts;
	}

	static void tapRow(Activity list, int position) {
		ListView listView = listView(list);
		// Passes the adapter's own id for the position, so a click listener that reads the id gets
		// what a real tap would give it.
		listView.performItemClick(row(list, position), position, listView.getAdapter().getItemId(position));
	}

	static String title(Activity list) {
		return ((TextView) list.findViewById(R.id.tvTitle)).getText().toString();
	}
}
