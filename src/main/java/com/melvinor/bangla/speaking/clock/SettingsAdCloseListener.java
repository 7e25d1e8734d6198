/*
 * When the settings screen's AdMob interstitial is closed, asks SettingsActivity to load the next
 * one.
 */
package com.melvinor.bangla.speaking.clock;

import com.google.android.gms.ads.AdListener;

class SettingsAdCloseListener extends AdListener {
	final SettingsActivity activity;

	SettingsAdCloseListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAdClosed() {
		activity.loadInterstitialAd();
	}
}
