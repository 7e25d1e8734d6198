/*
 * Resets the settings screen's preview state when a sound plays to its end: it clears the playing
 * flag, restores the play icon and releases the finished MediaPlayer.
 */
package com.melvinor.bangla.speaking.clock;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
	
	final PlayButtonListener playButtonListener;

	PlaybackCompletionListener(PlayButtonListener pbl) {
		playButtonListener = pbl;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		playButtonListener.activity.playing = false;
		playButtonListener.activity.playButton.setBackgroundResource(R.drawable.play_violet);
		mp.release();
	}
}
