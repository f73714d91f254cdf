/*
 * App widget provider that shows one note's content on the home screen, matching notes to widgets
 * through the notes' widgetId column. onUpdate looks up notes carrying each widget id, newest
 * modified first, and shows the first one's content with a click that opens NotesList with type 3,
 * the widget id and expand flag 0; with no match it shows a placeholder and opens NotesList with
 * no extras. onDeleted resets the widgetId of the newest linked note to -1 for each removed
 * widget. NotesUtils.updateWidgets also calls onUpdate directly.
 */
package com.qualelor.notes;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.qualelor.notes.provider.NotesData;

/**
 * 实现 Widget 功能，单一便签显示
 */
public class NotesWidget extends AppWidgetProvider {
	
    private static final String 	TAG                 =   "NotesWidget";
	/**
	 * Only _id and content are read by name below; the other columns are fetched but unused here.
	 */
	private static final String[] PROJECTION = new String[] {
			"_id", 
			"content", 
			"modifyTime", 
			"alertTime", 
			"bgColorId",
			"widgetId"
	};
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		Log.d(TAG, "onDeleted");

		for (int i = 0; i < appWidgetIds.length; i++) {
			int nWidgetId	=	appWidgetIds[i];
			Log.d(TAG, "delete appid=" + nWidgetId);

			// 查询与widget关联的notes
			ContentResolver	contentResolver	=	context.getContentResolver();
			StringBuilder	whereClause	=	new StringBuilder();
			whereClause.setLength(0);
			// The widget id is written straight into the selection, and the same clause is reused
			// in the update below.
			whereClause.append("widgetId=" + nWidgetId);

			Cursor cursor = contentResolver
					.query(NotesData.Notes.CONTENT_URI_NOTES,
							PROJECTION, whereClause.toString(), null,
							"modifyTime DESC");
			
			// 有与widget关联的notes，更新note的widgetId为默认值
			if (cursor != null && cursor.getCount() > 0) {
				// Only the newest linked note's id is taken, so the update below touches that
				// single row.
				cursor.moveToFirst();
				int nNotesIDIndex = cursor.getColumnIndex("_id");
				int nNotesID = cursor.getInt(nNotesIDIndex);
				// 构建便签更新数据集
				Uri mNotesUri = ContentUris.withAppendedId(NotesData.Notes.CONTENT_URI_NOTES, nNotesID);
				cursor.close();
				cursor = null;
				
				// 更新Notes表
				cursor = contentResolver.query(NotesData.Notes.CONTENT_URI_NOTES, PROJECTION, null, null,
								"modifyTime DESC");
				
				ContentValues		values		=	new ContentValues();
				// -1 is the value written to mark a note as no longer linked to a widget.
				values.put("widgetId", -1);
				// The update is aimed at that note's URI and still repeats the widgetId selection.
				contentResolver.update(mNotesUri, values, whereClause.toString(), null);
			
			}
			// Closes the empty cursor, or the one that the update section opened.
			if (cursor != null) {
				cursor.close();
			}

		}

		super.onDeleted(context, appWidgetIds);
	}
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		Log.d(TAG, "onUpdate");
		String packageName = context.getPackageName();
		// One RemoteViews is reused for every widget id; each pass sets both the text and the
		// click intent before updateAppWidget, so nothing stale carries over.
		RemoteViews		mViews	=	new	RemoteViews(packageName, R.layout.noteswidget);
		for (int i = 0; i < appWidgetIds.length; i++) {
			int nWidgetId	=	appWidgetIds[i];
			
			ContentResolver	contentResolver	=	context.getContentResolver();
			StringBuilder	whereClause	=	new StringBuilder();
			whereClause.setLength(0);
			whereClause.append("widgetId=" + nWidgetId);
			Cursor cursor = contentResolver
					.query(NotesData.Notes.CONTENT_URI_NOTES,
							PROJECTION, whereClause.toString(), null,
							"modifyTime DESC");
		
			if (cursor != null && cursor.getCount() > 0) {
				Log.d(TAG, "appid update id=" +nWidgetId);
				cursor.moveToFirst();
				
				int nTitleIndex = cursor.getColumnIndex("content");
				String titleNoteString = cursor.getString(nTitleIndex);
				mViews.setTextViewText(R.id.widget_text, titleNoteString);
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				ComponentName cn = new ComponentName(context, NotesList.class);
				intent.setComponent(cn);
		        // Type 3 with the widget id lets NotesList find the note through its widget;
		        // expand 0 marks this provider, while NotesWidget4 sends 1.
		        intent.putExtra("DESKTOP_TO_APP_FLAG_TYPE", 3);
		        intent.putExtra("DESKTOP_TO_APP_FLAG_ID", nWidgetId);
		        intent.putExtra("DESKTOP_TO_APP_FLAG_EXPAND", 0);
		        // Using the widget id as request code keeps each widget's pending intent separate,
		        // and FLAG_UPDATE_CURRENT refreshes its extras.
		        PendingIntent	mPendingIntent	=	PendingIntent.getActivity(context, nWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				
		        mViews.setOnClickPendingIntent(R.id.widget_text, mPendingIntent);
		        appWidgetManager.updateAppWidget(nWidgetId, mViews);
		        if (cursor != null)
		        	cursor.close();
			}
			else {
				Log.d(TAG, "appid update null id=" +nWidgetId);
				
				if (cursor != null) {
					cursor.close();
				}
				String string = context.getResources().getString(R.string.widget_havenot_content);
				mViews.setTextViewText(R.id.widget_text, string);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				ComponentName cn = new ComponentName(context, NotesList.class);
				intent.setComponent(cn);
				// Empty widgets share request code 0 and an intent without extras, so tapping any
				// of them just opens the list.
				PendingIntent	mPendingIntent	=	PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

				mViews.setOnClickPendingIntent(R.id.widget_text, mPendingIntent);
		        appWidgetManager.updateAppWidget(nWidgetId, mViews);
			}
			
		}
	}
}
