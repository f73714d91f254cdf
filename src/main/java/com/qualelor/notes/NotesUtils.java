/*
 * Static helpers shared across the app: formatting note times, turning an alert time into a
 * countdown label, deleting or moving folders and notes through the content resolver, scheduling
 * or cancelling note alarms, refreshing both widget providers and asking the launcher for
 * shortcuts. deleteProcess and moveProcess build "IN (...)" selections from id lists and call
 * setAlarmService with time 0 for each affected note, which cancels its alarm before the rows
 * change. Alarms use the note id as the PendingIntent request code, so setting and cancelling one
 * note's alarm refer to the same pending intent.
 */
package com.qualelor.notes;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import com.qualelor.notes.provider.NotesData;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 提供常用函数
 * 1、返回各种格式的时间
 *
 */


public class NotesUtils {

	public static final String	TAG                 =   "NotesUtils";
	/**
	 * Seconds in one week, 604800; multiplied by 1000 where it is compared with millisecond
	 * differences.
	 */
	private static final long	SECONDS_PER_WEEK	=	7 * 24 * 60 * 60;
	/**
	 * 获取具体时间，如12月5日 下午4:08
	 * 
	 * @param  context
	 * @param  nTime
	 * @return
	 */
	public static String getTimeByMDHM(Context context, long nTime) {
		// The pattern comes from resources, so its layout follows the app's localized strings.
		Calendar mCalendar	=	Calendar.getInstance();
		String	formatString	=	context.getResources().getString(R.string.format_datetime_mdhm);
		mCalendar.setTimeInMillis(nTime);
		return DateFormat.format(formatString, mCalendar).toString();
	}	
	
