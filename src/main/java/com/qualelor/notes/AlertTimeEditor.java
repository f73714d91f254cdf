/*
 * Lets the user pick a date and a 24-hour time for an alert, then returns that moment in
 * milliseconds to the calling screen. The start value comes from the "alerttime" extra. When that
 * extra is missing or not positive, the current time is used instead. The value is held in one
 * Calendar that both pickers update. The date dialog writes the day into that Calendar at once and
 * relabels the date button. The time picker is read only when the set button is pressed, and the
 * result goes back as "new_alerttime" with RESULT_OK. Cancel returns RESULT_CANCELED with no data.
 */
package com.qualelor.notes;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

public class AlertTimeEditor extends Activity implements View.OnClickListener {
	
	private TimePicker mTimePicker = null;
	private Button btnSetDate = null;
	private Button btnSetTime = null;
	private Button btnCancel = null;
	/**
	 * Format pattern from resources, passed to DateFormat.format to label the date button.
	 */
	private String strFullDate = null;
	
	private int myYear = 0;
	/**
	 * Kept 1-based (January is 1), unlike Calendar.MONTH. It is turned back into 0-based by
	 * subtracting 1 before it reaches the Calendar or DatePickerDialog.
	 */
	private int myMonth = 0;
	private int myDay = 0;
	private int myHour = 0;
	private int myMinute = 0;
	/**
	 * Incoming alert time in epoch milliseconds, or 0 when the caller sent none.
	 */
	private long nAlertTime = 0;
	/**
	 * Single holder of the chosen moment. Both the start value and the picker edits go through it,
	 * and its millis are what the screen returns.
	 */
	private Calendar mCalendar = null;
	private Intent mResultIntent = null;
	private DatePickerDialog mDateDialog = null;

	
	
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    // requestWindowFeature must come before setContentView, or the platform throws. The left
	    // icon drawable can only be set after the content is in place.
	    requestWindowFeature(Window.FEATURE_LEFT_ICON);
	    setContentView(R.layout.alert_time_setting);
	    setTitle(R.string.title_set_alert_time);
	    getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                android.R.drawable.ic_dialog_info);
	    
        btnSetDate = (Button)findViewById(R.id.btn_SetDate);
        btnSetDate.setOnClickListener(this);
	    btnSetTime = (Button)findViewById(R.id.btn_SetAlertTime);
	    btnSetTime.setOnClickListener(this);
	    btnCancel = (Button)findViewById(R.id.btn_CancelTime);
	    btnCancel.setOnClickListener(this);
	    
	    mTimePicker = (TimePicker) findViewById(R.id.timePicker);
	    mTimePicker.setIs24HourView(true);
	    
	    strFullDate = getResources().getString(R.string.format_datetime_full);

	    nAlertTime = getIntent().getLongExtra("alerttime",0);
		mCalendar = Calendar.getInstance();
	    // Zero or negative leaves the Calendar at the current time.
	    if (nAlertTime > 0)
		{
		    mCalendar.setTimeInMillis(nAlertTime);
		}
	    // Only seconds are zeroed. For example, 09:30:47.250 becomes 09:30:00.250, because
	    // milliseconds are left untouched.
	    mCalendar.set(Calendar.SECOND, 0);
	    myYear = mCalendar.get(Calendar.YEAR);
	    // Calendar.MONTH is 0-based, so March (2) is stored here as 3.
	    myMonth = mCalendar.get(Calendar.MONTH) + 1;
	    myDay = mCalendar.get(Calendar.DAY_OF_MONTH);
	    myHour = mCalendar.get(Calendar.HOUR_OF_DAY);
	    myMinute = mCalendar.get(Calendar.MINUTE); 
		
	    mTimePicker.setCurrentHour(myHour);
	    mTimePicker.setCurrentMinute(myMinute);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

        // The label is rebuilt on each resume, so the button matches mCalendar when the screen is
        // shown or returned to.
        btnSetDate.setText(DateFormat.format(strFullDate, mCalendar).toString()); 
	}

	@Override
	protected void onDestroy()
	{
		// An open date dialog goes with the screen, so its window does not leak.
		if (mDateDialog != null)
		{
			mDateDialog.dismiss();
		}
		super.onDestroy();
	}
    
	
    @Override
        public void onClick(View v) {
        switch(v.getId()){
        case R.id.btn_SetDate:
        	showSetDateDialog();
        	break;
        case R.id.btn_SetAlertTime:
             // clearFocus makes the picker commit any value typed into its fields before the hour
             // and minute are read.
             mTimePicker.clearFocus();
             myHour = mTimePicker.getCurrentHour();
             myMinute = mTimePicker.getCurrentMinute();
             
             // Only hour and minute change here. The date already in mCalendar, from the start
             // value or the date dialog, is kept.
             mCalendar.set(Calendar.HOUR_OF_DAY,myHour);
             mCalendar.set(Calendar.MINUTE, myMinute);
             
         	 // The same Intent object is reused if the button is pressed again before the screen
         	 // closes.
         	 if(mResultIntent == null)
             {
             	mResultIntent = new Intent();
             }
             mResultIntent.putExtra("new_alerttime",mCalendar.getTimeInMillis());
             setResult(RESULT_OK, mResultIntent);
             finish();
             break;
        case R.id.btn_CancelTime:
             setResult(RESULT_CANCELED);
             finish();
             break;
        default:
            break;
        }
    }
    
    private void showSetDateDialog()
    {
        // An earlier dialog is dismissed first, so only one is open and mDateDialog always refers
        // to the visible one.
        if (mDateDialog != null)
        {
        	mDateDialog.dismiss();
        }
    	
        // DatePickerDialog expects a 0-based month, hence myMonth-1.
        mDateDialog = new DatePickerDialog(this,mDateSetListener,myYear, myMonth-1, myDay);
        mDateDialog.show();        
        	
    }
    
    private DatePickerDialog.OnDateSetListener mDateSetListener = 
         new DatePickerDialog.OnDateSetListener()
         {
             public void onDateSet(DatePicker dp, int year,
                   int monthOfYear, int dayOfMonth)
             {
                myYear=year;
                // myMonth is kept 1-based
                myMonth=monthOfYear + 1;
                myDay=dayOfMonth;
                // Only year, month and day change here; hour and minute stay as they were. The
                // time picker is still read later, when the alert is set.
                mCalendar.set(myYear, myMonth - 1, myDay);
                btnSetDate.setText(DateFormat.format(strFullDate, mCalendar).toString());
             }
	         
         };
     
}
