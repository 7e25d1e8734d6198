/*
 * Handles an alarm broadcast for the owning service. It loads the app's preference file into
 * BanglaClockUtil and reads the saved frequency code. Depending on that code, it either raises the
 * custom alarm screen or starts the alarm and schedules the next one. It then always asks the
 * service to restart its alarm.
 */
package com.melvinor.bangla.speaking.clock;

import android.content.Context;
import android.content.Intent;

import com.melvinor.util.DialogHelper;

import java.util.Date;

class AlarmReceiver extends android.support.v4.content.WakefulBroadcastReceiver {

	final AfterTaskKillService service;

	AlarmReceiver(AfterTaskKillService s) {
		service = s;
	}

	public void onReceive(Context context, Intent intent) {
		System.out.println("Alarm Now Intent Received @ ======== " + new Date());

		// Points BanglaClockUtil's static context and preferences at the same "<package>_PREF"
		// file that SaveButtonListener writes, before any BanglaClockUtil call below.
		BanglaClockUtil.context = service.getApplicationContext();
		String prefs = service.getPackageName() + "_PREF";
		BanglaClockUtil.preferences = service.getSharedPreferences(prefs, Context.MODE_PRIVATE);

		int annFreq = BanglaClockUtil.getAnnFrequency();
		if (annFreq == 7) {//custom alarm
			DialogHelper.showAlarmDialog(context);
			BanglaClockUtil.startAlarm();
			MainActivity.alarmActive = true;

			Intent alarmIntent = new Intent(context, MainActivity.class);
			alarmIntent.putExtra("ALARM_NOW", true);
			// Required because the receiver's context is not an activity.
			alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(alarmIntent);
		} else if (annFreq != 6) {//no custom alarm, schedule Next
			BanglaClockUtil.startAlarm();
			service.scheduleAlarm(false);
		}
		service.restartAlarm();
	}

}
