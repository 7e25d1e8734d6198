/*
 * Robolectric tests of the ad flow on the main screen: the banner's choice between AdMob and
 * Facebook across launches and after a failure, the interstitial shown on leaving settings, and
 * how the remote config picks the network whose back ad the exit screen shows. Connectivity is
 * switched through the shadow ConnectivityManager, and idle(0) follows each step before the
 * assertions.
 */
package com.melvinor.bangla.speaking.clock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.melvinor.util.DialogHelper;
import com.melvinor.util.PromoteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.ArrayList;
import java.util.List;

public class AdsTest extends AppTestBase {
    private ActivityController<MainActivity> controller;

    /** Starts the clock and tells it of a connectivity change; the ads load after it. */
    private MainActivity launchOnline() {
        if (controller != null) {
            // Destroys the previous screen so that only one MainActivity lives per launch.
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        app().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        idle(0);
        return controller.get();
    }

    private static ShadowConnectivityManager connectivity() {
        return shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    private static NetworkInfo networkDown() {
        NetworkInfo network = ((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Returns the network that was active so that a test can put it back.
        connectivity().setActiveNetworkInfo(null);
        return network;
    }

    private static boolean shows(MainActivity main, int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void bannerAlternatesNetworksFromLaunchToLaunchAndLoadsOnce() {
        MainActivity main = launchOnline();
        assertTrue(shows(main, R.id.admob_adView) && !shows(main, R.id.fb_adView));
        // A second connectivity change must not reload the banner, so BOTTOM_BANNER_AD stays at 1.
        app().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        idle(0);
        assertEquals(1, prefs().getInt("BOTTOM_BANNER_AD", 0));
        // The next launch switches the banner to Facebook's, holding exactly one AdView.
        main = launchOnline();
        RelativeLayout facebook = (RelativeLayout) main.findViewById(R.id.fb_adView);
        assertTrue(shows(main, R.id.fb_adView) && !shows(main, R.id.admob_adView));
        assertTrue(facebook.getChildAt(0) instanceof com.facebook.ads.AdView);
        assertEquals(1, facebook.getChildCount());
    }

    @Test
    public void aFailedBannerHandsTheSlotToTheOtherNetwork() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.loadAds();
        // With the network down right after the request, the banner that shows is Facebook's.
        NetworkInfo network = networkDown();
        idle(0);
        assertTrue(shows(main, R.id.fb_adView) && !shows(main, R.id.admob_adView));
        assertEquals(1, ((RelativeLayout) main.findViewById(R.id.fb_adView)).getChildCount());
        main.loadAds();
        // The Facebook banner fails offline; AdMob's, asked for after that, loads online.
        new Handler(Looper.getMainLooper()).post(() -> connectivity().setActiveNetworkInfo(network));
        idle(0);
        assertTrue(shows(main, R.id.admob_adView) && !shows(main, R.id.fb_adView));
    }

    /** Which interstitials are loaded: A for AdMob's, F for Facebook's. */
    private static String loaded(MainActivity main) {
        return (main.admobInterstitialAd.isLoaded() ? "A" : "-") + (main.fbInterstitialAd.isAdLoaded() ? "F" : "-");
    }

    /** Leaves settings, without the ad that missing names ("A" or "F"): what is loaded then, and once a shown ad closed. */
    private static String leaveSettings(MainActivity main, String missing) {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        if (missing.equals("A")) {
            // Nulling one of SettingsActivity's ads takes that network out of the choice for this
            // leave.
            SettingsActivity.interstitialAd = null;
        } else if (missing.equals("F")) {
            SettingsActivity.facebookInterstitialAd = null;
        }
        settings.onBackPressed();
        String shown = loaded(main);
        idle(0);
        return shown + " " + loaded(main);
    }

    @Test
    public void leavingSettingsShowsAnInterstitialUnlessPremiumAndAClosedOneLoadsAgain() {
        MainActivity main = launchOnline();
        // Both interstitials are loaded after an online launch.
        assertEquals("AF", loaded(main));
        // Even counters try AdMob first, odd ones Facebook.
        assertEquals("-F AF", leaveSettings(main, ""));
        // On the second leave Facebook's ad is shown while AdMob's stays loaded, and afterwards
        // both are loaded again.
        assertEquals("A- AF", leaveSettings(main, ""));
        // The third leave would try AdMob, which is missing, so Facebook's ad is shown instead.
        assertEquals("A- AF", leaveSettings(main, "A"));
        // The fourth leave would try Facebook; with it missing, AdMob's ad is shown.
        assertEquals("-F AF", leaveSettings(main, "F"));
        prefs().edit().putBoolean("IS_PURCHASED", true).commit();
        // With IS_PURCHASED set nothing is shown, so both ads stay loaded throughout.
        assertEquals("AF AF", leaveSettings(main, ""));
    }

    @Test
    public void remoteConfigPicksAKnownNetworkWhoseBackAdTheExitScreenShows() throws Exception {
        List<String[]> received = new ArrayList<>();
        // A fetch before any config is served calls the listener once, with null.
        DialogHelper.loadAdConfig(app(), received::add, null, false);
        awaitConfig();
        assertEquals(1, received.size());
        assertNull(received.get(0));
        // An unknown network name falls back to ADMOB, and the Facebook back-ad flag stays off.
        serveConfig("xyz\ntrue\ntrue\n");
        MainActivity main = launchOnline();
        awaitConfig();
        assertEquals("ADMOB", MainActivity.adNetwork);
        assertFalse(MainActivity.showBackAdFan);
        // The lowercase "fan" still selects FAN.
        serveConfig("fan\nfalse\ntrue\n");
        main = launchOnline();
        awaitConfig();
        assertEquals("FAN", MainActivity.adNetwork);
        assertTrue(MainActivity.showBackAdFan && !MainActivity.showBackAdAdmob);
        main.onBackPressed();
        // Back on the main screen starts the exit screen for a result; its intent is reused for
        // both exit screens below.
        Intent exit = shadowOf(main).getNextStartedActivityForResult().intent;
        NetworkInfo network = networkDown();
        // Offline, the Facebook ad that was shown is not loaded again, and AdMob's is left alone.
        Robolectric.buildActivity(PromoteActivity.class, exit).setup();
        // Shown, and offline it cannot load again.
        assertFalse(main.fbInterstitialAd.isAdLoaded());
        assertTrue(main.admobInterstitialAd.isLoaded());
        connectivity().setActiveNetworkInfo(network);
        main.fbInterstitialAd.loadAd();
        idle(0);
        Robolectric.buildActivity(PromoteActivity.class, exit).setup();
        // Closing the back ad loads it again through MainInterstitialAdListener.
        assertTrue(main.fbInterstitialAd.isAdLoaded());
    }
}
