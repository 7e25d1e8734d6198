/*
 * Writes every control on the settings screen to the package's "_PREF" file when Save is pressed.
 * It then tells AfterTaskKillService to stop or start its alarm according to the chosen frequency,
 * may show an interstitial ad, and closes the activity. The keys written here are the same ones
 * SettingsActivity.onCreate reads back with its defaults.
 */
package com.melvinor.bangla.speaking.clock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

class SaveButtonListener implements View.OnClickListener {
	
	final SettingsActivity activity;

	SaveButtonListener(SettingsActivity sa) {
		activity = sa;
	}

	@Override
	public void onClick(View v) {
		String prefs = activity.getPackageName() + "_PREF";
		SharedPreferences settings = activity.getSharedPreferences(prefs, Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = settings.edit();

		// If neither radio is checked, getCheckedRadioButtonId returns -1 and the stored value is
		// left unchanged; the same holds for the Bisuddha and snooze groups below.
		int checkedId = activity.calTypeGroup.getCheckedRadioButtonId();
		if (checkedId == activity.findViewById(R.id.radio_bd).getId()) {
			editor.putBoolean("IS_WEST_BENGAL_CAL", false);
		} else if (checkedId == activity.findViewById(R.id.radio_wb).getId()) {
			editor.putBoolean("IS_WEST_BENGAL_CAL", true);
		}

		checkedId = activity.wbCalTypeGroup.getCheckedRadioButtonId();
		if (checkedId == activity.findViewById(R.id.radio_wb_bisuddha).getId()) {
			editor.putBoolean("IS_WB_CAL_TYPE_BISUDDHA", true);
		} else if (checkedId == activity.findViewById(R.id.radio_wb_surya).getId()) {
			editor.putBoolean("IS_WB_CAL_TYPE_BISUDDHA", false);
		}

		// Radio ids map to codes 1 to 7 in order, from radio_freq_5 as 1 through radio_freq_custom
		// as 7; with nothing checked the code stays 1.
		int annFreq = 1;
		checkedId = activity.annFreqGroup.getCheckedRadioButtonId();
		if (checkedId == activity.findViewById(R.id.radio_freq_5).getId()) 
			annFreq = 1;
		else if (checkedId == activity.findViewById(R.id.radio_freq_10).getId()) 
			annFreq = 2;
		else if (checkedId == activity.findViewById(R.id.radio_freq_15).getId()) 
			annFreq = 3;
		else if (checkedId == activity.findViewById(R.id.radio_freq_30).getId()) 
			annFreq = 4;
		else if (checkedId == activity.findViewById(R.id.radio_freq_60).getId()) 
			annFreq = 5;
		else if (checkedId == activity.findViewById(R.id.radio_freq_no).getId()) 
			annFreq = 6;
		else if (checkedId == activity.findViewById(R.id.radio_freq_custom).getId()) 
			annFreq = 7;

		editor.putInt("ANN_FREQ", annFreq);
		
		// Custom hour and minute are written only for code 7; for other codes the previously saved
		// values stay in the file.
		if (annFreq == 7) {
			editor.putInt("ALARM_CUSTOM_HOUR", activity.customHour);
			editor.putInt("ALARM_CUSTOM_MIN", activity.customMinute);
		}

		checkedId = activity.snoozeGroup.getCheckedRadioButtonId();
		if (checkedId == activity.findViewById(R.id.radio_snooze_5).getId()) 
			editor.putInt("SNOOZE_MIN", 5);
		else if (checkedId == activity.findViewById(R.id.radio_snooze_10).getId()) 
			editor.putInt("SNOOZE_MIN", 10);


		String alarmName = activity.alarmNameInput.getEditableText().toString();
		editor.putString("ALARM_TEXT", alarmName);

		boolean isVibrateChecked = activity.vibrateCheckBox.isChecked();
		editor.putBoolean("IS_VIBRATE_CHECKED", isVibrateChecked);

		boolean isNotifChecked = activity.notifCheckBox.isChecked();
		editor.putBoolean("IS_NOTIF_CHECKED", isNotifChecked);

		long alarmId = activity.alarmSpinner.getSelectedItemId();
		// Spinner item ids are positions, so the cast keeps the index, e.g. the seventh beep name
		// is stored as 6.
		editor.putInt("ALARM_ID", (int) alarmId);

		long bgColorId = activity.bgColorSpinner.getSelectedItemId();
		editor.putInt("WIDGET_BACK", (int) bgColorId);

		long btnId = activity.volBtnSpinner.getSelectedItemId();
		editor.putInt("VOL_BTN_ACTION", (int)btnId);

		// commit writes synchronously, so the file is already updated when the service is started
		// below.
		editor.commit();
		// Stops any sound preview before the screen closes.
		activity.stopAlarmSound();

		if (annFreq == 6) {//stop Alarm
			Intent intent = new Intent(activity.getApplicationContext(), AfterTaskKillService.class);
			intent.putExtra("ACTION", "STOP_ALARM");
			// From Android O, a service started from here must be launched with
			// startForegroundService.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				activity.startForegroundService(intent);
			} else {
				// Pre-O behavior.
				activity.startService(intent);
			}
		} else {
			//schedule New Alarm
			Intent intent = new Intent(activity.getApplicationContext(), AfterTaskKillService.class);
			intent.putExtra("ACTION", "START_ALARM");
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				activity.startForegroundService(intent);
			} else {
				// Pre-O behavior.
				activity.startService(intent);
			}
		}

		activity.showInterstitialAd();
		activity.finish();

	}
}
