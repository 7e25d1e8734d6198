package com.melvinor.bangla.speaking.clock;

import android.widget.CompoundButton;
import android.widget.RadioButton;

/**
 * On any check change, whether a check or an uncheck, sets the West Bengal radio button back to
 * checked, so that option stays selected.
 */
class WbRadioCheckListener implements CompoundButton.OnCheckedChangeListener {
	final SettingsActivity activity;

	WbRadioCheckListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
		((RadioButton) activity.findViewById(R.id.radio_wb)).setChecked(true);
	}
}
