/*
 * Refreshes the main clock, then posts itself again on the activity's handler one second later.
 * One post starts a loop that runs until it is removed from the handler.
 */
package com.melvinor.bangla.speaking.clock;

class ClockTickRunnable implements Runnable {
	final MainActivity activity;

	ClockTickRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.updateClock();
		activity.handler.postDelayed(this, 1000);
	}
}
