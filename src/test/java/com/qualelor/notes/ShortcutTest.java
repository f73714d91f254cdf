/*
 * Tests home-screen shortcuts to a note and to a folder. Each shortcut is requested through an
 * options-menu item and checked in the launcher's INSTALL_SHORTCUT broadcast. Its intent is then
 * started as NotesList to see that it opens the same note or folder. installed reads the latest
 * broadcast sent from the activity's application.
 */
package com.qualelor.notes;

import static com.qualelor.notes.NoteScreens.launch;
import static com.qualelor.notes.NoteScreens.nextEditor;
import static com.qualelor.notes.NoteScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {

	/** Checks the launcher's install request that the activity sent last; returns its intent. */
	private static Intent installed(Activity activity, String name, int icon) {
		List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
		// Takes the last broadcast sent, so this must be the request from the menu click just
		// before.
		Intent request = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", request.getAction());
		assertEquals(name, request.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource iconResource = request.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals(activity.getResources().getResourceName(icon), iconResource.resourceName);
		assertEquals(activity.getString(R.string.toast_shortcut), ShadowToast.getTextOfLatestToast());
		// This is the intent the launcher would start when the shortcut is tapped.
		return request.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
	}

	@Test
	public void noteShortcutOpensTheNoteInTheEditor() {
		NotesList list = launch();
		NoteScreens.writeNote(list, "a long note about the garden and its trees");
		tapRow(list, 0);
		NoteEditor editor = nextEditor(list).get();
		shadowOf(editor).clickMenuItem(Menu.FIRST + 1);
		// The shortcut is named with the note's first 30 characters: the 42-character text is cut
		// to "a long note about the garden a".
		Intent shortcut = installed(editor, "a long note about the garden a", R.drawable.shortcut_note);

		NoteEditor opened = nextEditor(NoteScreens.start(shortcut)).get();
		assertEquals("a long note about the garden and its trees",
				((TextView) opened.findViewById(R.id.noteEditor)).getText().toString());
	}

	@Test
	public void folderShortcutShowsTheFolderNotes() {
		NotesList list = launch();
		NoteScreens.makeFolder(list, "Trips");
		tapRow(list, 0);
		NoteScreens.writeNote(list, "Rome");
		// With the folder open, Menu.FIRST + 6 asks for a shortcut to that folder, named after it.
		shadowOf(list).clickMenuItem(Menu.FIRST + 6);
		Intent shortcut = installed(list, "Trips", R.drawable.shortcut_folder);

		// Starting the shortcut's intent opens NotesList already inside Trips.
		NotesList opened = NoteScreens.start(shortcut);
		assertEquals("Trips", NoteScreens.title(opened));
		assertEquals(Arrays.asList("Rome"), NoteScreens.rows(opened));
	}
}
