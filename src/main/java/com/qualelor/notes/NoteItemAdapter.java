/*
 * Feeds one list from two cursors, folders first and then notes, so positions below the folder
 * count map to the folder cursor and the rest map to the note cursor shifted by that count.
 * setCursor swaps either cursor, caches its row count and notifies the list. getView moves the
 * matching cursor to the row and inflates a folder or note row from it. An edit state set by
 * setState switches rows between a relative modify time and a checkbox, and checked positions
 * collect in a shared set that setState empties.
 */
package com.qualelor.notes;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Set;
import java.util.TreeSet;

/**
 * NoteItemAdapter用于实现列表界面的 适配器
 * 可加载文件夹列表、Note列表，统一显示
 */

public class NoteItemAdapter extends BaseAdapter	{
	
	private Context					mContext		=	null;
	private LayoutInflater			mInflater		=	null;

	private Cursor					mFolderCursor	=	null;
	private Cursor					mNoteCursor		=	null;
	/**
	 * Row counts cached by setCursor; getCount and the folder/note split use these instead of
	 * asking the cursors again.
	 */
	private int						nFolderCount	=	0;
	private int						nNoteCount		=	0;
	private Calendar				mCalendar		=	null;
	/**
	 * Today's 1-based month and day, captured once at construction and passed to
	 * NotesUtils.getRelativeTime to spot same-day times; nothing here refreshes them later.
	 */
	private int						nCurrMonth		=	0;
	private int						nCurrDay		=	0;
	private int						nEditState		=	0;
	/**
	 * List positions whose checkbox is checked, kept sorted and without duplicates by the TreeSet;
	 * positions span both cursors, so one below nFolderCount is a folder.
	 */
	private Set<Integer>			mCheckFlag		=	null;
	
	public static final 	int		EDIT_STATE_VIEW		=	0;
	public static final 	int		EDIT_STATE_DELETE	=	1;
	public static final 	int		EDIT_STATE_MOVE		=	2;
	
	/**
	 * Column 0 of both cursors holds the row id that getItemId returns.
	 */
	private static final 	int		nRowIDColumn		=	0;
	
