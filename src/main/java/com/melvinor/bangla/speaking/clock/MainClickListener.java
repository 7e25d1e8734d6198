/*
 * A click on the main view shows or hides the toolbar through MainActivity.toggleToolbar.
 */
package com.melvinor.bangla.speaking.clock;

import android.view.View;

class MainClickListener implements View.OnClickListener {
	final MainActivity activity;

	MainClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.toggleToolbar();
	}
}
