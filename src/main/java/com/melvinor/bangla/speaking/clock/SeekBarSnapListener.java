package com.melvinor.bangla.speaking.clock;

import android.widget.SeekBar;

/**
 * Turns a seek bar into a two-way swipe switch. Releasing below 5 calls startAlarm(true),
 * releasing above 95 calls startAlarm(false), and releasing anywhere between snaps the bar back to
 * 50.
 */
class SeekBarSnapListener implements SeekBar.OnSeekBarChangeListener {
	final MainActivity activity;

	SeekBarSnapListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The snap runs first, so after a mid-range release the later checks read 50 and do
		// nothing.
		if (seekBar.getProgress() >= 5 && seekBar.getProgress() <= 95) {
			seekBar.setProgress(50);
		}
		if (seekBar.getProgress() < 5) {
			activity.startAlarm(true);
		}
		if (seekBar.getProgress() > 95) {
			activity.startAlarm(false);
		}
	}
}
