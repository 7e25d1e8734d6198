/*
 * Applies remote ad configuration to MainActivity's static ad settings. Entry 0 names the network
 * and is upper-cased with the English locale, so its case in the config doesn't matter. Entries 1
 * and 2 become showBackAdAdmob and showBackAdFan.
 */
package com.melvinor.bangla.speaking.clock;

import com.melvinor.util.ConfigListener;

import java.util.Locale;

class AdNetworkCallback implements ConfigListener {
	final MainActivity activity;

	AdNetworkCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfigReceived(String[] adNetworkList) {
		// The config is applied only when the named network is in the activity's adNetworks;
		// otherwise the current values stay and are only logged.
		if (adNetworkList != null && adNetworkList.length != 0
				&& activity.adNetworks.contains(adNetworkList[0].toUpperCase(Locale.ENGLISH))) {
			MainActivity.adNetwork = adNetworkList[0].toUpperCase(Locale.ENGLISH);
			// Boolean.valueOf gives true only for "true" in any case, so "yes" or "1" give false.
			MainActivity.showBackAdAdmob = Boolean.valueOf(adNetworkList[1]);
			MainActivity.showBackAdFan = Boolean.valueOf(adNetworkList[2]);
		}
		System.out.println("AD_NETWORK === " + MainActivity.adNetwork + ", SHOW_BACK_AD_ADMOB == "
				+ MainActivity.showBackAdAdmob + ", SHOW_BACK_AD_FAN == " + MainActivity.showBackAdFan);
	}
}
