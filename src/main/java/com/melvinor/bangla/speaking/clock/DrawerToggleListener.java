/*
 * Drawer toggle that ties the drawer layout to the toolbar's navigation button. The two string
 * resources are the accessibility descriptions for the open and closed states. The open and close
 * overrides only call the superclass, which updates the toggle icon.
 */
package com.melvinor.bangla.speaking.clock;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

class DrawerToggleListener extends ActionBarDrawerToggle {
	final MainActivity activity;

	DrawerToggleListener(MainActivity activity, Activity hostActivity,
			DrawerLayout drawerLayout, Toolbar toolbar, int openDescRes, int closeDescRes) {
		super(hostActivity, drawerLayout, toolbar, openDescRes, closeDescRes);
		this.activity = activity;
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		super.onDrawerOpened(drawerView);
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		super.onDrawerClosed(drawerView);
	}
}
