/*
 * Shared static helpers for the app's screens. Counters and flags live in the same private
 * preferences file the rest of the app uses, and counters are read first, then incremented.
 * loadAdConfig fetches the remote config on a worker thread and, back on the main thread, rebuilds
 * PromoteActivity's promoted lists, refreshes the drawer adapter, calls the listener and may offer
 * a promoted app. initialize must first be given the main screen, because the offer dialog and the
 * ad flag rely on the state it resets; showAlarmDialog and release pair up around a screen wake
 * lock.
 */
package com.melvinor.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.melvinor.bangla.speaking.clock.R;
import com.melvinor.billing.iab.util.BillingHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Static helpers and state shared by the screens: stored counters, Bengali digits, the remote
 * config, the promoted-app dialog and the store pages.
 */
public class DialogHelper {
    /**
     * Indexed by digit value, so '0' maps to the character at index 0 and '9' to the one at index
     * 9.
     */
    private static final String BENGALI_DIGITS = "০১২৩৪৫৬৭৮৯";
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";
    private static final String FACEBOOK_PAGE = "http://www.apps.example/contents/facebook_page.html";

    /** The promoted-app offer; DismissClickListener closes it. */
    public static AlertDialog dialog;
    /**
     * Set together with actionTarget when a promoted app is offered; initialize and onDialogClosed
     * clear both.
     */
    public static boolean actionPending;
    public static String actionTarget;
    public static Typeface typeface;
    /**
     * Text colour used until a theme sets another.
     */
    public static int themeColor = Color.WHITE;
    /**
     * Raw lists: DrawerAdapter shows titles through String.valueOf and casts icons to Integer
     * resource ids, so there must be at least as many icons as titles.
     */
    public static List menuTitles;
    public static List menuIcons;
    public static boolean showPromoteMenu;
    public static boolean buyEnabled = true;
    public static boolean mainActivityRunning;
    public static boolean mainActivityShown;
    /**
     * Set by the DrawerAdapter constructor so that a fresh config can refresh the drawer rows.
     */
    static RecyclerView.Adapter drawerAdapter;
    /**
     * Main screen set by initialize; promoted-app dialogs are built on it.
     */
    private static Activity activity;
    /**
     * Cleared by initialize and set by the first isAdLoaded after it.
     */
    private static boolean adsLoaded;
    private static PowerManager.WakeLock wakeLock;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_PREF", Context.MODE_PRIVATE);
    }

    /** Answers the stored value of the counter and stores it one higher. */
    public static int getCounter(Context context, String key) {
        int counter = prefs(context).getInt(key, 0);
        // Stored before returning, so the first call for a key answers 0 and the next answers 1.
        prefs(context).edit().putInt(key, counter + 1).commit();
        return counter;
    }

    /** Counts this call under key; true while the count is within limit. */
    public static boolean checkCount(Context context, String key, int limit) {
        // With limit 1 the first call reads 0 and 0 + 1 <= 1 is true; the second reads 1 and 2 <=
        // 1 is false.
        return getCounter(context, key) + 1 <= limit;
    }

    /** Puts Bengali digits in place of the digits of text for "BENGALI". */
    public static String localizeTime(Context context, String text, String language) {
        // A null or other language leaves the text unchanged; the match ignores case.
        if (!"BENGALI".equalsIgnoreCase(language)) {
            return text;
        }
        StringBuilder localized = new StringBuilder(text);
        for (int i = 0; i < localized.length(); i++) {
            char c = localized.charAt(i);
            if (c >= '0' && c <= '9') {
                // Only ASCII digits change; separators stay, so "10:05" keeps its colon.
                localized.setCharAt(i, BENGALI_DIGITS.charAt(c - '0'));
            }
        }
        return localized.toString();
    }

    public static String localizeNumber(Context context, int number, String language) {
        return localizeTime(context, String.valueOf(number), language);
    }

    /** Whole days from start to end; both keep the same time of day. */
    public static int daysBetween(Calendar start, Calendar end) {
        // Rounding to the nearest day absorbs a daylight-saving shift, so a span of 23 or 25 hours
        // still counts as one day.
        return (int) Math.round((end.getTimeInMillis() - start.getTimeInMillis()) / 86400000.0);
    }

    public static boolean isLeapYear(int year) {
        // Every fourth year is leap except centuries not divisible by 400: year 100 is not leap,
        // and year 400 is.
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    public static boolean isFirstRun(Context context) {
        boolean firstRun = prefs(context).getBoolean("IS_FIRST_RUN", true);
        // Cleared on the first call, so only that call sees true.
        prefs(context).edit().putBoolean("IS_FIRST_RUN", false).commit();
        return firstRun;
    }

    /** The drawer opens by itself on the first start only. */
    public static boolean shouldOpenDrawer(Context context) {
        return checkCount(context, "OPEN_DRAWER", 1);
    }

    /** Takes the main screen that offers promoted apps, with none offered and no ad asked for yet. */
    public static void initialize(Activity mainActivity) {
        activity = mainActivity;
        dialog = null;
        actionPending = false;
        actionTarget = null;
        adsLoaded = false;
    }

    public static void applyTypeface(ViewGroup group, Typeface typeface) {
        // Buttons and other TextView subclasses are included.
        for (TextView text : textViews(group, new ArrayList<TextView>())) {
            text.setTypeface(typeface);
        }
    }

    /** Gives every text in the group the theme's colour. */
    public static void applyTheme(ViewGroup group, int color) {
        for (TextView text : textViews(group, new ArrayList<TextView>())) {
            text.setTextColor(color);
        }
    }

    /** Adds every TextView under group, at any depth, to found. */
    private static List<TextView> textViews(ViewGroup group, List<TextView> found) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                found.add((TextView) child);
            } else if (child instanceof ViewGroup) {
                // The recursion fills the same list, so the caller gets the TextViews of every
                // level at once.
                textViews((ViewGroup) child, found);
            }
        }
        return found;
    }

    public static boolean isServiceRunning(Context context, Class serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by fully qualified class name among all running services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as offline.
        return info != null && info.isConnected();
    }

    /** The first call for a screen answers false and counts its ads as loaded from then on. */
    public static boolean isAdLoaded(Context context) {
        // The flag is static and only initialize clears it, so across screens only the first call
        // after initialize answers false.
        boolean loaded = adsLoaded;
        adsLoaded = true;
        return loaded;
    }

    public static boolean isPurchased(Context context) {
        return prefs(context).getBoolean(BillingHelper.PURCHASED, false);
    }

    public static boolean isPremium(Context context) {
        return isPurchased(context);
    }

    /**
     * Fetches the remote config (address, or the config.url setting when null) in the background
     * and hands its lines to listener on the main thread, null when it can't be had. Lines 0 to 2
     * are the ad settings; each further line is a promoted app, "package|title".
     */
    public static void loadAdConfig(Context context, final ConfigListener listener, String address, final boolean offerPromoted) {
        // An explicit address wins, then the config.url system property, then the string resource.
        final String url = address != null ? address : System.getProperty("config.url", context.getString(R.string.config_url));
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // The network work runs off the main thread, and results go back through mainHandler.
        new Thread(() -> {
            String[] config = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Both timeouts are 10 seconds, so a stalled server ends in an IOException and a
                // null config instead of a thread that waits forever.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                List<String> lines = new ArrayList<>();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                        // Blank lines are dropped and the others trimmed, so the ad settings are
                        // the first three non-empty lines.
                        if (!line.trim().isEmpty()) {
                            lines.add(line.trim());
                        }
                    }
                }
                config = lines.toArray(new String[0]);
            } catch (IOException e) {
                // Only I/O failures are caught here; config stays null, and the listener is still
                // called.
                System.out.println("Config not received: " + e);
            }
            final String[] received = config;
            mainHandler.post(() -> {
                if (received != null) {
                    // The lists are replaced only on success, so a failed fetch keeps the previous
                    // promoted apps.
                    PromoteActivity.promotedIds.clear();
                    PromoteActivity.promotedTitles.clear();
                    for (int i = 3; i < received.length; i++) {
                        // The limit of 2 keeps any later '|' in the title: "pkg|My App" gives id
                        // pkg and title My App, and a line with no '|' uses its id as its title.
                        String[] app = received[i].split("\\|", 2);
                        PromoteActivity.promotedIds.add(app[0].trim());
                        PromoteActivity.promotedTitles.add(app.length > 1 ? app[1].trim() : app[0].trim());
                    }
                    if (drawerAdapter != null) {
                        drawerAdapter.notifyDataSetChanged();
                    }
                }
                // Called on success and on failure alike, before any offer is shown.
                listener.onConfigReceived(received);
                if (offerPromoted) {
                    offerPromotedApp();
                }
            });
        }).start();
    }

    /** Offers the first promoted app not offered before, so no app is offered twice. */
    private static void offerPromotedApp() {
        // Nothing is offered before initialize or while the main screen is finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        for (int i = 0; i < PromoteActivity.promotedIds.size(); i++) {
            String id = PromoteActivity.promotedIds.get(i);
            if (!prefs(activity).getBoolean("OFFERED_" + id, false)) {
                // Marked as offered before it is shown, so even a dismissed offer never comes
                // back.
                prefs(activity).edit().putBoolean("OFFERED_" + id, true).commit();
                actionTarget = id;
                actionPending = true;
                dialog = new AlertDialog.Builder(activity).setTitle("Try our app")
                        .setMessage(PromoteActivity.promotedTitles.get(i))
                        .setPositiveButton("Open", new DismissClickListener(activity))
                        .setNegativeButton("Later", null).create();
                dialog.show();
                // At most one offer is shown per call.
                return;
            }
        }
    }

    /** 1 shares the app's store page, 4 opens the maker's Facebook page, 7 the store page of target. */
    public static void performAction(Context context, int code, String target) {
        Intent intent;
        if (code == 1) {
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, STORE_PAGE + context.getPackageName());
            intent = Intent.createChooser(share, "Share via");
        } else if (code == 4) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_PAGE));
        } else if (code == 7) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE + target));
        } else {
            // Other codes do nothing.
            return;
        }
        // NEW_TASK lets the call start an activity from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void onDialogClosed(Activity activity) {
        // Resets the same offer state that initialize resets.
        dialog = null;
        actionPending = false;
        actionTarget = null;
    }

    public static int getResourceId(Context context, String name, String type) {
        // getIdentifier answers 0 when no such resource exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** Wakes the screen for the alarm and names it; release() lets the screen sleep again. */
    public static void showAlarmDialog(Context context) {
        // Releasing first keeps a second alarm from leaving the earlier lock held.
        release();
        wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "clock:alarm");
        // The timeout lets the lock go by itself after ten minutes if release is never called.
        wakeLock.acquire(10 * 60 * 1000L);
        String alarmText = prefs(context).getString("ALARM_TEXT", "");
        // An empty ALARM_TEXT shows "Alarm".
        Toast.makeText(context, alarmText.isEmpty() ? "Alarm" : alarmText, Toast.LENGTH_LONG).show();
    }

    public static void release() {
        // A timed lock may already have lapsed, and isHeld keeps release from being called on a
        // lock that is no longer held.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
    }
}
