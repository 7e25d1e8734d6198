/*
 * Reloads the settings screen's Facebook interstitial after it is dismissed. It reloads the static
 * SettingsActivity.facebookInterstitialAd, which MenuSelectListener sets to the main screen's ad.
 * All other callbacks take no action.
 */
package com.melvinor.bangla.speaking.clock;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

class SettingsInterstitialAdListener implements InterstitialAdListener {
	final SettingsActivity activity;

	SettingsInterstitialAdListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onInterstitialDisplayed(Ad ad) {
	}

	@Override
	public void onLoggingImpression(Ad ad) {
	}
	
	@Override
	public void onAdClicked(Ad ad) {
	}

	@Override
	public void onAdLoaded(Ad ad) {
	}

	@Override
	public void onError(Ad ad, AdError error) {
	}

	// On dismissing full size advert, load it again
	@Override
	public void onInterstitialDismissed(Ad ad) {
		SettingsActivity.facebookInterstitialAd.loadAd();
	}
}
