/*
 * Keeps one note's text, background colour and reminder in fields while the screen is shown. When
 * the noteId extra names a stored note, onCreate loads those fields from the notes provider.
 * Colour clicks and menu choices change only the fields and views, except that setting or
 * cancelling a reminder saves at once. Otherwise saveNote writes the fields back when the activity
 * pauses while finishing. Its first save inserts a row and keeps the new id, so later saves update
 * that row. Each save also reschedules the alarm and redraws the title.
 */
package com.qualelor.notes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.qualelor.notes.provider.NotesData.Notes;

/**
 * Writes a new note or edits one: its text, background colour and reminder. The note is saved
 * when the editor is left.
 */
public class NoteEditor extends Activity implements View.OnClickListener {

	public static final String TAG = "NoteEditor";

	/**
	 * onCreate reads these columns by position, so this order must stay: 0 content, 1 modify time,
	 * 2 alert time, 3 colour, 4 widget id.
	 */
	private static final String[] PROJECTION = new String[] {
			Notes.CONTENT, Notes.MODIFY_TIME, Notes.ALERT_TIME, Notes.BGCOLOR, Notes.WIDGETID };
	/**
	 * onOptionsItemSelected tells the two menu entries apart only by these ids.
	 */
	private static final int MENU_REMIND_ME = Menu.FIRST;
	private static final int MENU_SHORTCUT = Menu.FIRST + 1;

	// Index n holds bgColorId n + 1.
	private static final int[] BG_COLOR_BUTTONS = new int[] { R.id.noteeditor_bgcolor_btn1,
			R.id.noteeditor_bgcolor_btn2, R.id.noteeditor_bgcolor_btn3, R.id.noteeditor_bgcolor_btn4 };
	/**
	 * Indexed like BG_COLOR_BUTTONS, so showBgColor uses one index to pick the title drawable, the
	 * editor drawable and the marked button.
	 */
	private static final int[] BG_TITLE = new int[] {
			R.drawable.bg1_up, R.drawable.bg2_up, R.drawable.bg3_up, R.drawable.bg4_up };
	private static final int[] BG_EDITOR = new int[] {
			R.drawable.bg1_down, R.drawable.bg2_down, R.drawable.bg3_down, R.drawable.bg4_down };

	/**
	 * Static, so it is shared by all editor instances and can be set while none is shown; the
	 * first onResume after it is set clears it.
	 */
	private static boolean sAlertTimeOut = false;

	private EditText mEditor = null;
	private View mBgColorLayout = null;
	// -1 until a new note is first saved.
	private int nNoteId = -1;
	/**
	 * Taken from the starting intent and written only when a new note is inserted, so an existing
	 * note keeps its folder.
	 */
	private int nFolderId = -1;
	/**
	 * The colour buttons set 1 to 4. A loaded value outside that range is saved unchanged, but
	 * showBgColor draws it as colour 1.
	 */
	private int nBgColor = 1;
	/**
	 * Read from the note's row; any value but -1 makes saveNote refresh the widgets.
	 */
	private int nWidgetId = -1;
	private long lModifyTime = 0;
	/**
	 * Epoch milliseconds. 0 means no reminder, and any time not after now shows no alert icon.
	 */
	private long lAlertTime = 0;

	/**
	 * Called when an alert has passed: the alert icon and time are hidden when the editor is next
	 * shown.
	 */
	public static void notifyAlertTimeOut(boolean bTimeOut) {
		sAlertTimeOut = bTimeOut;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_editor);

		mEditor = (EditText) findViewById(R.id.noteEditor);
		mBgColorLayout = findViewById(R.id.noteeditor_bgcolor_layout);
		// The colour toggle and the four colour buttons share onClick, which tells them apart by
		// view id.
		findViewById(R.id.noteeditor_color).setOnClickListener(this);
		for (int nButtonId : BG_COLOR_BUTTONS)
			findViewById(nButtonId).setOnClickListener(this);

