/*
 * Tests home-screen widgets end to end with Robolectric's AppWidgetManager shadow. Two widgets of
 * different providers are created, each is configured by picking a note in NotesList, one is
 * clicked to open its note, updated after an edit and unlinked when deleted. configure starts
 * NotesList with the configure action as a home screen would, and shown reads the text of the
 * views a provider last gave a widget.
 */
package com.qualelor.notes;

import static com.qualelor.notes.NoteScreens.launch;
import static com.qualelor.notes.NoteScreens.nextEditor;
import static com.qualelor.notes.NoteScreens.tapRow;
import static com.qualelor.notes.NoteScreens.writeNote;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.qualelor.notes.provider.NotesData.Notes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class NotesWidgetTest {

	private static String shown(ShadowAppWidgetManager widgets, int widgetId, int textId) {
		// getViewFor inflates the widget's current views, so the text reflects its latest update.
		return ((TextView) widgets.getViewFor(widgetId).findViewById(textId)).getText().toString();
	}

	/** Adds a widget as a home screen does: NotesList picks its note; -1 leaves without one. */
	private static NotesList configure(Activity activity, int widgetId, int position) {
		NotesList picker = NoteScreens.start(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.setClass(activity, NotesList.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
		if (position < 0)
			picker.onBackPressed();
		else
			tapRow(picker, position);
		// Runs whatever the picker posted to the main looper before the caller checks the widget.
		shadowOf(Looper.getMainLooper()).idle();
		return picker;
	}

	@Test
	public void widgetsShowOpenFollowAndForgetTheirNotes() {
		NotesList list = launch();
		writeNote(list, "shopping");
		// The newer note is row 0, so position 1 below picks shopping and position 0 picks ideas.
		writeNote(list, "ideas");
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(list));
		int small = widgets.createWidget(NotesWidget.class, R.layout.noteswidget);
		int large = widgets.createWidget(NotesWidget4.class, R.layout.noteswidget44);
		// A widget with no note yet shows the widget_havenot_content text.
		assertEquals(list.getString(R.string.widget_havenot_content), shown(widgets, small, R.id.widget_text));

		// Backing out of the picker gives RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(configure(list, small, -1)).getResultCode());
		NotesList picked = configure(list, small, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(picked).getResultCode());
		// The result intent carries the configured widget's id back to the home screen.
		assertEquals(small, shadowOf(picked).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		configure(list, large, 0);
		assertEquals("shopping", shown(widgets, small, R.id.widget_text));
		assertEquals("ideas", shown(widgets, large, R.id.widget_44_text));

		widgets.getViewFor(small).findViewById(R.id.widget_text).performClick();
		// The click's intent was started from the application, so it is read there and started as
		// a NotesList, which then opens the editor.
		NotesList opened = NoteScreens.start(shadowOf(list.getApplication()).getNextStartedActivity());
		ActivityController<NoteEditor> editor = nextEditor(opened);
		assertEquals("shopping", ((TextView) editor.get().findViewById(R.id.noteEditor)).getText().toString());
		NoteScreens.leave(editor, "shopping list", opened);
		// Leaving the editor with new text updates the linked widget once the main looper has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("shopping list", shown(widgets, small, R.id.widget_text));

		// Deleting the widget through its provider sets the note's WIDGETID back to -1.
		widgets.getAppWidgetProviderFor(small).onDeleted(list, new int[] { small });
		Cursor cursor = list.getContentResolver().query(Notes.CONTENT_URI_NOTES, new String[] { Notes.WIDGETID },
				Notes.CONTENT + "=?", new String[] { "shopping list" }, null);
		cursor.moveToFirst();
		assertEquals(-1, cursor.getInt(0));
		cursor.close();
	}
}
