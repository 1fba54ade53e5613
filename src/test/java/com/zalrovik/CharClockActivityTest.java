/*
 * Drives CharClockActivity under Robolectric the way Unity would, calling its public methods and
 * checking what it sends back, read from the static UnityPlayer.messages list, along with dialogs,
 * services, alarms, notifications, camera and audio. Most calls post their dialogs or results to
 * the main looper, so each test idles it before looking. Network checks run on other threads and
 * are awaited with awaitSent. IapPlugin.setPaid switches purchases between paid and unpaid.
 */
package com.zalrovik;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Process;
import android.widget.DatePicker;

import cdkey.CdKeyServer;

import com.skplanet.dodo.IapPlugin;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CharClockActivityTest {
	private CharClockActivity activity;

	@Before
	public void launch() {
		// messages is static and outlives each test; emptying it lets assertSent compare the exact
		// list for this test alone.
		UnityPlayer.messages.clear();
		activity = Robolectric.setupActivity(CharClockActivity.class);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Compares the whole list in order, so calling it with no arguments asserts that nothing was
	 * sent.
	 */
	private static void assertSent(String... messages) {
		assertEquals(Arrays.asList(messages), UnityPlayer.messages);
	}

	/** Runs the main looper until Unity has had count messages, 10 s at most. */
	static void awaitSent(int count) throws InterruptedException {
		// 500 rounds of 20 ms make the 10 s; the loop does not fail on timeout and leaves that to
		// the caller's assertSent.
		for (int i = 0; i < 500 && UnityPlayer.messages.size() < count; i++) {
			Thread.sleep(20);
			idle();
		}
	}

	@Test
	public void startStartsTheServiceAndLeavesItsIntent() {
		// Launch starts MyServices and hands it the activity's own intent through the static
		// mainIntent, which the wake alarm test later sees started.
		Intent started = shadowOf(activity).getNextStartedService();
		assertEquals(MyServices.class.getName(), started.getComponent().getClassName());
		assertSame(activity.getIntent(), MyServices.mainIntent);
	}

	@Test
	public void timePickerSendsTheTimeSet() {
		// The picker opens at the time given and in 24-hour mode; what goes to Unity is the time
		// chosen, hour first.
		activity.SetTime(7, 30);
		idle();
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(7, shadowOf(dialog).getHourOfDay());
		assertEquals(30, shadowOf(dialog).getMinute());
		assertTrue(shadowOf(dialog).getIs24HourView());
		dialog.updateTime(6, 45);
		dialog.getButton(BUTTON_POSITIVE).performClick();
		idle();
		assertSent("Data.SetHour(6)", "Data.SetMinutes(45)");
	}

	@Test
	public void datePickerOpensAtTheDateGivenOrTodayAndSendsTheDateSet() {
		activity.SetDate(2027, 3, 9);
		idle();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months go to Unity 1-based: the picker's month 11 is sent as SetMonth(12).
		dialog.updateDate(2027, 11, 24);
		dialog.getButton(BUTTON_POSITIVE).performClick();
		idle();
		assertSent("Data.SetYear(2027)", "Data.SetMonth(12)", "Data.SetDay(24)");

		// getBirthday reopens the picker at the date last passed to SetDate, with month 3 becoming
		// index 2, not at the date just chosen.
		activity.getBirthday();
		idle();
		DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
		assertEquals(Arrays.asList(2027, 2, 9), Arrays.asList(picker.getYear(), picker.getMonth(), picker.getDayOfMonth()));

		// All zeros open the picker at today's date.
		activity.SetDate(0, 0, 0);
		idle();
		picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
		Calendar today = Calendar.getInstance();
		assertEquals(today.get(Calendar.DATE), picker.getDayOfMonth());
		assertEquals(today.get(Calendar.MONTH), picker.getMonth());
	}

	@Test
	public void delayChooserSendsTheIndexChosen() {
		// The chooser always lists these five labels; the index picked is sent once the positive
		// button is pressed.
		activity.SetCalAlarmDelay();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new String[] { "알림없음", "정각", "10분전", "1시간전", "1일전" }, shadowOf(dialog).getItems());
		shadowOf(dialog).clickOnItem(3);
		dialog.getButton(BUTTON_POSITIVE).performClick();
		idle();
		assertSent("Data.SetRadioIdx(3)");

		// CallRadio takes its title from the caller, while the list still has the five entries
		// rather than the one item passed.
		activity.CallRadio("Remind", new String[] { "a" });
		idle();
		assertEquals("Remind", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(5, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
	}

	@Test
	public void alertsCloseAndSendTheButtonPressed() {
		// A one-button alert closes on its button and sends nothing, as the final assertSent
		// shows; only the two-button alert sends the label pressed.
		activity.CallAlert("Note", "Saved");
		idle();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Saved", shadowOf(notice).getMessage());
		notice.getButton(BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(notice.isShowing());

		activity.CallAlert("Note", "Again");
		idle();
		// dissmisDialog closes the alert that is currently open.
		activity.dissmisDialog();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		activity.CallAlert("Hi", "Go?", "Yes", "No");
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_NEGATIVE).performClick();
		idle();
		assertSent("EventListener.alertButtonClickedEvent(No)");
	}

	@Test
	public void batterySendsTheLevel() {
		// The broadcast is sticky, so getBattery finds it already there; its level extra is sent
		// unchanged.
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57));
		activity.getBattery();
		idle();
		assertSent("Script.SetBattery(57)");
	}

	@Test
	public void torchPreviewsInTorchModeAndIsReleased() {
		activity.onFlash();
		// cam is private, so it is read by reflection after each onFlash.
		Camera first = ReflectionHelpers.getField(activity, "cam");
		// A second onFlash releases the first camera before opening another; offFlash and
		// onDestroy each release the current one.
		activity.onFlash();
		assertTrue(shadowOf(first).isReleased());
		Camera camera = ReflectionHelpers.getField(activity, "cam");
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertTrue(shadowOf(camera).isPreviewing());
		activity.offFlash();
		assertTrue(shadowOf(camera).isReleased());
		activity.onFlash();
		camera = ReflectionHelpers.getField(activity, "cam");
		activity.onDestroy();
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void cdKeyIsRefusedByTheServerAndIsMinusOneWithoutIt() throws Exception {
		HttpServer server = CdKeyServer.start();
		try {
			activity.CheckCdKey("ABCD-1234");
			// The check runs off the main thread, so the test waits for the message rather than
			// idling once.
			awaitSent(1);
		} finally {
			server.stop(0);
		}
		activity.CheckCdKey("ABCD-1234");
		awaitSent(2);
		assertSent("Data.SetCdkeyResult(0)", "Data.SetCdkeyResult(-1)");
	}

	@Test
	public void progressCannotBeCancelledAndHides() {
		// Hiding with no progress shown must not throw.
		activity.HideProgress();
		idle();
		activity.ShowProgress("Wait", "Loading");
		idle();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(shadowOf(dialog).isCancelable());
		activity.HideProgress();
		idle();
		assertFalse(dialog.isShowing());
		// Even with no idle between them, hide leaves the dialog closed.
		activity.ShowProgress("Wait", "Again");
		activity.HideProgress();
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void serviceStartsStopsAndQuitKillsTheProcess() {
		// Forgets the start made at launch, so the next check sees the one from BeganService.
		shadowOf(activity).clearStartedServices();
		activity.BeganService();
		assertEquals(MyServices.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		activity.QuitApplication();
		assertEquals(MyServices.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
		// ShadowProcess records the kill rather than ending the test run.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void wakeAlarmStartsTheAppWithinTheMinuteAndNotAfterErase() throws Exception {
		// Creating the service with mainIntent lets it start the activity when the alarm time
		// comes.
		Robolectric.buildService(MyServices.class, MyServices.mainIntent).create();
		// Past second 50 the test waits into the next minute, so the minute registered stays
		// current while the loop below polls for up to 70 × 100 ms = 7 s.
		if (Calendar.getInstance().get(Calendar.SECOND) > 50)
			Thread.sleep(10000); // so that the service looks within the minute registered
		Calendar now = Calendar.getInstance();
		activity.RegisterAlarm(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
		Intent started = null;
		for (int i = 0; i < 70 && started == null; i++) {
			Thread.sleep(100);
			started = shadowOf(activity.getApplication()).getNextStartedActivity();
		}
		activity.EraseAlarm();
		assertSame(activity.getIntent(), started);
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// A time two minutes past is set for the next day, checked by day of year; adding a day to
		// the shifted calendar keeps this right across midnight.
		now.add(Calendar.MINUTE, -2);
		activity.RegisterAlarm(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
		now.add(Calendar.DATE, 1);
		assertEquals(now.get(Calendar.DAY_OF_YEAR), MyServices.m_calendars.get(0).get(Calendar.DAY_OF_YEAR));
		activity.EraseAlarm();
		// After EraseAlarm nothing may start within 5.5 s.
		Thread.sleep(5500);
		assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
	}

	private String fireAndReadNotification(ShadowAlarmManager alarms) {
		// Fires the earliest scheduled alarm and idles so its receiver posts the notification,
		// which is always read under id 1.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		idle();
		Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(1);
		return notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
				+ notification.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	@Test
	public void weeklyAlarmNotifiesWithTheSubjectsInOrderAndRepeatsWithItsOwn() {
		ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
		activity.RegisterWake("wake up", 2027, 1, 4, 7, 0);
		activity.RegisterWake("second", 2027, 1, 4, 8, 0);
		// Each call schedules its own alarm repeating weekly; the third firing again gives the
		// first subject, so a fired alarm stays scheduled with its own subject.
		assertEquals(2, alarms.getScheduledAlarms().size());
		assertEquals(AlarmManager.INTERVAL_DAY * 7, alarms.peekNextScheduledAlarm().getIntervalMs());
		assertEquals("알람 / wake up", fireAndReadNotification(alarms));
		assertEquals("알람 / second", fireAndReadNotification(alarms));
		assertEquals("알람 / wake up", fireAndReadNotification(alarms));
		Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(1);
		// Notification 1 is reused, so only the latest shows; it repeats its sound until handled
		// and plays one of five alarm files.
		assertTrue((notification.flags & Notification.FLAG_INSISTENT) != 0);
		assertTrue(notification.sound.toString().matches("file:///mnt/sdcard/media/audio/alarms/alarm_1_[1-5].wav"));
	}

	@Test
	public void scheduleNotifiesOnceWithTheSubject() {
		ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
		activity.RegisterCalendar("dentist", 2027, 1, 4, 9, 30);
		// Emptying the static subject list, as a new process would, shows the receiver does not
		// need that list to name the subject.
		ReflectionHelpers.<java.util.List<?>>getStaticField(ScheduleReceiver.class, "m_scheduleSubject").clear(); // process restarted
		assertEquals("일정 / dentist", fireAndReadNotification(alarms));
		// A schedule fires once and leaves no alarm behind.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void volumeIsSetAndTheAlarmDialogGivesItBack() {
		AudioManager audio = activity.getSystemService(AudioManager.class);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		activity.SetVolumeMax();
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// showAlarmDialog raises music to the maximum while it is open and, when its button is
		// pressed, restores the level set before it, here 3; it cannot be cancelled.
		activity.SetVolume(3);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		activity.showAlarmDialog("Wake", "OK", "No");
		idle();
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void purchaseUpdatesOnlyWhenPaid() {
		activity.buyNonConsumableItem_First();
		idle();
		// Unpaid, the purchase sends nothing at all.
		assertSent();
		IapPlugin.setPaid(true);
		try {
			activity.buyNonConsumableItem_First();
			idle();
		} finally {
			// Reset in finally, so later tests start unpaid even when this one fails.
			IapPlugin.setPaid(false);
		}
		// Only checks that this message is among those sent.
		assertTrue(UnityPlayer.messages.contains("Data.SetUpdatePurchase(ahhhhhhh)"));
	}

	@Test
	public void purchaseCheckAnswersWhetherAnItemIsValid() {
		activity.askNonConsumableItem_First();
		idle();
		IapPlugin.setPaid(true);
		try {
			activity.askNonConsumableItem_First();
			idle();
		} finally {
			IapPlugin.setPaid(false);
		}
		// Unpaid, the check answers false; paid, it answers true.
		assertSent("Data.CommandResult(false)", "Data.CommandResult(true)");
	}
}
