/*
 * Sounds and/or vibrates an alarm for as long as it runs, and stops itself when a phone call
 * begins that differs from the call state seen at start. onCreate reads the ringer mode once, gets
 * the telephony handles, registers call listeners for two SIM slots and takes a process-wide wake
 * lock; onDestroy undoes these. Each start with the ALARM action records the precise call state
 * and calls play(). play() chooses a quiet in-call sound, the default alarm ringtone or a bundled
 * fallback, and then loops a vibration if the ringer is in vibrate mode. A start with no intent or
 * with another action stops the service at once.
 */
package com.qualelor.notes;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.ITelephony;

import java.io.IOException;

public class NoteAlertService extends Service {
	
	public static final String TAG = "NoteAlertService";
	public static final String ALARM = "com.qualelor.notes.alarm";
	
	/**
	 * Player volume for both channels during a call, as a fraction from 0 to 1 of the alarm stream
	 * level.
	 */
	private static final float IN_CALL_VOLUME = 0.125f;
	
	private MediaPlayer mMediaPlayer;
	private TelephonyManager mTelephonyManager;
	/**
	 * Precise call state captured at each start. The registered listeners treat any other non-idle
	 * state as a new call, and they reset this field to idle once the phone goes idle.
	 */
	private int mInitialCallState;
	private int mInitialCallState1;
	private int mInitialCallState2;
	private ITelephony mTelephonyService;
    private Vibrator mVibrator;
	
	private static final int GEMINI_SIM_1 = 0;
	private static final int GEMINI_SIM_2 = 1;
	
	private Uri alert = null;
	
	/**
	 * Both flags are set from the ringer mode in onCreate. silent skips all sound, and vibrate
	 * turns on a looping vibration.
	 */
	private boolean silent = false;
	private boolean vibrate = false;
	/**
	 * True from the end of play() until stop(); stop() cleans up only while this is set.
	 */
	private boolean mPlaying = false;