		// A missing noteId gives -1, so the text becomes a new note. folderId is passed on as
		// given, -1 included, and is used only on insert.
		nNoteId = getIntent().getIntExtra("noteId", -1);
		nFolderId = getIntent().getIntExtra("folderId", -1);
		// A new note shows the current time in its title until it is first saved.
		lModifyTime = System.currentTimeMillis();
		if (nNoteId != -1) {
			Cursor cursor = getContentResolver().query(
					ContentUris.withAppendedId(Notes.CONTENT_URI_NOTES, nNoteId), PROJECTION, null, null, null);
			if (cursor.moveToFirst()) {
				mEditor.setText(cursor.getString(0));
				lModifyTime = cursor.getLong(1);
				lAlertTime = cursor.getLong(2);
				nBgColor = cursor.getInt(3);
				nWidgetId = cursor.getInt(4);
			}
			else {
				// The note is gone: what is written becomes a new note.
				nNoteId = -1;
			}
			cursor.close();
		}
		// Both views are drawn from the fields, so these calls must come after the load.
		showBgColor();
		showTitle();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before the redraw. showTitle then hides the alert because lAlertTime
		// now lies in the past.
		if (sAlertTimeOut) {
			sAlertTimeOut = false;
			showTitle();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only a finishing activity saves. A pause for rotation or for AlertTimeEditor writes
		// nothing.
		if (isFinishing())
			saveNote();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_REMIND_ME, 0, R.string.menu_remind_me).setIcon(R.drawable.ic_menu_alert);
		menu.add(0, MENU_SHORTCUT, 0, R.string.menu_shortcut).setIcon(R.drawable.ic_menu_shortcut);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_SHORTCUT) {
			// A shortcut needs a stored id, so the note is saved first, and nothing is added for
			// empty text. The label is at most 30 characters: a 12-character note gives the whole
			// note, a 50-character note its first 30 characters.
			if (saveNote()) {
				String strContent = mEditor.getText().toString();
				NotesUtils.addShortcut(this, 1, nNoteId, strContent.substring(0, Math.min(30, strContent.length())),
						R.drawable.shortcut_note);
			}
			return true;
		}
		if (item.getItemId() != MENU_REMIND_ME)
			return super.onOptionsItemSelected(item);
		// The change-or-cancel choice is offered only while the reminder lies ahead; a passed or
		// absent one goes straight to the time editor.
		if (lAlertTime > System.currentTimeMillis()) {
			// A reminder is to come: change it or cancel it.
			CharSequence[] items = new CharSequence[] {
					getString(R.string.setalerttime), getString(R.string.setalerttimecancel) };
			new AlertDialog.Builder(this)
					.setTitle(R.string.menu_remind_me)
					.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Item 0 edits the time; any other item stores 0.
							if (which == 0)
								editAlertTime();
							else
								setAlertTime(0);
						}
					})
					.show();
		}
		else {
			editAlertTime();
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// AlertTimeEditor's answer.
		if (resultCode != RESULT_OK)
			return;
		// A missing extra yields 0. Since 0 is never after now, it gets the same failure toast as
		// a past time.
		long lNewAlertTime = data.getLongExtra("new_alerttime", 0);
		// A refused time saves nothing, so the previous reminder stays.
		if (lNewAlertTime <= System.currentTimeMillis())
			Toast.makeText(this, R.string.toast_settime_failed, Toast.LENGTH_SHORT).show();
		else
			setAlertTime(lNewAlertTime);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.noteeditor_color) {
			mBgColorLayout.setVisibility(mBgColorLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			return;
		}
		// A click that matches no button leaves nBgColor as it was but still redraws. The colour
		// is stored only when the note is saved.
		for (int i = 0; i < BG_COLOR_BUTTONS.length; i++) {
			if (v.getId() == BG_COLOR_BUTTONS[i])
				nBgColor = i + 1;
		}
		showBgColor();
	}

	private void editAlertTime() {
		Intent intent = new Intent(this, AlertTimeEditor.class);
		intent.putExtra("alerttime", lAlertTime);
		// The answer arrives in onActivityResult, which reads only the result code and the
		// new_alerttime extra.
		startActivityForResult(intent, 0);
	}

	/**
	 * Stores the reminder with the note, which also sets or cancels its alarm; 0 cancels it.
	 */
	private void setAlertTime(long lTime) {
		lAlertTime = lTime;
		// With empty text saveNote returns false, and the new time stays only in the field until a
		// later save.
		saveNote();
	}

	/**
	 * Inserts a new note or updates this one, and sets its alarm to the alert time. Empty text is
	 * not saved, and false is returned.
	 */
	private boolean saveNote() {
		String strContent = mEditor.getText().toString();
		// Only a zero-length string is refused, so text of spaces alone is saved.
		if (strContent.length() == 0) {
			Toast.makeText(this, R.string.toast_empty_content, Toast.LENGTH_SHORT).show();
			return false;
		}
		// Taken anew at each save, so the title and the stored row show the last save.
		lModifyTime = System.currentTimeMillis();
		ContentValues values = new ContentValues();
		values.put(Notes.CONTENT, strContent);
		values.put(Notes.BGCOLOR, nBgColor);
		values.put(Notes.ALERT_TIME, lAlertTime);
		values.put(Notes.MODIFY_TIME, lModifyTime);
		// The folder is written only on insert, so an update never moves the note. The id parsed
		// from the insert URI turns every later save into an update.
		if (nNoteId == -1) {
			values.put(Notes.FOLDERID, nFolderId);
			nNoteId = (int) ContentUris.parseId(getContentResolver().insert(Notes.CONTENT_URI_NOTES, values));
		}
		else {
			getContentResolver().update(ContentUris.withAppendedId(Notes.CONTENT_URI_NOTES, nNoteId), values, null, null);
		}
		// Runs on every save, not only when the reminder changed, with the current alert time, 0
		// included.
		NotesUtils.setAlarmService(this, lAlertTime, nNoteId, strContent);
		if (nWidgetId != -1)
			NotesUtils.updateWidgets(this);
		Toast.makeText(this, R.string.toast_saved, Toast.LENGTH_SHORT).show();
		showTitle();
		return true;
	}

	private void showTitle() {
		((TextView) findViewById(R.id.noteeditor_time)).setText(NotesUtils.getTimeByMDHM(this, lModifyTime));
		// A reminder of 0 or one already passed hides both the alert text and the icon.
		int nVisibility = (lAlertTime > System.currentTimeMillis()) ? View.VISIBLE : View.GONE;
		TextView alertTime = (TextView) findViewById(R.id.noteeditor_alerttime);
		alertTime.setText(NotesUtils.getAlertRelativeTime(this, lAlertTime));
		alertTime.setVisibility(nVisibility);
		findViewById(R.id.noteeditor_alerticon).setVisibility(nVisibility);
	}

	private void showBgColor() {
		// As in NoteItemAdapter, a value other than 2, 3 or 4 shows colour 1.
		int nIndex = (nBgColor >= 2 && nBgColor <= 4) ? nBgColor - 1 : 0;
		findViewById(R.id.noteeditor_title_layout).setBackgroundResource(BG_TITLE[nIndex]);
		findViewById(R.id.noteeditor_editor_layout).setBackgroundResource(BG_EDITOR[nIndex]);
		// Every button is set, so only the chosen one carries the selected mark; resource 0 clears
		// the other buttons' images.
		for (int i = 0; i < BG_COLOR_BUTTONS.length; i++) {
			((ImageButton) findViewById(BG_COLOR_BUTTONS[i]))
					.setImageResource(i == nIndex ? R.drawable.noteitem_color_selected : 0);
		}
	}
}