	/**
	 * 获取相对时间，规则如下：
	 * 1、当天时间只显示“下午/上午xx:xx”
	 * 2、一周内显示“星期x”
	 * 3、一周之前显示具体日期
	 * @param  context
	 * @param  nTime
	 * @param  nCurrMonth
	 * @param  nCurrDay
	 * @return
	 */
	public static String getRelativeTime(Context context, long nTime, int nCurrMonth, int nCurrDay) {
		Calendar mCalendar	=	Calendar.getInstance();
		mCalendar.setTimeInMillis(nTime);
		// Adding 1 makes the month 1-based, like the nCurrMonth the adapter passes in.
		int mon	=	mCalendar.get(Calendar.MONTH) + 1;
		int day	=	mCalendar.get(Calendar.DAY_OF_MONTH);
		String	formatString	=	"";
		
		// Today is matched by the month and day the caller captured, in the current year.
		if (mon == nCurrMonth && day == nCurrDay
				&& mCalendar.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR))		// 当天时间只显示时间
			formatString	=	context.getResources().getString(R.string.format_time_hm);
		else {
			// For example a time three days ago gives about 259200000 ms, below 604800000, so the
			// weekday format is chosen.
			long lInterval	=	System.currentTimeMillis() - nTime;
			// Math.abs lets times up to a week in the future also show the weekday.
			if (Math.abs(lInterval) < SECONDS_PER_WEEK * 1000)	// 一周之内显示星期几
				formatString	=	context.getResources().getString(R.string.format_week);
			else										// 一周之前则显示具体日期
				formatString	=	context.getResources().getString(R.string.format_date_md);
		}
		// Formats nTime directly; the Calendar above served only to pull out month, day and year.
		return DateFormat.format(formatString, nTime).toString();
	}

    // 获取相对于当前时间的时间单位
    public static String getAlertRelativeTime(Context context, long nTime) {
        // Entries 0, 1 and 2 follow a count of minutes, hours or days; entry 3 is returned for a
        // past time and entry 4 for less than one minute ahead.
        String[]	TimeString	= context.getResources().getStringArray(R.array.noteedit_array_alert_time);
        long t = System.currentTimeMillis();
        // Integer division truncates: 90 seconds ahead gives 1, and 150 minutes ahead later gives
        // 150 / 60 = 2 followed by entry 1.
        int nTimeMinute = (int) ((nTime - t) / (1000 * 60));

        //  即将到期后的三个节点 即刻，多少小时多少分，多少天 时间已到
        if (nTime < t)
            return TimeString[3];
        else if (nTimeMinute == 0)
            return TimeString[4];
        else if (nTimeMinute < 60)
            return nTimeMinute + TimeString[0];
        else if (nTimeMinute < 60 * 24)
            return nTimeMinute / 60 + TimeString[1];
        else
            return nTimeMinute / (60 * 24) + TimeString[2];
    }
	
    /**
     * 删除文件夹或Note的具体实现
     * 
     * @param  context
     * @param  arrayFolderId
     * @param  arrayNoteId
     */
	public static void deleteProcess(Context context, ArrayList<Integer> arrayFolderId, ArrayList<Integer> arrayNoteId ) {
		ContentResolver contentResolver= context.getContentResolver();
		StringBuilder 	whereClause	=	new StringBuilder();
		StringBuilder	whereString =	new StringBuilder();
		
		int i = 0;
		// whereString holds the shared suffix, such as " IN (4,7)", reused first for notes by
		// folder and then for folders by id.
		if (arrayFolderId.size() > 0) {
			// 删除文件夹时需删除文件夹下的所有便签
			whereString.setLength(0);
			whereString.append(" IN (");
			for (i = 0; i < arrayFolderId.size(); i++) {
				whereString.append(String.valueOf(arrayFolderId.get(i)) + ",");
			}
			// Drops the trailing comma left by the loop: ids 4 and 7 give " IN (4,7,", trimmed to
			// " IN (4,7" before the closing parenthesis.
			whereString.setLength(whereString.length() - 1);
			whereString.append(")");
			
			whereClause.setLength(0);
			whereClause.append("folderId");
			whereClause.append(whereString.toString());
			// Notes inside the folders are deleted before the folders themselves, and their alarms
			// are cancelled first.
			Cursor cursor = contentResolver.query(NotesData.Notes.CONTENT_URI_NOTES,
					new String[] { BaseColumns._ID }, whereClause.toString(), null, null);
			// Each note found is passed with alert time 0, which cancels its alarm.
			while (cursor.moveToNext())
				setAlarmService(context, 0, cursor.getInt(0), "");
			cursor.close();
			contentResolver.delete(NotesData.Notes.CONTENT_URI_NOTES, whereClause.toString(), null);

			whereClause.setLength(0);
			whereClause.append(BaseColumns._ID);
			whereClause.append(whereString.toString());
			// The folder rows go last, after their notes and alarms are gone.
			contentResolver.delete(NotesData.Folders.CONTENT_URI_FOLDERS, whereClause.toString(), null);			
		}
		
		if (arrayNoteId.size() > 0) {
			whereClause.setLength(0);
			whereClause.append(BaseColumns._ID + " IN (");
			for (i = 0; i < arrayNoteId.size(); i++) {
				whereClause.append(String.valueOf(arrayNoteId.get(i)) + ",");
				// Cancels each note's alarm while its id is appended, before the single delete
				// below.
				setAlarmService(context, 0, arrayNoteId.get(i), "");
			}
			// Removes the trailing comma before closing the list.
			whereClause.setLength(whereClause.length() - 1);
			whereClause.append(")");
			contentResolver.delete(NotesData.Notes.CONTENT_URI_NOTES, whereClause.toString(), null);			
		}
		
	}
	/**
	 *  移动Note的具体实现
	 * 
	 * @param  context
	 * @param  nFolderId		目标文件夹
	 * @param  arrayNoteId	源Note
	 */
	public static void moveProcess(Context context, int nFolderId, ArrayList<Integer> arrayNoteId ) {
		ContentResolver contentResolver= context.getContentResolver();
		StringBuilder 	whereClause	=	new StringBuilder();
		ContentValues	values	=	new ContentValues();

		// An empty list does nothing, which also keeps an empty "IN ()" selection from being
		// built.
		if (arrayNoteId.size() > 0) {
			whereClause.setLength(0);
			whereClause.append(BaseColumns._ID + " IN (");
			for (int i = 0; i < arrayNoteId.size(); i++) {
				whereClause.append(String.valueOf(arrayNoteId.get(i)) + ",");
				// 移动到上级文件夹，删除便签的闹钟
				setAlarmService(context, 0, arrayNoteId.get(i), "");
			}
			whereClause.setLength(whereClause.length() - 1);
			whereClause.append(")");
        
			// Only folderId changes, and every listed note moves to nFolderId in one update call.
			values.put("folderId", nFolderId);
			contentResolver.update(NotesData.Notes.CONTENT_URI_NOTES, values, whereClause.toString(), null);
		}
	}
	
	/**
	 * 设置闹钟服务
	 * @param  context
	 * @param  nAlertTime
	 * @param  nNoteId
	 * @param  strNoteTitle
	 */
	public static void setAlarmService(Context context, long nAlertTime, int nNoteId, String strNoteTitle) {
		// Runs to cancel (time zero or less) or to schedule a future time; a positive time already
		// past neither sets nor cancels anything.
		if (nAlertTime <= 0 || nAlertTime > System.currentTimeMillis()) {
			AlarmManager mAlarmManager	=	(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			if (mAlarmManager != null) {
				// The intent is built the same way for both branches, so cancel matches the
				// pending intent made by set; extras do not take part in that match.
				Intent	mIntent	=	new Intent(context, NoteAlertUI.class);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
								 | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				
	            Bundle b = new Bundle();
	            b.putInt("noteId", nNoteId);
	            String titleString	=	strNoteTitle;
	            // Titles over 60 characters keep their first 60 plus "...": a 75-character title
	            // becomes 63 characters.
	            if (strNoteTitle.length() > 60)
	            	titleString	=	strNoteTitle.substring(0, 60) + "...";
	            b.putString("noteTitle", titleString);
				 
				mIntent.putExtras(b);
				Log.d(TAG, "setAlarmService" + nNoteId);
				// The note id as request code gives each note its own pending intent, and
				// FLAG_UPDATE_CURRENT replaces the extras of an existing one.
				PendingIntent	mPendingIntent	=	PendingIntent.getActivity(context, nNoteId, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				if (nAlertTime > 0) {
					mAlarmManager.set(AlarmManager.RTC_WAKEUP, nAlertTime, mPendingIntent);
				}
				else {
					mAlarmManager.cancel(mPendingIntent);
				}			
			}	
		}
	}

	/**
	 * Has both widget providers show their linked notes again.
	 */
	public static void updateWidgets(Context context) {
		// Each provider's onUpdate is called directly with the widget ids registered for that
		// class, using a new provider object.
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		new NotesWidget().onUpdate(context, appWidgetManager,
				appWidgetManager.getAppWidgetIds(new ComponentName(context, NotesWidget.class)));
		new NotesWidget4().onUpdate(context, appWidgetManager,
				appWidgetManager.getAppWidgetIds(new ComponentName(context, NotesWidget4.class)));
	}

	/**
	 * Asks the launcher for a home-screen shortcut that opens NotesList on a note (type 1) or a
	 * folder (type 2).
	 */
	public static void addShortcut(Context context, int nType, int nId, String strName, int nIconResId) {
		Intent shortcutIntent = new Intent(context, NotesList.class);
		shortcutIntent.setAction(Intent.ACTION_VIEW);
		// NotesList reads these two extras to open the note or folder given by nType and nId.
		shortcutIntent.putExtra("DESKTOP_TO_APP_FLAG_TYPE", nType);
		shortcutIntent.putExtra("DESKTOP_TO_APP_FLAG_ID", nId);

		// The launcher install-shortcut broadcast; the toast below is shown whether or not a
		// launcher handles it.
		Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, strName);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, nIconResId));
		context.sendBroadcast(intent);
		Toast.makeText(context, R.string.toast_shortcut, Toast.LENGTH_SHORT).show();
	}
}
