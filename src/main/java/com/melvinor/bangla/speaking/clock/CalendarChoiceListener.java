/*
 * Saves the calendar chosen in a single-choice dialog and then refreshes the main screen's
 * announcement. Position 0 stores IS_WEST_BENGAL_CAL as true and any other position stores false;
 * BanglaClockUtil.isWestBengal reads the key back.
 */
package com.melvinor.bangla.speaking.clock;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

class CalendarChoiceListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	private final SharedPreferences preferences;

	CalendarChoiceListener(MainActivity activity,
			SharedPreferences preferences) {
		this.activity = activity;
		this.preferences = preferences;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int whichButton) {
		// With no item checked, the position is -1 (ListView.INVALID_POSITION), which falls to the
		// else branch and stores false.
		int selectedPosition = ((AlertDialog) dialog).getListView()
				.getCheckedItemPosition();
		SharedPreferences.Editor editor = preferences.edit();
		if (selectedPosition == 0) {
			// West Bengal calendar selected
			editor.putBoolean("IS_WEST_BENGAL_CAL", true);
		} else {
			editor.putBoolean("IS_WEST_BENGAL_CAL", false);
		}
		// commit writes synchronously, so the value is saved before showNextAnnouncement is
		// called.
		editor.commit();
		activity.showNextAnnouncement();
	}
}
