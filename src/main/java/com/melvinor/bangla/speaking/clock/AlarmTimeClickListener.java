/*
 * Opens a 12-hour holo-light time picker seeded with the settings activity's current custom hour
 * and minute. AlarmTimeSetListener receives the picked time and writes it back to the activity.
 */
package com.melvinor.bangla.speaking.clock;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.view.View;

class AlarmTimeClickListener implements View.OnClickListener {
	final SettingsActivity activity;

	AlarmTimeClickListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The final false selects 12-hour display, which matches the AM/PM label that the set
		// listener builds.
		TimePickerDialog timePickerDialog = new TimePickerDialog(activity,
				AlertDialog.THEME_HOLO_LIGHT, 
				new AlarmTimeSetListener(this),
				activity.customHour, activity.customMinute, false);
		timePickerDialog.setTitle("Set Alarm Time");
		timePickerDialog.show();
	}
}
