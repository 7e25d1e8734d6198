/*
 * Switches the banner slot from AdMob to Facebook when the AdMob banner fails to load. It adds a
 * new 320x50 Facebook banner to the given layout, starts loading it, hides the AdMob view and
 * shows the layout on top. FacebookAdFallbackListener makes the opposite switch.
 */
package com.melvinor.bangla.speaking.clock;

import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

class AdFailoverListener extends AdListener {

	final MainActivity activity;
	private final RelativeLayout layout;
	private final AdView adView;

	AdFailoverListener(MainActivity activity, RelativeLayout layout, AdView adView) {
		this.activity = activity;
		this.layout = layout;
		this.adView = adView;
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		com.facebook.ads.AdView fbAdView = new com.facebook.ads.AdView(activity, MainActivity.fbBannerId,
				AdSize.BANNER_320_50);
		layout.addView(fbAdView);
		fbAdView.loadAd();
		// Hiding the AdMob view and bringing the layout to the front makes the Facebook banner the
		// visible one, even if the reverse switch had hidden the layout earlier.
		adView.setVisibility(View.GONE);
		layout.setVisibility(View.VISIBLE);
		layout.bringToFront();
	}
}
