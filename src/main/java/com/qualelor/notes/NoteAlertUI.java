/*
 * Shows the alert for a note. It starts NoteAlertService to sound the alarm, checks that the note
 * still exists in the provider, and shows a dialog with the note title. Either button, or a
 * one-minute timeout posted to a Handler, ends the activity. onDestroy then stops the service, so
 * the alarm lasts only as long as this screen. The dismiss button and the timeout call
 * notifyAlertTimeOut(true) on NotesList and NoteEditor; the view button opens NotesList with the
 * note id instead.
 */
package com.qualelor.notes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.qualelor.notes.provider.NotesData;

public class NoteAlertUI extends Activity {
	
	public static final String TAG = "NoteAlertUI";
	
	/**
	 * 60,000 ms.
	 */
	private static final int ALERT_TIMEOUT = 1000*60; //1 MIN
	private static final int MSG_ALERT_TIMEOUT = 101;
    private AlertDialog mDialog = null;
    private int nNoteId = 0;
    private String mNoteTitle = null;
    private Context context = null;
    
    
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        context = this;
        Bundle bundle = getIntent().getExtras();
        // A missing id stays 0, which later skips the dialog.
        nNoteId = bundle.getInt("noteId", 0);
        mNoteTitle = bundle.getString("noteTitle");
        
        Log.d(TAG, "onCreate"+nNoteId);
        
        // The ALARM action is needed here; the service stops itself on a missing or different
        // action.
        context.startService(new Intent(NoteAlertService.ALARM, null,
                context, NoteAlertService.class));
	    
		Uri uri = ContentUris.withAppendedId(NotesData.Notes.CONTENT_URI_NOTES, nNoteId);
		// Only the _id column is fetched, and only the row count is used.
		Cursor c = this.getContentResolver().query(uri, new String[]{"_id"},null,null,null);
		// A null or empty query result means the note no longer exists. finish() does not return
		// early, so the dialog below is skipped for a finishing activity.
		if(c == null||c.getCount()<=0)
		{
			finish();
		}

        if (nNoteId > 0 && !isFinishing())
        {
           // setCancelable(false) keeps the back key from closing the dialog, so only the two
           // buttons or the timeout end it.
           mDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(mNoteTitle)
                    .setCancelable(false)
                    .setPositiveButton(R.string.btn_alert_got,
                        new DialogInterface.OnClickListener(){

                            public void onClick(DialogInterface dialog, int which) {
                            	// The pending timeout is removed first, so the handler cannot run
                            	// after this button has closed the screen.
                            	mHandler.removeMessages(NoteAlertUI.MSG_ALERT_TIMEOUT);
                                NotesList.notifyAlertTimeOut(true);
                                NoteEditor.notifyAlertTimeOut(true);
                                mDialog.dismiss();
                                mDialog = null;
                                NoteAlertUI.this.finish();
                            }}

                      )
                      .setNegativeButton(R.string.btn_alert_look,
                              new DialogInterface.OnClickListener(){

                                  public void onClick(DialogInterface dialog, int which) {
                                	  // The timeout is removed here too, before switching to the
                                	  // list screen.
                                	  mHandler.removeMessages(NoteAlertUI.MSG_ALERT_TIMEOUT);
                                	  
                                	  Intent viewIntent = new Intent(NoteAlertUI.this, NotesList.class);
                                	  viewIntent.setAction(Intent.ACTION_VIEW);
                                	  viewIntent.putExtra("DESKTOP_TO_APP_FLAG_TYPE", 4);
                                	  viewIntent.putExtra("noteId", nNoteId);
                                	  startActivity(viewIntent);
                                	  
                                	  NoteAlertUI.this.finish();
                                	  
                                  }}
                              )
              .show();
            // The countdown starts only once the dialog is shown. If no button is pressed within
            // 60,000 ms, the handler closes the screen.
            mHandler.sendEmptyMessageDelayed(NoteAlertUI.MSG_ALERT_TIMEOUT, ALERT_TIMEOUT);
        }
        
        // The cursor is closed on both paths, whether the activity is finishing or showing the
        // dialog.
        if (c != null)
        {
            c.close();
        }

	}
	
    @Override
    public void onDestroy() {
    	Log.d(TAG, "onDestroy");
    	// Stopping the service here ends sound and vibration on every way out: buttons, timeout,
    	// or the system destroying the activity.
    	context.stopService(new Intent(context, NoteAlertService.class));
    	// Removing the message keeps the handler from acting on an activity that is already gone.
    	mHandler.removeMessages(NoteAlertUI.MSG_ALERT_TIMEOUT);
        if (mDialog != null)
        {
            mDialog.dismiss();
            mDialog = null;
        }
        super.onDestroy();
        
    }
	
    /**
     * Created while the activity is constructed on the main thread, so the timeout runs on the
     * same thread as the dialog callbacks.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == NoteAlertUI.MSG_ALERT_TIMEOUT)
            {
            	NotesList.notifyAlertTimeOut(true);
            	NoteEditor.notifyAlertTimeOut(true);
                if (mDialog != null)
                {
                    mDialog.dismiss();
                    mDialog = null;
                }
                NoteAlertUI.this.finish();
            }
            else
            {
                super.handleMessage(msg);
            }
        }

    }; 


}