    /**
     * 500 ms off, then 500 ms on, repeated from index 0 by play().
     */
    private static final long[] sVibratePattern = new long[] { 500, 500 };
    /**
     * Static, so one wake lock exists per process; acquireCpuWakeLock does nothing while one is
     * held.
     */
    private static PowerManager.WakeLock sCpuWakeLock;

    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after it is killed. The intent can
        // then arrive as null, which this method treats as a reason to stop.
        int retval = START_STICKY;
        if (intent == null) {
            stopSelf();
            retval = START_NOT_STICKY;
        } else if (!ALARM.equals(intent.getAction())) {
            // stop self if un-known action is received
            stopSelf();
            retval = START_NOT_STICKY;
        } else {
        	 try {
                 // On a RemoteException the previous value is kept. On a first start that value is
                 // 0, the value of CALL_STATE_IDLE.
                 mInitialCallState = mTelephonyService.getPreciseCallState();
             } catch (RemoteException e) {
                 Log.d(TAG, "catch exception when call getPreciseCallState");
             }
            play();
            mInitialCallState1 = mTelephonyManager.getCallStateGemini(0);
 	        mInitialCallState2 = mTelephonyManager.getCallStateGemini(1);
            retval = START_STICKY;
        }
        return retval;
    }

	public void onCreate() {
	    // The ringer mode is read only here, so changing it while the alarm runs does not change
	    // sound or vibration.
	    silent = ((AudioManager)getSystemService(Context.AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_SILENT;
	    vibrate = ((AudioManager)getSystemService(Context.AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
	    mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	    mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	    mTelephonyService = ITelephony.Stub.asInterface(ServiceManager.getService(Context.TELEPHONY_SERVICE));
        	    
	    // One listener per SIM slot, each registered for service and call-state changes. Both are
	    // removed with LISTEN_NONE in onDestroy.
	    mTelephonyManager.listenGemini(mPhoneStateListener1,
	            PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_CALL_STATE, GEMINI_SIM_1);
	    mTelephonyManager.listenGemini(mPhoneStateListener2,
	            PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_CALL_STATE, GEMINI_SIM_2);

	    // Keeps the CPU awake, and wakes the device, for the life of the service.
	    acquireCpuWakeLock(this);

	}

	public void onDestroy() {
	    // Sound and vibration are stopped first, then the listeners and the wake lock are
	    // released.
	    stop();
	    mTelephonyManager.listenGemini(mPhoneStateListener1, PhoneStateListener.LISTEN_NONE, GEMINI_SIM_1);
	    mTelephonyManager.listenGemini(mPhoneStateListener2, PhoneStateListener.LISTEN_NONE, GEMINI_SIM_2);
	    releaseCpuLock();
    }
	
    // Play the alarm alert.
    private void play() {
        // stop() checks to see if we are already playing.
        stop();

        if (!silent) {
        	
        	// The default alarm ringtone is looked up again on every play.
        	alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

            mMediaPlayer = new MediaPlayer();
            // On a playback error the player stops and releases itself and clears the field, so
            // stop() skips it later.
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.d(TAG, "Error occurred while playing audio.");
                    mp.stop();
                    mp.release();
                    mMediaPlayer = null;
                    return true;
                }
            });

            try {
                Log.d(TAG,"play: mInitialCallState = " + mInitialCallState);
                // Check if we are in a call. If we are, use the in-call alarm
                // resource at a low volume.
                if (mInitialCallState != TelephonyManager.CALL_STATE_IDLE) {
                    Log.d(TAG, "Using the in-call alarm");
                    // Volume is set before the data source. At 0.125 the in-call sound plays at
                    // one eighth of the alarm stream level.
                    mMediaPlayer.setVolume(IN_CALL_VOLUME, IN_CALL_VOLUME);
                    setDataSourceFromResource(getResources(), mMediaPlayer, R.raw.in_call_alarm);
                } else {
                	Log.d(TAG, "playing alert!");
                    mMediaPlayer.setDataSource(this, alert);
                }
                // If the alarm stream volume is zero, startAlarm does nothing. That is not an
                // exception, so no fallback sound is tried.
                startAlarm(mMediaPlayer);
                
            } catch (Exception ex) {
                // Any failure while setting the source or preparing, for either the in-call sound
                // or the ringtone, leads to one attempt with the bundled fallback.
                Log.d(TAG, "Using the fallback ringtone");
                try {
                    // Must reset the media player to clear the error state.
                    mMediaPlayer.reset();
                    setDataSourceFromResource(getResources(), mMediaPlayer, R.raw.fallbackring);
                    startAlarm(mMediaPlayer);
                } catch (Exception ex2) {
                    // At this point we just don't play anything.
                    Log.d(TAG, "Failed to play fallback ringtone", ex2);
                }
            }
        }
        
        if(vibrate)
        {
        	// Repeat index 0 loops the pattern until cancel(). In any other mode, vibration left
        	// from an earlier play is cancelled.
        	mVibrator.vibrate(sVibratePattern, 0);
        }else {
        	mVibrator.cancel();
        }

        // Record the play state since stop() only performs cleanup if we are
        // in the play state.
        mPlaying = true;
    }

    // Stop the playing of the alert sound.
    public void stop() {
        Log.d(TAG, "stop()");
        if (mPlaying) {
            mPlaying = false;

            // Null when the ringer is silent or after the error listener has already released the
            // player.
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            mVibrator.cancel();
        }
    }

    private void setDataSourceFromResource(Resources resources,
    MediaPlayer player, int res) throws java.io.IOException {
        AssetFileDescriptor afd = resources.openRawResourceFd(res);
        if (afd != null) {
            // The player takes the resource's offset and length within the package file before the
            // descriptor is closed.
            player.setDataSource(afd.getFileDescriptor(),
            afd.getStartOffset(), afd.getLength());
            afd.close();
        }
    }

    /**
    * Starts the alarm on the alarm stream, unless that stream's
    * volume is zero.
    */
    private void startAlarm(MediaPlayer player)
    throws java.io.IOException, IllegalArgumentException,
    IllegalStateException {
        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // Example: with the alarm stream at volume 0 the player is never prepared and stays
        // silent, yet play() still marks playing so stop() releases it.
        if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
            player.setAudioStreamType(AudioManager.STREAM_ALARM);
            player.prepare();
            player.start();
       }
    }

    /**
    * Stops the alert when a call state other than the initial one begins.
	 */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String ignored) {
        	 try {
                 // The callback's state argument is replaced by the precise call state. A failed
                 // query counts as idle.
                 state = mTelephonyService.getPreciseCallState();
             } catch (RemoteException e) {
                 Log.d(TAG, "catch exception when call mTelephonyService.getPreciseCallState");
                 state = TelephonyManager.CALL_STATE_IDLE;
             }
    	    // Going idle resets the baseline. A call that was active at start and has since ended
    	    // no longer holds off the stop, so any later call ends the alert.
    	    if (state == TelephonyManager.CALL_STATE_IDLE)
    	    {
    		    mInitialCallState = TelephonyManager.CALL_STATE_IDLE;
    	    }
         	Log.d(TAG,"*********** mPhoneStateListener *********** : state = " + state);
            // Example: if the alert started during an active call, that same state keeps it
            // sounding. A different non-idle state, or any non-idle state after an idle one, stops
            // the service.
            if (state != TelephonyManager.CALL_STATE_IDLE && state != mInitialCallState) {
            	Log.d(TAG,"*********** mPhoneStateListener ***********");
            	stopSelf();
            }
        }
    };
    
    private PhoneStateListener mPhoneStateListener1 = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String ignored) {
       	 try {
                 // Same check as the other listeners, for the one registered on GEMINI_SIM_1.
                 state = mTelephonyService.getPreciseCallState();
             } catch (RemoteException e) {
                 Log.d(TAG, "catch exception when call mTelephonyService.getPreciseCallState");
                 state = TelephonyManager.CALL_STATE_IDLE;
             }
    	    if (state == TelephonyManager.CALL_STATE_IDLE)
    	    {
    		    mInitialCallState = TelephonyManager.CALL_STATE_IDLE;
    	    }
         	Log.d(TAG,"*********** mPhoneStateListener1 *********** : state = " + state);
            if (state != TelephonyManager.CALL_STATE_IDLE && state != mInitialCallState) {
            	Log.d(TAG,"*********** mPhoneStateListener1 ***********");
            	stopSelf();
            }
        }
    };
    
    private PhoneStateListener mPhoneStateListener2 = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String ignored) {
        	 try {
                 // Same check again, for the listener registered on GEMINI_SIM_2.
                 state = mTelephonyService.getPreciseCallState();
             } catch (RemoteException e) {
                 Log.d(TAG, "catch exception when call mTelephonyService.getPreciseCallState");
                 state = TelephonyManager.CALL_STATE_IDLE;
             }
    	    if (state == TelephonyManager.CALL_STATE_IDLE)
    	    {
    		    mInitialCallState = TelephonyManager.CALL_STATE_IDLE;
    	    }
         	Log.d(TAG,"*********** mPhoneStateListener2 *********** : state = " + state);
            if (state != TelephonyManager.CALL_STATE_IDLE && state != mInitialCallState) {
            	Log.d(TAG,"*********** mPhoneStateListener2 ***********");
            	stopSelf();
            }
        }
    };

    static void acquireCpuWakeLock(Context context) {
        if (sCpuWakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial lock keeps the CPU running. ACQUIRE_CAUSES_WAKEUP turns the screen on when
            // the lock is acquired, and ON_AFTER_RELEASE keeps it on briefly after release.
            sCpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP |
                    PowerManager.ON_AFTER_RELEASE, TAG);
            sCpuWakeLock.acquire();
        }
    }

    static void releaseCpuLock() {
        if (sCpuWakeLock != null) {
            sCpuWakeLock.release();
            // Cleared so that a later onCreate can acquire a fresh lock.
            sCpuWakeLock = null;
        }
    }

	public IBinder onBind(Intent intent) {
		// The service is only started, never bound, so no binder is returned.
		return null;
	}

}
