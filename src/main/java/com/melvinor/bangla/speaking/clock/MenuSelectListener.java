/*
 * Handles drawer menu selections: it closes the drawer, maps the position to an id and acts on it.
 * The id list is the activity's menuIds followed by the promoted ids, so positions must follow the
 * drawer's item order. One id opens the alarm settings screen and one opens the privacy policy
 * page in a browser; any other id goes to DialogHelper.performAction.
 */
package com.melvinor.bangla.speaking.clock;

import android.content.Intent;
import android.net.Uri;

import com.melvinor.util.DialogHelper;
import com.melvinor.util.OnMenuItemSelectedListener;
import com.melvinor.util.PromoteActivity;

import java.util.ArrayList;
import java.util.List;

class MenuSelectListener implements OnMenuItemSelectedListener {

	final MainActivity activity;

	MenuSelectListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onMenuItemSelected(int position) {
		activity.drawerLayout.closeDrawers();
		// Rebuilt on each selection so that it reflects the current promoted ids. When menuIds is
		// null, position 0 maps to the first promoted id.
		List<String> menuIdsList = new ArrayList<String>();
		if (activity.menuIds != null) {
			menuIdsList.addAll(activity.menuIds);
		}
		menuIdsList.addAll(PromoteActivity.getPromotedIds());
		String selectedMenuId = menuIdsList.get(position);
		if (selectedMenuId.equalsIgnoreCase("custom.alarm.settings")) {
			// Pass the ads to settings activity
			SettingsActivity.interstitialAd = activity.admobInterstitialAd;
			SettingsActivity.facebookInterstitialAd = activity.fbInterstitialAd;
			// Start alarm settings activity
			Intent intent = new Intent(activity.getApplicationContext(),
					SettingsActivity.class);
			activity.startActivity(intent);
		} else if (selectedMenuId.equalsIgnoreCase("melvinor.privacy.policy")) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK starts the browser activity in its own task.
			browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			browserIntent.setData(Uri
					.parse("http://www.apps.example/contents/privacy_policy_vB.html"));
			activity.startActivity(browserIntent);
		} else {
			DialogHelper.performAction(activity.getApplicationContext(), 7,
					selectedMenuId);
		}
	}
}
