/*
 * Keeps the activity's Facebook interstitial ready. After the user dismisses it, loadAd runs again
 * on the same fbInterstitialAd. The other callbacks, onError included, take no action.
 */
package com.melvinor.bangla.speaking.clock;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

class MainInterstitialAdListener implements InterstitialAdListener {

	final MainActivity activity;

	MainInterstitialAdListener(MainActivity activity) {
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
		activity.fbInterstitialAd.loadAd();
	}
}