	public NoteItemAdapter(Context context) {
		mContext	=	context;
		mInflater	=	(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		mCalendar	=	Calendar.getInstance();
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		// Calendar.MONTH counts from 0, so adding 1 gives 1 to 12, matching the month that
		// getRelativeTime computes the same way.
		nCurrMonth	=	mCalendar.get(Calendar.MONTH) + 1;
		nCurrDay	=	mCalendar.get(Calendar.DAY_OF_MONTH);
		
		mCheckFlag	=	new TreeSet<Integer>();
	}

	@Override
	public int getCount() {
		// For example 2 folders and 5 notes give 7 rows: positions 0 and 1 are folders, 2 to 6 are
		// notes.
		return nFolderCount + nNoteCount;
	}

	@Override
	public Object getItem(int position) {
		// Returns the shared cursor itself, already moved to the row, so a caller must read it
		// before another position is requested.
		Cursor cursor = getCursorByPosition(position);
		if (cursor != null)
			return cursor;
		return null;
	}

	@Override
	public long getItemId(int position) {
		Cursor cursor = getCursorByPosition(position);
		// Yields 0 when no cursor covers the position.
		return (cursor != null) ? cursor.getLong(nRowIDColumn) : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Cursor cursor = getCursorByPosition(position);
		View view = null;
		if (cursor != null) {
			// Uses the same split as getCursorByPosition; convertView is never reused, so every
			// call inflates a fresh row.
			if (position < nFolderCount)	
				view = getFolderView(position);
			else					
				view = getNoteView(position);
			
		}
		return view;
	}

	private Cursor getCursorByPosition(int position) {
		Cursor cursor = null;
		
		// With both counts at zero the cursors may be null, so returning early avoids touching
		// them.
		if ((nFolderCount == 0) && (nNoteCount == 0)) {
			return cursor;
		}

		if (position > nFolderCount + nNoteCount)
			return cursor;

		// For example with 2 folders, position 3 moves the note cursor to its row 1.
		if (position < nFolderCount) {
			cursor = mFolderCursor;
			cursor.moveToPosition(position);
		}
		else {
			cursor = mNoteCursor;
			cursor.moveToPosition(position - nFolderCount);
		}
		return cursor;
	}	
	
	private View getFolderView(final int position) {
		View view	=	mInflater.inflate(R.layout.list_folder_item, null);
		if (view == null)
			return	null;
		
		TextView titleFolder	=(TextView)	view.findViewById(R.id.folderitem_content);
		TextView timeFolder		=(TextView)	view.findViewById(R.id.folderitem_time);
		CheckBox checkboxFolder	=(CheckBox)	view.findViewById(R.id.folderitem_check);
		// 列1为文件夹名称，列2为便签数量
		titleFolder.setText(mFolderCursor.getString(1) 
							+ " (" 
							+ mFolderCursor.getInt(2) + ")");

		// Only the delete state gives folders a checkbox; in the move state folders take the
		// default branch and show their time.
		switch (nEditState) {
			case EDIT_STATE_DELETE:
				checkboxFolder.setVisibility(View.VISIBLE);
				timeFolder.setVisibility(View.GONE);
				// The checkbox's view id is replaced by the list position so the listener can read
				// it back from buttonView.
				checkboxFolder.setId(position);
				// The checked state is restored from the set because each row is newly inflated;
				// it is set before the listener is attached, so it does not change the set.
				if (mCheckFlag.contains(position))
					checkboxFolder.setChecked(true);
				else
					checkboxFolder.setChecked(false);	
				checkboxFolder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							int id = buttonView.getId();
							mCheckFlag.add(id);
						}
						else {
							int id = buttonView.getId();
							// Set.remove takes an Object, so the int id is boxed and removes that
							// position.
							mCheckFlag.remove(id);
						}
					}
				});
				break;
			default:
				checkboxFolder.setVisibility(View.GONE);
				// Column 3 holds the folder's modify time; zero or less leaves the time text
				// empty.
				long lModifyTime = mFolderCursor.getLong(3);
				if (lModifyTime > 0) {
					String strModifyTime =	NotesUtils.getRelativeTime(mContext, lModifyTime, nCurrMonth, nCurrDay);
					timeFolder.setText(strModifyTime);
				}
				break;
		}
		return view;
	}
	
	private View getNoteView(final int position) {
		View view	=	mInflater.inflate(R.layout.list_note_item, null);
		if (view == null)
			return	null;
		
		LinearLayout	layoutItem	=	(LinearLayout) view.findViewById(R.id.noteitem_layout);
		ImageView		imageAlert	=	(ImageView) view.findViewById(R.id.noteitem_alert);
		TextView		titleNote	=	(TextView) view.findViewById(R.id.noteitem_content);
		TextView		timeNote	=	(TextView) view.findViewById(R.id.noteitem_time);
		CheckBox		checkboxNote=	(CheckBox) view.findViewById(R.id.noteitem_check);
		
		// Column 4 picks the background: 2, 3 and 4 get their own drawables, and any other value,
		// such as 1 or 0, falls back to the first.
		int nBgId					=	mNoteCursor.getInt(4);
		int nBgResId;
		switch (nBgId) {
		case 2:
			nBgResId = R.drawable.noteitem_bg_img_2;
			break;
		case 3:
			nBgResId = R.drawable.noteitem_bg_img_3;
			break;
		case 4:
			nBgResId = R.drawable.noteitem_bg_img_4;
			break;
		default:
			nBgResId = R.drawable.noteitem_bg_img_1;
		}
		layoutItem.setBackgroundResource(nBgResId);

		// 如果提醒时间已过，不显示提醒图标
		final long lAlertTimeNote	=	mNoteCursor.getLong(3);
		// Column 3 is the alert time; a note with no alert stored as 0 is earlier than now, so its
		// icon is hidden too.
		if (lAlertTimeNote < System.currentTimeMillis()) {
			imageAlert.setVisibility(View.GONE);
		}

		// 因为背景色较深，字体颜色需设置
		if (nBgId == 3) {
			titleNote.setTextColor(Color.WHITE);
			timeNote.setTextColor(Color.WHITE);
		}
		else {
			titleNote.setTextColor(Color.BLACK);
			timeNote.setTextColor(Color.BLACK);
		}
		
		String titleNoteString = mNoteCursor.getString(1);
		// Shows at most 30 characters: a 12-character note shows whole, a 45-character one shows
		// its first 30.
		titleNote.setText(titleNoteString.substring(0, Math.min(30, titleNoteString.length())));

		switch (nEditState) {
			case EDIT_STATE_DELETE:	
			case EDIT_STATE_MOVE:
				// 删除和移动状态显示复选框，隐藏最后修改时间
				checkboxNote.setVisibility(View.VISIBLE);
				timeNote.setVisibility(View.GONE);
				// position值作为checkbox的id，辨别选择项
				checkboxNote.setId(position);				
				if (mCheckFlag.contains(position))
					checkboxNote.setChecked(true);
				else
					checkboxNote.setChecked(false);	
				// Same handler as for folders, so folder and note positions share one set.
				checkboxNote.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							int id = buttonView.getId();
							mCheckFlag.add(id);
						}
						else {
							int id = buttonView.getId();
							mCheckFlag.remove(id);
						}
					}
				});
				break;

			default:
				// 浏览模式下隐藏复选框，按规则显示最后修改时间
				checkboxNote.setVisibility(View.GONE);		
				// Column 2 is the note's modify time; unlike folders it is formatted without
				// checking for zero.
				long lModifyTime	=	mNoteCursor.getLong(2);
				String strModifyTime = NotesUtils.getRelativeTime(mContext, lModifyTime, nCurrMonth, nCurrDay);
				timeNote.setText(strModifyTime);
		}	

		return view;
	}
	
	public int getState() {
		return nEditState;
	}
	
	/**
	 * Changing mode empties the set, so positions picked in one mode never carry into another.
	 */
	public void setState(int nState) {
		nEditState = nState;
		clearCheckState();
	}
	
	public Set<Integer> getCheckState() {
		// Returns the live set, so callers see later checks and clearing it affects the adapter.
		return mCheckFlag;
	}
	
	public void clearCheckState() {
		if (mCheckFlag != null)
			mCheckFlag.clear();
	}	
	
	public Cursor getFolderCursor() {
		return mFolderCursor;
	}

	public Cursor getNoteCursor() {
		return mNoteCursor;
	}

	/**
	 * Each cursor is replaced only when the reference differs, and its count is read only then;
	 * old cursors are not closed here, and passing the same cursor again does not refresh its
	 * count or notify.
	 */
	public void setCursor(Cursor mNewFolderCursor, Cursor mNewNoteCursor) {
		boolean		set = false;
		if (mFolderCursor != mNewFolderCursor) {
			set = true;
			mFolderCursor = mNewFolderCursor;
			if (mFolderCursor == null) {
				nFolderCount = 0;
			}
			else {
				nFolderCount = mFolderCursor.getCount();
			}
		}

		if (mNoteCursor != mNewNoteCursor) {
			set = true;
			mNoteCursor = mNewNoteCursor;
			if (mNoteCursor == null) {
				nNoteCount = 0;
			}
			else {
				nNoteCount = mNoteCursor.getCount();
			}
		}
		
		if (set)
			notifyDataSetChanged();
	}
}
