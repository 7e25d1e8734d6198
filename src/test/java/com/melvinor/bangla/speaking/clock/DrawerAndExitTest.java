/*
 * Tests the navigation drawer, the options menu, the exit screen and the one-time offer of a
 * promoted app. Before each test a local config is served whose lines give the ad network, two
 * back-ad flags and a promoted app as package|title; the flags come back as extras on the exit
 * screen and the title as a drawer row. Preferences choose which start this is and whether the
 * offer was already made, and awaitConfig must run before anything that depends on the config is
 * checked. Started activities are read from the shadow application with nextStarted, after
 * clearing those left over from setup.
 */
package com.melvinor.bangla.speaking.clock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvinor.util.DialogHelper;
import com.melvinor.util.PromoteActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class DrawerAndExitTest extends AppTestBase {
    /**
     * Store page expected for the promoted package named in the served config.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.example.notes";

    @Before
    public void setUp() throws Exception {
        // The three values ADMOB, false, false reappear together as the exit screen's extras.
        serveConfig("ADMOB\nfalse\nfalse\ncom.example.notes|Notes\n");
    }

    /** The third start, when the promoted apps are listed, with the config received. */
    private MainActivity startWithPromotions() throws Exception {
        // SHOW_PROMOTE_MENU 2 makes this the start that lists promoted apps; the OFFERED_ flag
        // keeps the offer dialog from showing.
        prefs().edit().putInt("SHOW_PROMOTE_MENU", 2).putBoolean("OFFERED_com.example.notes", true).commit();
        MainActivity main = startMain();
        // The third drawer row exists only once the config has arrived.
        awaitConfig();
        return main;
    }

    private static View row(MainActivity main, int position) {
        // findViewHolderForAdapterPosition gives null for a row not laid out, so this throws if
        // the row is missing.
        return ((RecyclerView) main.findViewById(R.id.RecyclerView)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void drawerRowsOpenSettingsPrivacyPolicyAndPromotedApps() throws Exception {
        MainActivity main = startWithPromotions();
        // The third title comes from the config's package|title line.
        String[] titles = { "Alarm Settings", "Privacy Policy", "Notes" };
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) row(main, i).findViewById(R.id.row_text)).getText().toString());
        }
        // Drops activities started during setup so each click's result is read alone.
        shadowOf(app()).clearNextStartedActivities();
        row(main, 0).performClick();
        assertEquals(SettingsActivity.class.getName(), nextStarted());
        row(main, 1).performClick();
        assertEquals("http://www.apps.example/contents/privacy_policy_vB.html", nextStarted());
        row(main, 2).performClick();
        assertEquals(STORE_PAGE, nextStarted());
    }

    @Test
    public void optionsMenuSharesTheAppAndOpensSettings() {
        MainActivity main = startMain();
        shadowOf(app()).clearNextStartedActivities();
        shadowOf(main).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + main.getPackageName()));
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), nextStarted());
    }

    @Test
    public void backShowsTheExitScreenWhichClosesTheAppUnlessTheDrawerIsOpen() throws Exception {
        MainActivity main = startWithPromotions();
        // 3 is Gravity.LEFT; false opens the drawer at once, without animation.
        main.drawerLayout.openDrawer(3, false);
        // With the drawer open, back only closes it.
        main.onBackPressed();
        // The drawer slides as frames are drawn.
        for (int frame = 0; frame < 60; frame++) {
            idle(16);
            // computeScroll steps the drawer's scroller; 60 frames of 16 ms is about one second of
            // sliding.
            main.drawerLayout.computeScroll();
        }
        assertFalse(main.drawerLayout.isDrawerOpen(3));
        // No exit screen yet, since back was spent on the drawer.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        main.onBackPressed();
        ShadowActivity.IntentForResult exit = shadowOf(main).getNextStartedActivityForResult();
        // The exit screen is started for a result so that main learns when it closes.
        assertEquals(111, exit.requestCode);
        assertEquals(PromoteActivity.class.getName(), exit.intent.getComponent().getClassName());
        assertEquals("ADMOB false false", exit.intent.getStringExtra("AD_NETWORK") + " " + exit.intent.getBooleanExtra("show_back_ad_admob", true)
                + " " + exit.intent.getBooleanExtra("show_back_ad_fan", true));
        PromoteActivity promote = Robolectric.buildActivity(PromoteActivity.class, exit.intent).setup().get();
        LinearLayout list = (LinearLayout) promote.findViewById(R.id.promote_list);
        assertEquals("Notes", ((TextView) list.getChildAt(0)).getText().toString());
        shadowOf(app()).clearNextStartedActivities();
        list.getChildAt(0).performClick();
        assertEquals(STORE_PAGE, nextStarted());
        promote.findViewById(R.id.btn_exit).performClick();
        assertTrue(promote.isFinishing());
        // A canceled result from the exit screen makes main finish as well.
        shadowOf(main).receiveResult(exit.intent, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void promotedAppIsOfferedOnceAndOpensItsStorePage() throws Exception {
        MainActivity main = startMain();
        awaitConfig();
        // The first starts list no promoted app in the drawer.
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.RecyclerView)).getAdapter().getItemCount());
        AlertDialog offer = DialogHelper.dialog;
        assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());
        // The offer dialog targets the promoted package from the config.
        assertEquals("com.example.notes", DialogHelper.actionTarget);
        shadowOf(app()).clearNextStartedActivities();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted before the started activity is read.
        idle(0);
        assertEquals(STORE_PAGE, nextStarted());
        assertNull(DialogHelper.dialog);
        startMain();
        awaitConfig();
        // A later start with the config fetched again shows no offer, so it is made only once.
        assertNull(DialogHelper.dialog);
    }
}
