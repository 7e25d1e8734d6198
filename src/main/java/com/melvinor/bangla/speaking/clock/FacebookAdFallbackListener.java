/*
 * Watches a Facebook banner and falls back to AdMob when it reports an error. It sends a fresh
 * request to the AdMob view, hides the layout holding the Facebook banner and brings the AdMob
 * view to the front. Load, impression and click callbacks take no action.
 */
package com.melvinor.bangla.speaking.clock;

import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

class FacebookAdFallbackListener implements AdListener {

	final MainActivity activity;
	private final AdView adView;
	private final RelativeLayout layout;

	FacebookAdFallbackListener(MainActivity activity, AdView adView, RelativeLayout layout) {
		this.activity = activity;
		this.adView = adView;
		this.layout = layout;
	}

	@Override
	public void onAdLoaded(Ad ad) {
	}

	@Override
	public void onLoggingImpression(Ad ad) {
	}

	@Override
	public void onError(Ad ad, AdError error) {
		AdRequest adRequest = new AdRequest.Builder().build(); // Facebook ad
																// failed, load
																// and show
																// Admob ad
		adView.loadAd(adRequest);
		layout.setVisibility(View.GONE); // Remove Facebook ad display
		adView.setVisibility(View.VISIBLE); // Show Admob ad
		adView.bringToFront();
	}

	@Override
	public void onAdClicked(Ad ad) {
	}
}
