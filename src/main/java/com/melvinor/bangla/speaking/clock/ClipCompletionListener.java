/*
 * Plays the announcement clip by clip through BanglaClockUtil's shared state: each finished clip
 * advances clipIndex, frees its player and starts the next. After the last clip it either restarts
 * the queue for frequency 7 or ends the alarm series.
 */
package com.melvinor.bangla.speaking.clock;

import android.media.MediaPlayer;

// Listener class to play next clip in the queue and 
// finish by cleaning up resources
class ClipCompletionListener implements MediaPlayer.OnCompletionListener {

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		BanglaClockUtil.clipIndex = BanglaClockUtil.clipIndex + 1;
		// The finished player is released here, so it is never reused for the next clip.
		mediaPlayer.release();
		BanglaClockUtil.isPlaying = false;
		// isPlaying is cleared first because playClip ignores calls while it is set.
		if (BanglaClockUtil.clipIndex < BanglaClockUtil.clipQueue.size()) {
			BanglaClockUtil.playClip(BanglaClockUtil.clipIndex);
		} else {
			// Repeat the announcement when the frequency setting is 7
			if (BanglaClockUtil.getAnnFrequency() == 7) {
				// Hand over to the activity after 4 repetitions
				if (BanglaClockUtil.repeatCount < 4) {
					// Five passes in all: the first plus four repeats.
					BanglaClockUtil.clipIndex = 0;
					++BanglaClockUtil.repeatCount;
					BanglaClockUtil.playClip(0);
				} else {
					// Ending the series here lets BanglaClockUtil.startAlarm begin another.
					BanglaClockUtil.isAlarmActive = false;
					((MainActivity) BanglaClockUtil.activity)
							.startAlarm(true);
				}
			} else {
				// Other frequencies play the queue once and then end the series.
				BanglaClockUtil.isAlarmActive = false;
			}
		}
	}
}
