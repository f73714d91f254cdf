/*
 * Drives the reminder path end to end. A note with a reminder is written through the list and
 * editor, the alarm's intent is read from the AlarmManager shadow, and NoteAlertUI is started with
 * that intent. Other tests start NoteAlertService directly and read its private mMediaPlayer by
 * reflection to check which sound plays, at what volume, and what happens to the vibrator and the
 * wake lock. Call states are set through MtkDevice. Each test begins idle, with a set alarm
 * volume, a 1000 ms length for any media and raw file descriptors keyed by offset.
 */
package com.qualelor.notes;

import static com.qualelor.notes.NoteScreens.listView;
import static com.qualelor.notes.NoteScreens.nextEditor;
import static com.qualelor.notes.NoteScreens.tapRow;
import static com.qualelor.notes.NoteScreens.writeNote;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.qualelor.notes.provider.NotesData.Notes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;

/**
 * The alert as the alarm starts it, and its sound and vibration on the MediaTek device stand-in.
 */
@RunWith(MtkDevice.Runner.class)
public class NoteAlertTest {

	// Android's values; stubs/compile declares only CALL_STATE_IDLE, the one the app uses.
	private static final int CALL_STATE_RINGING = 1;
	private static final int CALL_STATE_OFFHOOK = 2;

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The expected player source when nothing fails.
	 */
	private final DataSource ringtone = DataSource.toDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
	private ServiceController<NoteAlertService> service;

	@Before
	public void setUp() {
		MtkDevice.setCallState(TelephonyManager.CALL_STATE_IDLE);
		// Raw resources open as file descriptors; keying them by offset lets two opens of the same
		// resource compare equal, which raw relies on.
		DataSource.setFileDescriptorTransform((fd, offset) -> "resource at " + offset);
		// Every source gets a 1000 ms length and no preparation delay, so any source the service
		// sets can be prepared and started.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
	}

	@After
	public void tearDown() {
		// Destroying the service releases what it holds before the next test.
		if (service != null)
			service.destroy();
	}

	private NoteAlertService startAlarm() {
		// The previous service is destroyed first, so one test can start the alarm twice.
		if (service != null)
			service.destroy();
		// Delivers the ALARM action with start id 1.
		service = Robolectric.buildService(NoteAlertService.class, new Intent(NoteAlertService.ALARM)).create().startCommand(0, 1);
		return service.get();
	}

	private ShadowMediaPlayer player() {
		// Read by reflection, so the player is the one the service actually made.
		return shadowOf((MediaPlayer) ReflectionHelpers.getField(service.get(), "mMediaPlayer"));
	}

	private DataSource raw(int id) {
		AssetFileDescriptor afd = context.getResources().openRawResourceFd(id);
		// Built from the resource's descriptor, offset and length, so it equals a source opened on
		// the same raw resource under the transform set in setUp.
		return DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
	}

	/** Writes a note through the list and gives it a reminder in an hour; returns the alarm's intent. */
	private Intent noteWithReminder(NotesList list) {
		// The note is the only row, so row 0 opens it.
		writeNote(list, "call Bob");
		tapRow(list, 0);
		ActivityController<NoteEditor> editor = nextEditor(list);
		// Under the runner the app reads Robolectric's clock, which the looper moves on.
		NoteScreens.remind(editor.get(), ShadowSystem.currentTimeMillis() + 3600000);
		// Leaving finishes the editor and saves, and that save schedules the alarm read below.
		NoteScreens.leave(editor, null, list);
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The intent saved in the alarm's PendingIntent is the one the alarm will deliver, so
		// tests start NoteAlertUI with it.
		return shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
	}

