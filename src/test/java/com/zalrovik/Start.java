/*
 * Runs an activity as a console program: main runs the run test through JUnit so Robolectric sets
 * up Android, and run launches the activity, creates the service it started, then takes one
 * command per line of standard input. After each command it waits for the threads that command
 * started, then prints only what is new: dialogs, toasts, notifications and started activities.
 * Dialog commands act on the latest dialog, and any other first word calls the activity method of
 * that name.
 */
package com.zalrovik;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.DatePicker;

import cdkey.CdKeyServer;

import com.nhn.android.appstore.iap.payment.NIAPUnityPluginActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app as Unity and the phone would: launches CharClockActivity (or NIAPUnityPluginActivity
 * when the command line names it) with the CD key stand-in, then reads commands from standard input
 * and prints what each one did. See README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	private Activity activity;
	/**
	 * How many shown dialogs and toasts were already printed, so report prints only later ones.
	 */
	private int dialogsSeen, toastsSeen;
	/**
	 * Notifications already printed, so each object is printed once.
	 */
	private final Set<Notification> notificationsSeen = new HashSet<Notification>();

	public static void main(String[] args) {
		// With no argument the property is empty, which launches CharClockActivity.
		System.setProperty("start.activity", args.length > 0 ? args[0] : "");
		for (Failure failure : new JUnitCore().run(Start.class).getFailures()) {
			System.out.println(failure.getTrace());
		}
		// Exits even if threads the app started are still alive.
		System.exit(0);
	}

	@Test
	public void run() throws Exception {
		HttpServer cdKeyServer = CdKeyServer.start();
		Class<? extends Activity> named = "NIAPUnityPluginActivity".equals(System.getProperty("start.activity"))
				? NIAPUnityPluginActivity.class : CharClockActivity.class;
		activity = Robolectric.setupActivity(named);
		// Robolectric only records the service start, so the service is built here with that
		// intent; it is null when none was started.
		Intent service = shadowOf(activity).getNextStartedService();
		if (service != null) {
			Robolectric.buildService(MyServices.class, service).create();
		}
		System.out.println("started " + activity.getClass().getSimpleName());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			// An empty line gives one empty word, which matches no method and prints a cannot
			// line.
			String[] words = line.trim().split("\\s+");
			// Threads alive before the command, so settle can tell which ones it started.
			Set<Thread> before = Thread.getAllStackTraces().keySet();
			try {
				perform(words);
			} catch (InvocationTargetException e) {
				// The activity method itself threw, and its cause is printed.
				System.out.println("failed: " + e.getCause());
			} catch (Exception e) {
				// Bad input: no dialog open, a dialog of another type, missing words or a word
				// that is not a number.
				System.out.println("cannot: " + e);
			}
			settle(before);
			report();
		}
		cdKeyServer.stop(0);
	}

	private void perform(String[] words) throws Exception {
		// Null when no dialog has been shown, which makes the dialog commands fail with cannot.
		Dialog dialog = ShadowDialog.getLatestDialog();
		switch (words[0]) {
		case "tap":
			// tap item N clicks list item N; tap positive presses the positive button, and any
			// other word presses the negative one.
			if (words[1].equals("item")) {
				shadowOf((AlertDialog) dialog).clickOnItem(Integer.parseInt(words[2]));
			} else {
				((AlertDialog) dialog).getButton(words[1].equals("positive") ? BUTTON_POSITIVE : BUTTON_NEGATIVE)
						.performClick();
			}
			break;
		case "time":
			((TimePickerDialog) dialog).updateTime(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
			((TimePickerDialog) dialog).getButton(BUTTON_POSITIVE).performClick();
			break;
		// Months are typed 1-based: date 2027 12 24 sets the picker to month index 11.
		case "date":
			((DatePickerDialog) dialog).updateDate(Integer.parseInt(words[1]), Integer.parseInt(words[2]) - 1,
					Integer.parseInt(words[3]));
			((DatePickerDialog) dialog).getButton(BUTTON_POSITIVE).performClick();
			break;
		case "battery":
			activity.sendStickyBroadcast(
					new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", Integer.parseInt(words[1])));
			break;
		case "fire":
			ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
			alarms.fireAlarm(alarms.peekNextScheduledAlarm());
			break;
		case "wait":
			// wait N idles the main looper every 50 ms for N seconds, so delayed work and
			// background threads can progress.
			long end = System.currentTimeMillis() + Long.parseLong(words[1]) * 1000;
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			break;
		default:
			call(words);
		}
	}

	/** Calls the activity's public method of that name and number of arguments, as Unity does. */
	private void call(String[] words) throws Exception {
		for (Method method : activity.getClass().getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			// The first public method with that name and argument count wins, inherited ones
			// included; which of two such overloads comes first is not fixed.
			if (method.getName().equals(words[0]) && types.length == words.length - 1) {
				Object[] args = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					// A word typed as two double quotes becomes the empty string, since the split
					// words are never empty.
					String word = words[i + 1].equals("\"\"") ? "" : words[i + 1];
					// int parameters parse the word and String[] ones split it on commas, so A,B
					// gives {A, B}; other parameters get the word as a String.
					args[i] = types[i] == int.class ? Integer.valueOf(word)
							: types[i] == String[].class ? word.split(",") : word;
				}
				method.invoke(activity, args);
				return;
			}
		}
		throw new IllegalArgumentException("no method " + words[0] + " with " + (words.length - 1) + " arguments");
	}

	/** Runs the main looper until the threads this line started have finished, 10 s at most. */
	private void settle(Set<Thread> before) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		boolean busy = true;
		while (busy && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			busy = false;
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				// A new thread counts as busy only while RUNNABLE; waiting or finished threads end
				// the wait.
				busy |= !before.contains(thread) && thread.getState() == Thread.State.RUNNABLE;
			}
		}
		// One more idle delivers what a thread posted just before it finished.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void report() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
			Dialog dialog = dialogs.get(dialogsSeen);
			StringBuilder text = new StringBuilder("dialog " + dialog.getClass().getSimpleName());
			if (dialog instanceof TimePickerDialog) {
				text.append(" ").append(shadowOf((TimePickerDialog) dialog).getHourOfDay()).append(":")
						.append(shadowOf((TimePickerDialog) dialog).getMinute());
			} else if (dialog instanceof DatePickerDialog) {
				DatePicker picker = ((DatePickerDialog) dialog).getDatePicker();
				// The month is printed 1-based, matching the date command.
				text.append(" ").append(picker.getYear()).append("-").append(picker.getMonth() + 1).append("-")
						.append(picker.getDayOfMonth());
			} else if (dialog instanceof AlertDialog) {
				ShadowAlertDialog alert = shadowOf((AlertDialog) dialog);
				text.append(" title: ").append(alert.getTitle()).append(", message: ").append(alert.getMessage());
				// Items are printed only for list dialogs.
				if (((AlertDialog) dialog).getListView() != null) {
					text.append(", items: ").append(Arrays.toString(alert.getItems()));
				}
				for (int which : new int[] { BUTTON_POSITIVE, BUTTON_NEGATIVE }) {
					Button button = ((AlertDialog) dialog).getButton(which);
					// Buttons with no text are skipped.
					if (button != null && button.getText().length() > 0) {
						text.append(", button: ").append(button.getText());
					}
				}
			}
			System.out.println(text);
		}
		for (; toastsSeen < ShadowToast.shownToastCount(); toastsSeen++) {
			System.out.println("toast " + ShadowToast.getTextOfLatestToast());
		}
		for (Notification notification : shadowOf(activity.getSystemService(NotificationManager.class))
				.getAllNotifications()) {
			if (notificationsSeen.add(notification)) {
				System.out.println("notification " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
						+ " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
			}
		}
		// Drains the queue of started activities, printing each one once.
		for (Intent intent; (intent = shadowOf(activity.getApplication()).getNextStartedActivity()) != null;) {
			System.out.println("activity started " + intent);
		}
	}
}
