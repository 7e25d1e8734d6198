/*
 * Reloads ads when a broadcast arrives, the network is available and DialogHelper reports no ad
 * loaded. Ads that are already loaded are left alone. The intent's contents are not inspected.
 */
package com.melvinor.bangla.speaking.clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvinor.util.DialogHelper;

class NetworkChangeReceiver extends BroadcastReceiver {
	final MainActivity activity;

	NetworkChangeReceiver(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (DialogHelper.isNetworkAvailable(activity.getApplicationContext())) {
			// If network is restored, re-load ads
			if (!DialogHelper.isAdLoaded(activity.getApplicationContext())) {
				activity.loadAds();
			}
		}
	}
}