	private static void idle(Duration duration) {
		// Runs queued main-looper work and advances the clock by the duration; zero only drains
		// what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	@Test
	public void gotClosesTheAlertStopsTheSoundAndHidesThePassedReminder() {
		ActivityController<NotesList> listScreen = Robolectric.buildActivity(NotesList.class).setup();
		NotesList list = listScreen.get();
		Intent alarm = noteWithReminder(list);
		tapRow(list, 0);
		ActivityController<NoteEditor> editor = nextEditor(list);
		idle(Duration.ZERO);
		// Before the reminder passes, the list row shows its alert icon.
		assertEquals(View.VISIBLE, listView(list).getChildAt(0).findViewById(R.id.noteitem_alert).getVisibility());
		// Both screens are paused before 61 minutes pass the hour-ahead reminder, so the resumes
		// below check what each shows once it is behind.
		listScreen.pause();
		editor.pause();
		idle(Duration.ofMinutes(61));

		ActivityController<NoteAlertUI> alert = Robolectric.buildActivity(NoteAlertUI.class, alarm).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("call Bob", shadowOf(dialog).getMessage());
		// The alert starts the sound service with the ALARM action.
		assertEquals(NoteAlertService.ALARM, shadowOf(alert.get()).getNextStartedService().getAction());
		// The positive button closes the alert.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(Duration.ZERO);
		assertTrue(alert.get().isFinishing());
		alert.pause().stop().destroy();
		// Destroying the alert stops the sound service.
		assertEquals(NoteAlertService.class.getName(), shadowOf(alert.get()).getNextStoppedService().getComponent().getClassName());

		listScreen.resume();
		editor.resume();
		idle(Duration.ZERO);
		// The passed reminder is hidden on resume, in the list row and in the editor.
		assertEquals(View.GONE, listView(list).getChildAt(0).findViewById(R.id.noteitem_alert).getVisibility());
		assertEquals(View.GONE, editor.get().findViewById(R.id.noteeditor_alerticon).getVisibility());
	}

	@Test
	public void lookOpensTheNoteTimeoutClosesAndADeletedNoteEndsAtOnce() {
		NotesList list = NoteScreens.launch();
		Intent alarm = noteWithReminder(list);

		NoteAlertUI looked = Robolectric.buildActivity(NoteAlertUI.class, alarm).setup().get();
		// The negative button finishes the alert and starts the list, which opens the note in the
		// editor.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(Duration.ZERO);
		assertTrue(looked.isFinishing());
		NotesList opened = NoteScreens.start(shadowOf(looked).getNextStartedActivity());
		assertEquals("call Bob", ((TextView) nextEditor(opened).get().findViewById(R.id.noteEditor)).getText().toString());

		NoteAlertUI waited = Robolectric.buildActivity(NoteAlertUI.class, alarm).setup().get();
		// Left alone, the alert stays open at 59 seconds and closes by itself at 60.
		idle(Duration.ofSeconds(59));
		assertFalse(waited.isFinishing());
		idle(Duration.ofSeconds(1));
		assertTrue(waited.isFinishing());

		// With every note deleted, a new alert for the same intent is already finishing after
		// setup.
		list.getContentResolver().delete(Notes.CONTENT_URI_NOTES, null, null);
		assertTrue(Robolectric.buildActivity(NoteAlertUI.class, alarm).setup().get().isFinishing());
	}

	@Test
	public void alarmPlaysTheRingtoneWhenIdleAndHoldsTheWakeLockUntilDestroyed() {
		startAlarm();
		assertEquals(ringtone, player().getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
		assertFalse(shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		// The latest wake lock is the service's, and destroying the service must release it.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		service.destroy();
		service = null;
		assertFalse(lock.isHeld());
	}

	@Test
	public void duringACallTheInCallToneIsQuietAndAFailedRingtoneFallsBack() {
		// Off hook, the raw in-call tone plays at volume 0.125 instead of the ringtone.
		MtkDevice.setCallState(CALL_STATE_OFFHOOK);
		startAlarm();
		assertEquals(raw(R.raw.in_call_alarm), player().getDataSource());
		assertEquals(0.125f, player().getLeftVolume(), 0);

		MtkDevice.setCallState(TelephonyManager.CALL_STATE_IDLE);
		// The ringtone source now throws, so the service must fall back to the raw fallback ring
		// and still start playing.
		ShadowMediaPlayer.addException(ringtone, new IOException("no ringtone"));
		startAlarm();
		assertEquals(raw(R.raw.fallbackring), player().getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
	}

	@Test
	public void vibrateModeVibratesThePattern() {
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		startAlarm();
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		// A wait of 500 ms, then 500 ms of vibration; repeat index 0 loops the whole pattern until
		// it is stopped.
		assertArrayEquals(new long[] { 500, 500 }, shadowOf(vibrator).getPattern());
		assertEquals(0, shadowOf(vibrator).getRepeat());
	}

	@Test
	public void aNewCallStopsTheAlarmButNotTheCallOnAtStartAndOtherActionsStopAtOnce() {
		MtkDevice.setCallState(CALL_STATE_OFFHOOK);
		NoteAlertService inCall = startAlarm();
		// Reporting off hook again is no new call and leaves the alarm running; a ringing call
		// stops it.
		MtkDevice.setCallState(CALL_STATE_OFFHOOK);
		assertFalse(shadowOf(inCall).isStoppedBySelf());
		MtkDevice.setCallState(CALL_STATE_RINGING);
		assertTrue(shadowOf(inCall).isStoppedBySelf());

		// A service given an unknown action returns START_NOT_STICKY, stops itself and never
		// creates a player.
		NoteAlertService other = Robolectric.buildService(NoteAlertService.class).create().get();
		assertEquals(Service.START_NOT_STICKY, other.onStartCommand(new Intent("other"), 0, 1));
		assertTrue(shadowOf(other).isStoppedBySelf());
		assertEquals(null, ReflectionHelpers.getField(other, "mMediaPlayer"));
		// Called directly, because this service is not the one tearDown destroys.
		other.onDestroy();
	}
}
