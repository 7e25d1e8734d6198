/*
 * Listener for the notification check box on the settings screen; it keeps the screen's reference
 * and changes nothing when the box is toggled.
 */
package com.melvinor.bangla.speaking.clock;

import android.widget.CompoundButton;

class NotifCheckListener implements CompoundButton.OnCheckedChangeListener {

	final SettingsActivity activity;

	NotifCheckListener(SettingsActivity sa) {
		activity = sa;
	}

	/**
	 * Nothing happens on change. The value is read only when saving, and the service reads it
	 * when it starts next.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}
}
