/*
 * Selection listener for the background colour spinner that reacts to no event; the chosen
 * position is read only when SaveButtonListener stores it as WIDGET_BACK.
 */
package com.melvinor.bangla.speaking.clock;

import android.view.View;
import android.widget.AdapterView;

class BgColorSpinnerListener implements AdapterView.OnItemSelectedListener {
	
	final SettingsActivity activity;

	BgColorSpinnerListener(SettingsActivity sa) {
		activity = sa;
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position,
			long id) {
		
	}

	@Override
	public void onNothingSelected(AdapterView parent) {

	}
	 
}
