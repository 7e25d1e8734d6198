/*
 * Runs as a sticky service that owns the announcement alarm and the widget refresh. onCreate loads
 * the shared preferences into BanglaClockUtil and registers two receivers, one for the alarm
 * broadcast and one for clock and time-zone changes. Every start command first sets the foreground
 * notification and then acts on its ACTION extra. scheduleAlarm works out the next wake-up from
 * the stored frequency and arms one exact alarm through a single PendingIntent, which STOP_ALARM
 * and unknown frequencies cancel. A main-thread Handler loop refreshes the widget once a second
 * between the widget start and stop actions.
 */
package com.melvinor.bangla.speaking.clock;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;

/**
 * Keeps running after the task is removed: it schedules the announcements and the custom alarm,
 * answers them through AlarmReceiver, reschedules on a clock change and refreshes the widget.
 * The ACTION extra is START_ALARM (with ALARM_SNOOZE), STOP_ALARM, START_WIDGET_HANDLER or
 * STOP_WIDGET_HANDLER.
 */
public class AfterTaskKillService extends Service {
	/**
	 * alarmReceiver is registered for this action only while the service exists, so an alarm that
	 * fires with no live service reaches no receiver registered here.
	 */
	static final String ALARM_ACTION = "com.melvinor.bangla.speaking.clock.ALARM_NOW";
	private static final String CHANNEL_ID = "clock";
	// Minutes between announcements for ANN_FREQ 1 to 5
	private static final int[] FREQ_MINUTES = { 5, 10, 15, 30, 60 };

	/**
	 * Built without a looper argument on the thread that creates the service, which is the main
	 * thread, so the widget updates run there.
	 */
	private final Handler handler = new Handler();
	private final Runnable widgetUpdater = new Runnable() {
		@Override
		public void run() {
			MyAppWidgetProvider.updateWidget(AfterTaskKillService.this);
			// Reposts itself, so once started it refreshes the widget every 1000 ms until
			// removeCallbacks stops it.
			handler.postDelayed(this, 1000);
		}
	};
	private AlarmReceiver alarmReceiver;
	private ServiceRestartReceiver restartReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before scheduleAlarm, which reads SNOOZE_MIN from these preferences; the file
		// name is the one DialogHelper and BillingHelper open too.
		BanglaClockUtil.preferences = getSharedPreferences(getPackageName() + "_PREF", MODE_PRIVATE);
		alarmReceiver = new AlarmReceiver(this);
		registerReceiver(alarmReceiver, new IntentFilter(ALARM_ACTION));
		IntentFilter clockChange = new IntentFilter(Intent.ACTION_TIME_CHANGED);
		clockChange.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		restartReceiver = new ServiceRestartReceiver(this);
		registerReceiver(restartReceiver, clockChange);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs for every start command before the action is handled, so the foreground state is
		// set again each time.
		showNotification();
		// A restart by the system brings no intent: the alarm is scheduled again.
		String action = intent == null ? "START_ALARM" : intent.getStringExtra("ACTION");
		if ("START_ALARM".equals(action)) {
			// Only an explicit ALARM_SNOOZE of true gives a snooze; the null intent of a restart
			// takes the plain schedule.
			scheduleAlarm(intent != null && intent.getBooleanExtra("ALARM_SNOOZE", false));
		} else if ("STOP_ALARM".equals(action)) {
			// Cancelling needs a PendingIntent equal to the armed one, which getAlarmIntent
			// rebuilds the same way each call.
			getAlarmManager().cancel(getAlarmIntent());
		} else if ("START_WIDGET_HANDLER".equals(action)) {
			// Removing first keeps a repeated start from running two update loops at once.
			handler.removeCallbacks(widgetUpdater);
			handler.post(widgetUpdater);
		} else if ("STOP_WIDGET_HANDLER".equals(action)) {
			handler.removeCallbacks(widgetUpdater);
		}
		// Asks to be recreated after being killed; the recreated start is the one that gets the
		// null intent handled above.
		return START_STICKY;
	}

	/**
	 * A started foreground service must show its notification; it stays only while the
	 * notification check box is on.
	 */
	private void showNotification() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
					new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		}
		Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_ex)
				.setContentTitle(getString(R.string.app_name))
				.setContentText("Bengali time announcements are on")
				.build();
		startForeground(1, notification);
		if (!BanglaClockUtil.isNotifChecked()) {
			// Passing true also removes the notification, not only the foreground state.
			stopForeground(true);
		}
	}

	/**
	 * A snooze rings SNOOZE_MIN minutes on; otherwise the custom alarm (ANN_FREQ 7) rings at its
	 * next hour and minute, and ANN_FREQ 1 to 5 at the next boundary of their minutes. ANN_FREQ 6
	 * schedules nothing.
	 */
	public void scheduleAlarm(boolean snooze) {
		int freq = BanglaClockUtil.getAnnFrequency();
		Calendar next = Calendar.getInstance();
		// Seconds and milliseconds are zeroed in every case, so a snooze at 10:03:40 with
		// SNOOZE_MIN 5 rings at 10:08:00.
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		if (snooze) {
			next.add(Calendar.MINUTE, BanglaClockUtil.preferences.getInt("SNOOZE_MIN", 5));
		} else if (freq == 7) {
			next.set(Calendar.HOUR_OF_DAY, BanglaClockUtil.getCustomHour());
			next.set(Calendar.MINUTE, BanglaClockUtil.getCustomMinute());
			// A time now or earlier moves to the next day: 6:30 set at 7:00 rings at 6:30
			// tomorrow, and so does a time equal to the current minute, because the seconds were
			// zeroed.
			if (!next.after(Calendar.getInstance())) {
				next.add(Calendar.DATE, 1);
			}
		} else if (freq >= 1 && freq <= 5) {
			// At minute 47 with step 15 the target is (47 / 15 + 1) * 15 = 60, the next hour at
			// :00; minute 45 also gives 60, so the current minute is never chosen.
			int step = FREQ_MINUTES[freq - 1];
			// The calendar is lenient, so minute 60 is the next hour.
			next.set(Calendar.MINUTE, (next.get(Calendar.MINUTE) / step + 1) * step);
		} else {
			// Any other frequency cancels a pending alarm instead of leaving it armed.
			getAlarmManager().cancel(getAlarmIntent());
			return;
		}
		// RTC_WAKEUP wakes the device at wall-clock time; setting an equal PendingIntent again
		// replaces the earlier alarm, so at most one is pending.
		getAlarmManager().setExact(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), getAlarmIntent());
	}

	public void restartAlarm() {
		scheduleAlarm(false);
	}

	private AlarmManager getAlarmManager() {
		return (AlarmManager) getSystemService(ALARM_SERVICE);
	}

	private PendingIntent getAlarmIntent() {
		Intent intent = new Intent(ALARM_ACTION).setPackage(getPackageName());
		// Request code 0 and an equal intent give the same PendingIntent on every call, which is
		// what lets cancel and setExact find each other's alarm.
		return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	public void onDestroy() {
		// The widget loop stops before the receivers go, and each receiver registered in onCreate
		// is unregistered once.
		handler.removeCallbacks(widgetUpdater);
		unregisterReceiver(alarmReceiver);
		unregisterReceiver(restartReceiver);
		super.onDestroy();
	}
}
