/*
 * Lists either the top level or the notes of one folder, chosen by nFolderId. At the top level the
 * folder cursor's rows come first and the notes in no folder follow. showFolder is the single way
 * to switch screens: it resets the title, folder bar and edit state, then refreshList swaps in new
 * cursors and closes the old ones. The adapter's delete and move states turn off row taps and let
 * finishEdit read the checked positions, which it splits into folder ids and note ids by the
 * folder count. Starting extras from shortcuts, widgets and alerts decide what opens first, and a
 * widget configure action turns note taps into linking that note to the widget.
 */
package com.qualelor.notes;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualelor.notes.provider.NotesData.Folders;
import com.qualelor.notes.provider.NotesData.Notes;

import java.util.ArrayList;

/**
 * The launcher screen: the folders and then the notes in no folder, or the notes of one folder,
 * through NoteItemAdapter. It opens notes in NoteEditor and runs the folder, delete and move
 * commands.
 */
public class NotesList extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	public static final String TAG = "NotesList";

	// The columns in the order that NoteItemAdapter reads them.
	private static final String[] FOLDER_PROJECTION = new String[] {
			Folders._ID, Folders.NAME, Folders.COLUMN_NOTESCOUNT, Folders.COLUMN_FOLDERTIME };
	private static final String[] NOTE_PROJECTION = new String[] {
			Notes._ID, Notes.CONTENT, Notes.MODIFY_TIME, Notes.ALERT_TIME, Notes.BGCOLOR };

	/**
	 * onPrepareOptionsMenu rebuilds the menu from these ids each time, so the items offered depend
	 * on whether a folder is shown.
	 */
	private static final int MENU_INSERT = Menu.FIRST;
	private static final int MENU_NEW_FOLDER = Menu.FIRST + 1;
	private static final int MENU_RENAME_FOLDER = Menu.FIRST + 2;
	private static final int MENU_MOVEINTO_FOLDER = Menu.FIRST + 3;
	private static final int MENU_MOVEOUTOF_FOLDER = Menu.FIRST + 4;
	private static final int MENU_DELETE = Menu.FIRST + 5;
	private static final int MENU_SHORTCUT = Menu.FIRST + 6;

	/**
	 * Static, so an alert can set it while no list is shown; the next onResume clears it.
	 */
	private static boolean sAlertTimeOut = false;

	private NoteItemAdapter mAdapter = null;
	private TextView mTitle = null;
	private View mEditLayout = null;
	private Button btnEditOk = null;
	private View mFolderLayout = null;
	private TextView mFolderTitle = null;
	private EditText mFolderEditor = null;
	/**
	 * Set by showFolderBar; decides whether the folder bar's OK renames the shown folder or
	 * inserts a new one.
	 */
	private boolean bRenameFolder = false;
	// -1 shows the top level; any other id shows that folder's notes.
	private int nFolderId = -1;
	/**
	 * The shown folder's name, null at the top level; used for the title, the rename field and the
	 * folder shortcut label.
	 */
	private String mFolderName = null;
	// Set when the list is started to pick the note of a widget being added.
	private int nWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	/**
	 * Called when an alert has passed: the rows are drawn again when the list is next shown, so
	 * their alert icons hide.
	 */
	public static void notifyAlertTimeOut(boolean bTimeOut) {
		sAlertTimeOut = bTimeOut;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_list);

		mTitle = (TextView) findViewById(R.id.tvTitle);
		mEditLayout = findViewById(R.id.notelist_edit_layout);
		btnEditOk = (Button) findViewById(R.id.notelist_edit_btn_ok);
		mFolderLayout = findViewById(R.id.notelist_folder_layout);
		mFolderTitle = (TextView) findViewById(R.id.notelist_folder_title);
		mFolderEditor = (EditText) findViewById(R.id.notelist_folder_editor);
		// All these buttons share onClick, which tells them apart by view id.
		findViewById(R.id.ibTitleAdd).setOnClickListener(this);
		btnEditOk.setOnClickListener(this);
		findViewById(R.id.notelist_edit_btn_cancel).setOnClickListener(this);
		findViewById(R.id.notelist_folder_btn_ok).setOnClickListener(this);
		findViewById(R.id.notelist_folder_btn_cancel).setOnClickListener(this);

		mAdapter = new NoteItemAdapter(this);
		ListView listView = (ListView) findViewById(R.id.notelist);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		// The top level is loaded before the intent is read, so a folder opened from a shortcut
		// replaces this listing.
		showFolder(-1, null);

		Intent intent = getIntent();
		// Only the configure action sets the widget id. Otherwise it stays invalid, and tapping a
		// note opens the editor.
		if (AppWidgetManager.ACTION_APPWIDGET_CONFIGURE.equals(intent.getAction()))
			nWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

		// A shortcut (type 1: a note, type 2: a folder), a widget (type 3) or an alert (type 4)
		// starts the list with a note or folder to open.
		int nId = intent.getIntExtra("DESKTOP_TO_APP_FLAG_ID", -1);
		Cursor cursor;
		// A missing type gives 0, which matches no case and leaves the top level shown.
		switch (intent.getIntExtra("DESKTOP_TO_APP_FLAG_TYPE", 0)) {
		case 1:
			openNote(nId);
			break;
		case 2:
			// A folder id that no longer matches a row leaves the top level shown.
			cursor = getContentResolver().query(Folders.CONTENT_URI_FOLDERS, new String[] { Folders.NAME },
					Folders._ID + "=?", new String[] { String.valueOf(nId) }, null);
			if (cursor.moveToFirst())
				showFolder(nId, cursor.getString(0));
			cursor.close();
			break;
		case 3:
			// Type 3 carries a widget id, not a note id, so the note linked to that widget is
			// looked up. If none is linked, nothing opens.
			cursor = getContentResolver().query(Notes.CONTENT_URI_NOTES, new String[] { Notes._ID },
					Notes.WIDGETID + "=?", new String[] { String.valueOf(nId) }, null);
			if (cursor.moveToFirst())
				openNote(cursor.getInt(0));
			cursor.close();
			break;
		case 4:
			// Type 4 takes the note id from the noteId extra, defaulting to 0, rather than from
			// the flag id.
			openNote(intent.getIntExtra("noteId", 0));
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (sAlertTimeOut) {
			sAlertTimeOut = false;
			// Only redraws with the cursors already held; nothing is queried again.
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result requeries, whatever its code, so a note saved in the editor shows at once.
		refreshList();
	}

	@Override
	public void onBackPressed() {
		if (nFolderId != -1)
			showFolder(-1, null);
		else
			super.onBackPressed();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and rebuilt on each opening, because its items change with the shown
		// level.
		menu.clear();
		menu.add(0, MENU_INSERT, 0, R.string.menu_insert).setIcon(R.drawable.ic_menu_add);
		if (nFolderId == -1) {
			menu.add(0, MENU_NEW_FOLDER, 0, R.string.menu_new_folder).setIcon(R.drawable.ic_menu_newfolder);
			menu.add(0, MENU_MOVEINTO_FOLDER, 0, R.string.menu_moveinto_folder).setIcon(R.drawable.ic_menu_move);
		}
		else {
			menu.add(0, MENU_RENAME_FOLDER, 0, R.string.menu_rename_folder).setIcon(R.drawable.ic_menu_renamefolder);
			menu.add(0, MENU_MOVEOUTOF_FOLDER, 0, R.string.menu_moveoutof_folder).setIcon(R.drawable.ic_menu_move);
			menu.add(0, MENU_SHORTCUT, 0, R.string.menu_shortcut).setIcon(R.drawable.ic_menu_shortcut);
		}
		menu.add(0, MENU_DELETE, 0, R.string.menu_delete).setIcon(R.drawable.ic_menu_delete);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_INSERT:
			openNote(-1);
			break;
		case MENU_NEW_FOLDER:
			showFolderBar(false);
			break;
		case MENU_RENAME_FOLDER:
			showFolderBar(true);
			break;
		case MENU_MOVEINTO_FOLDER:
			// Moving into a folder needs at least one folder. The count comes from the folder
			// cursor, which the top level, where this item is offered, always has.
			if (getFolderCount() == 0)
				showToast(R.string.toast_move_no_folders);
			else
				setEditState(NoteItemAdapter.EDIT_STATE_MOVE);
			break;
		case MENU_MOVEOUTOF_FOLDER:
			setEditState(NoteItemAdapter.EDIT_STATE_MOVE);
			break;
		case MENU_DELETE:
			// An empty list gets a toast instead of entering the delete state.
			if (mAdapter.getCount() == 0)
				showToast(R.string.toast_delete_no_all);
			else
				setEditState(NoteItemAdapter.EDIT_STATE_DELETE);
			break;
		case MENU_SHORTCUT:
			// Type 2 is the folder case in onCreate, which reopens this folder by its id.
			NotesUtils.addShortcut(this, 2, nFolderId, mFolderName, R.drawable.shortcut_folder);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In the delete and move states a row is picked with its check box.
		if (mAdapter.getState() != NoteItemAdapter.EDIT_STATE_VIEW)
			return;
		Cursor cursor = (Cursor) mAdapter.getItem(position);
		// Folders come first, so positions below the folder count are folders, and column 1 is the
		// name by FOLDER_PROJECTION. Example: with 2 folders, position 1 opens the second folder
		// and position 2 is the first note.
		if (position < getFolderCount())
			showFolder((int) id, cursor.getString(1));
		else if (nWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
			linkWidget((int) id);
		else
			openNote((int) id);
	}

	/**
	 * Links the note to the widget being added, shows it there and ends the configuration.
	 */
	private void linkWidget(int nNoteId) {
		ContentValues values = new ContentValues();
		values.put(Notes.WIDGETID, nWidgetId);
		getContentResolver().update(ContentUris.withAppendedId(Notes.CONTENT_URI_NOTES, nNoteId), values, null, null);
		NotesUtils.updateWidgets(this);
		// A widget configuration must return RESULT_OK with the widget id for the platform to add
		// the widget.
		setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, nWidgetId));
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibTitleAdd:
			openNote(-1);
			break;
		case R.id.notelist_edit_btn_ok:
			finishEdit();
			break;
		case R.id.notelist_edit_btn_cancel:
			setEditState(NoteItemAdapter.EDIT_STATE_VIEW);
			break;
		case R.id.notelist_folder_btn_ok:
			String strName = mFolderEditor.getText().toString();
			ContentValues values = new ContentValues();
			values.put(Folders.NAME, strName);
			if (bRenameFolder) {
				getContentResolver().update(ContentUris.withAppendedId(Folders.CONTENT_URI_FOLDERS, nFolderId),
						values, null, null);
				// Only a rename changes the shown name. New folders are made only at the top
				// level, where nFolderId is -1, so this stays null there.
				mFolderName = strName;
			}
			else {
				getContentResolver().insert(Folders.CONTENT_URI_FOLDERS, values);
			}
			// Redisplaying the current level hides the bar and requeries, so the new or renamed
			// folder appears.
			showFolder(nFolderId, mFolderName);
			break;
		case R.id.notelist_folder_btn_cancel:
			mFolderLayout.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Opens a note in NoteEditor; -1 opens a new note in the folder being shown.
	 */
	private void openNote(int nNoteId) {
		Intent intent = new Intent(this, NoteEditor.class);
		intent.putExtra("noteId", nNoteId);
		// The current folder is passed along so a new note lands in it; NoteEditor reads it only
		// when inserting.
		intent.putExtra("folderId", nFolderId);
		// The result, whatever its code, triggers refreshList in onActivityResult.
		startActivityForResult(intent, 0);
	}

	private void showFolder(int folderId, String folderName) {
		nFolderId = folderId;
		mFolderName = folderName;
		mTitle.setText(folderId == -1 ? getString(R.string.app_name) : folderName);
		mFolderLayout.setVisibility(View.GONE);
		// Leaving or entering a level always drops any delete or move state and its checks.
		setEditState(NoteItemAdapter.EDIT_STATE_VIEW);
		refreshList();
	}

	private void refreshList() {
		// The old cursors are taken before setCursor replaces them and closed only afterwards, so
		// the adapter is never handed a closed cursor.
		Cursor oldFolderCursor = mAdapter.getFolderCursor();
		Cursor oldNoteCursor = mAdapter.getNoteCursor();
		if (nFolderId == -1) {
			// WHERE_NOFOLDER keeps the notes that are in folders out of the top level.
			mAdapter.setCursor(
					getContentResolver().query(Folders.CONTENT_URI_FOLDERS, FOLDER_PROJECTION, null, null, null),
					getContentResolver().query(Notes.CONTENT_URI_NOTES, NOTE_PROJECTION, Notes.WHERE_NOFOLDER, null, null));
		}
		else {
			// The provider gives a folder's notes no order of its own.
			mAdapter.setCursor(null, getContentResolver().query(
					ContentUris.withAppendedId(Folders.CONTENT_URI_FOLDERS, nFolderId), NOTE_PROJECTION,
					null, null, Notes.DEFAULT_SORT_ORDER));
		}
		if (oldFolderCursor != null)
			oldFolderCursor.close();
		if (oldNoteCursor != null)
			oldNoteCursor.close();
	}

	private int getFolderCount() {
		Cursor cursor = mAdapter.getFolderCursor();
		// No folder cursor counts as 0 folders.
		return (cursor != null) ? cursor.getCount() : 0;
	}

	private void setEditState(int nState) {
		mAdapter.setState(nState);
		mEditLayout.setVisibility(nState == NoteItemAdapter.EDIT_STATE_VIEW ? View.GONE : View.VISIBLE);
		// Every state but delete labels the button as move, including the view state, in which the
		// bar is hidden.
		btnEditOk.setText(nState == NoteItemAdapter.EDIT_STATE_DELETE ? R.string.btn_delete : R.string.btn_move);
		// The rows are redrawn so that they follow the new state.
		mAdapter.notifyDataSetChanged();
	}

	private void showFolderBar(boolean bRename) {
		bRenameFolder = bRename;
		mFolderTitle.setText(bRename ? R.string.title_rename_folder : R.string.title_new_folder);
		// A rename starts from the current name, a new folder from an empty field.
		mFolderEditor.setText(bRename ? mFolderName : "");
		mFolderLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The edit bar's OK: deletes or moves the checked rows.
	 */
	private void finishEdit() {
		final ArrayList<Integer> arrayFolderId = new ArrayList<Integer>();
		final ArrayList<Integer> arrayNoteId = new ArrayList<Integer>();
		// The adapter checks list positions, and the folders come first.
		for (int position : mAdapter.getCheckState()) {
			// Example: with 2 folders and checked positions 0 and 3, the first folder's id goes to
			// arrayFolderId and the note at position 3 goes to arrayNoteId.
			if (position < getFolderCount())
				arrayFolderId.add((int) mAdapter.getItemId(position));
			else
				arrayNoteId.add((int) mAdapter.getItemId(position));
		}

		if (mAdapter.getState() == NoteItemAdapter.EDIT_STATE_DELETE) {
			if (arrayFolderId.isEmpty() && arrayNoteId.isEmpty()) {
				showToast(R.string.toast_delete_no_notes);
				return;
			}
			// Deleting waits for confirmation, and the message differs when folders are among the
			// checked rows.
			new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_title_info)
					.setMessage(arrayFolderId.isEmpty() ? R.string.dialog_msg_delete : R.string.dialog_msg_delete2)
					.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Only the confirming button deletes; the lists are final so this
							// listener can read them.
							NotesUtils.deleteProcess(NotesList.this, arrayFolderId, arrayNoteId);
							showFolder(nFolderId, mFolderName);
						}
					})
					.setNegativeButton(R.string.btn_no, null)
					.show();
		}
		else if (arrayNoteId.isEmpty()) {
			// Moves use only notes, so checked folders alone give this toast.
			showToast(R.string.toast_move_no_notes);
		}
		else if (nFolderId != -1) {
			// Inside a folder, target -1 moves the checked notes out to no folder.
			NotesUtils.moveProcess(this, -1, arrayNoteId);
			showFolder(nFolderId, mFolderName);
		}
		else {
			Cursor cursor = mAdapter.getFolderCursor();
			// Ids and names are read at the same cursor positions, so the index picked in the
			// dialog maps back to the matching folder id.
			final int[] nFolderIds = new int[cursor.getCount()];
			String[] folderNames = new String[cursor.getCount()];
			for (int i = 0; i < nFolderIds.length; i++) {
				cursor.moveToPosition(i);
				nFolderIds[i] = cursor.getInt(0);
				folderNames[i] = cursor.getString(1);
			}
			new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_title_move_into)
					.setItems(folderNames, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Only a pick moves anything; dismissing the dialog leaves the edit
							// state and checks as they were.
							NotesUtils.moveProcess(NotesList.this, nFolderIds[which], arrayNoteId);
							showFolder(nFolderId, mFolderName);
						}
					})
					.show();
		}
	}

	private void showToast(int nResId) {
		Toast.makeText(this, nResId, Toast.LENGTH_SHORT).show();
	}
}
