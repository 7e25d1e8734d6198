package com.melvinor.bangla.speaking.clock;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	CancelDialogListener(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Empty on purpose; the button click already closes the dialog.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
