/*
 * Passed to a dialog as its item listener, it keeps a reference to the main activity and reacts to
 * no click.
 */
package com.melvinor.bangla.speaking.clock;

import android.content.DialogInterface;

class CalendarItemClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	CalendarItemClickListener(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Empty on purpose; the OK button reads the checked item.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
