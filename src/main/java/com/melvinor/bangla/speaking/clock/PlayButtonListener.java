/*
 * Toggles a preview of the selected alarm sound on the settings screen. It shares the activity's
 * playing flag, player and play button with stopAlarmSound and PlaybackCompletionListener.
 */
package com.melvinor.bangla.speaking.clock;

import android.media.MediaPlayer;
import android.view.View;

class PlayButtonListener implements View.OnClickListener {
	
	final SettingsActivity activity;

	PlayButtonListener(SettingsActivity sa) {
		activity = sa;
	}

	@Override
	public void onClick(View v) {
		if (!activity.playing) {
			activity.playing = true;
			activity.playButton.setBackgroundResource(R.drawable.stop_violet);
			// An ArrayAdapter's item id equals its position, so the spinner at position 6 looks up
			// the raw resource a_6.
			String name = "a_" + activity.alarmSpinner.getSelectedItemId();
			int id =  activity.getResources().getIdentifier(name, "raw",
					activity.getPackageName());
			activity.player = MediaPlayer.create(activity.getApplicationContext(), id);
			activity.player.start();
			activity.player.setOnCompletionListener(new PlaybackCompletionListener(this));
		} else {
			activity.playing = false;
			activity.stopAlarmSound();
			activity.playButton.setBackgroundResource(R.drawable.play_violet);
		}
	}
}
