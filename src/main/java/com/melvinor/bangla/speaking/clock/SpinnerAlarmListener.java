/*
 * Stops any running preview whenever an alarm sound is chosen, so the play icon returns to play
 * and the next preview uses the new choice.
 */
package com.melvinor.bangla.speaking.clock;

import android.view.View;
import android.widget.AdapterView;

class SpinnerAlarmListener implements AdapterView.OnItemSelectedListener {
	
	final SettingsActivity activity;

	SpinnerAlarmListener(SettingsActivity sa) {
		activity = sa;
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int pos, long id) {
		activity.stopAlarmSound();
	}

	@Override
	public void onNothingSelected(AdapterView parent) {

	}
}
