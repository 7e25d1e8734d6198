/*
 * Stores the picked alarm time on the settings activity, rounding the minute to the nearest
 * multiple of five. It then shows the time as a 12-hour label on the custom-frequency radio
 * button.
 */
package com.melvinor.bangla.speaking.clock;

import android.app.TimePickerDialog;
import android.widget.RadioButton;
import android.widget.TimePicker;

class AlarmTimeSetListener implements TimePickerDialog.OnTimeSetListener {
	final AlarmTimeClickListener listener;

	AlarmTimeSetListener(AlarmTimeClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		listener.activity.customHour = hourOfDay;
		// Remainders 0 to 2 round down and 3 to 4 round up, so 12 becomes 10 and 13 becomes 15. A
		// minute of 58 becomes 60, which the next step carries into the hour, so 23:58 becomes
		// 0:00.
		int remainder = minute % 5;
		if (remainder < 3) {
			listener.activity.customMinute = minute - remainder;
		} else {
			listener.activity.customMinute = 5 - remainder + minute;
		}
		// Rounding up from 58 or 59 carries over into the next hour
		if (listener.activity.customMinute == 60) {
			listener.activity.customMinute = 0;
			listener.activity.customHour = (listener.activity.customHour + 1) % 24;
		}
		// Hour 0 shows as 12 AM, 12 as 12 PM and 13 as 1 PM. Minutes below 10 get a leading zero,
		// so 7 and 5 show as 7:05 AM.
		String timeString = "Alarm Time @ "
				+ (listener.activity.customHour <= 12 ? (listener.activity.customHour == 0 ? "12"
						: listener.activity.customHour)
						: (listener.activity.customHour - 12))
				+ ":"
				+ (listener.activity.customMinute < 10 ? ("0" + listener.activity.customMinute)
						: (listener.activity.customMinute))
				+ " "
				+ (listener.activity.customHour < 12 ? "AM" : "PM");
		((RadioButton) listener.activity.findViewById(R.id.radio_freq_custom))
				.setText(timeString);
	}
}
