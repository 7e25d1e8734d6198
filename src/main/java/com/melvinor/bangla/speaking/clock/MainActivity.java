/*
 * Runs the main clock screen: a shimmering 12-hour time with seconds, the Bengali and Gregorian
 * dates, the weekday and the season, refreshed by a handler-posted ClockTickRunnable between
 * onResume and onPause. It also loads ads, fills a drawer menu and routes menu, back and volume
 * keys. onCreate starts AfterTaskKillService. The static alarmActive flag switches the screen into
 * alarm mode, which is set by onNewIntent with ALARM_NOW or read in onCreate. In that mode the
 * toolbar is hidden, the drawer is locked and back or a volume key calls startAlarm. startAlarm
 * hands off to the service and finishes the activity.
 */
package com.melvinor.bangla.speaking.clock;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melvinor.billing.iab.util.BillingHelper;
import com.melvinor.util.DialogHelper;
import com.melvinor.util.DrawerAdapter;
import com.melvinor.util.OnMenuItemSelectedListener;
import com.melvinor.util.PromoteActivity;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainActivity
  extends AppCompatActivity
{
  /**
   * Default network name passed to PromoteActivity as the AD_NETWORK extra when back is pressed.
   */
  static String adNetwork = "ADMOB";
    /**
     * Uses a 12-hour hour field with seconds and no AM/PM marker, so the time-of-day name from
     * BanglaClockUtil supplies the part of day.
     */
    private static DateFormat timeFormat;
    static String fbBannerId = "YOUR_FB_BANNER_PLACEMENT_ID";
    static String fbInterstitialId = "YOUR_FB_INTERSTITIAL_PLACEMENT_ID";
    /**
     * Created fresh in each onResume and removed in onPause, so at most one tick chain runs while
     * the screen is in the foreground.
     */
    private Runnable tickRunnable;
    private Toolbar toolbar;
    private SeekBar alarmSeekBar;
    InterstitialAd fbInterstitialAd;
    com.google.android.gms.ads.InterstitialAd admobInterstitialAd;
    private DrawerAdapter adapter;
    DrawerLayout drawerLayout;
    Handler handler;
    /**
     * Request code 111, shared by onBackPressed, which launches PromoteActivity, and
     * onActivityResult, which recognises its return.
     */
    final int promoteRequestCode;
    Shimmer shimmer;
    /**
     * menuTitles, menuIds and menuIcons are parallel lists: index 0 is the alarm settings entry
     * and index 1 the privacy policy entry in all three.
     */
    private List menuTitles;
    List menuIds;
    private List menuIcons;
    List adNetworks;
    private final BroadcastReceiver connectivityReceiver;
    private InterstitialAdListener fbAdListener;
    private OnMenuItemSelectedListener adapterListener;

    /**
     * Static, so other classes can read it and the value survives activity recreation; onNewIntent
     * sets it and startAlarm clears it.
     */
    public static boolean alarmActive = false;
    /**
     * Forwarded to PromoteActivity as the show_back_ad_fan and show_back_ad_admob extras.
     */
    static boolean showBackAdFan = false;
    static boolean showBackAdAdmob = false;
    private static String appKey = "";


    private static String language = "BENGALI";
    static {
        MainActivity.timeFormat = new SimpleDateFormat("hh:mm:ss");
    }

    /**
     * Listeners and the connectivity receiver are built here with a reference to this activity.
     * onCreate later registers the receiver and hands the adapter listener to the adapter.
     */
    public MainActivity() {
        this.handler = new Handler();
        this.promoteRequestCode = 111;
        this.shimmer = new Shimmer();
        this.menuTitles = new ArrayList<>(Arrays.asList("Alarm Settings", "Privacy Policy"));
        this.menuIds = new ArrayList<>(Arrays.asList("custom.alarm.settings", "melvinor.privacy.policy"));
        this.menuIcons = new ArrayList<>(Arrays.asList(R.drawable.ic_settings_black, R.drawable.ic_user));
        this.adNetworks = new ArrayList<>(Arrays.asList("ADMOB", "FAN"));
        this.connectivityReceiver = new NetworkChangeReceiver(this);
        this.fbAdListener = new MainInterstitialAdListener(this);
        this.adapterListener = new MenuSelectListener(this);
    }
    
    /**
     * The toolbar is only toggled outside alarm mode, because showAlarmLayout hides it. INVISIBLE
     * keeps the space reserved.
     */
    final void toggleToolbar() {
        if (!MainActivity.alarmActive) {
            this.toolbar.setVisibility(((this.toolbar.getVisibility() == View.VISIBLE) ? View.INVISIBLE : View.VISIBLE));
        }
    }

    /**
     * Shows exactly one bottom banner and always creates and starts loading both interstitials, so
     * either network's ad is available to hand to PromoteActivity and SettingsActivity.
     */
    final void loadAds() {
        // The stored counter decides whether AdMob or Facebook serves the bottom banner
        int adChoice = DialogHelper.getCounter(this.getApplicationContext(), "BOTTOM_BANNER_AD");
        AdView admobAdView = (AdView)this.findViewById(R.id.admob_adView);
        RelativeLayout fbAdViewLayout = (RelativeLayout)this.findViewById(R.id.fb_adView);
        // For example, a counter of 4 selects the AdMob view and hides the Facebook container. A
        // counter of 5 adds a new Facebook AdView to the container and hides the AdMob view.
        if (adChoice % 2 == 0) {
            admobAdView.loadAd(new AdRequest.Builder().build());
            // Only the chosen banner takes layout space.
            fbAdViewLayout.setVisibility(View.GONE);
            admobAdView.setVisibility(View.VISIBLE);
            admobAdView.bringToFront();
            // The listener receives both banner views, so it can act on the hidden one when this
            // load reports an event.
            admobAdView.setAdListener(new AdFailoverListener(this, fbAdViewLayout, admobAdView));
        }
        else {
            com.facebook.ads.AdView adView = new com.facebook.ads.AdView(this, MainActivity.fbBannerId, AdSize.BANNER_320_50);
            fbAdViewLayout.addView(adView);
            adView.loadAd();
            admobAdView.setVisibility(View.GONE);
            fbAdViewLayout.setVisibility(View.VISIBLE);
            fbAdViewLayout.bringToFront();
            adView.setAdListener(new FacebookAdFallbackListener(this, admobAdView, fbAdViewLayout));
        }
        // The AdMob interstitial needs its unit id set before loadAdmobInterstitial issues the
        // request.
        this.admobInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        this.admobInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));
        this.loadAdmobInterstitial();
        this.fbInterstitialAd = new InterstitialAd(this, MainActivity.fbInterstitialId);
        this.fbInterstitialAd.loadAd();
        this.fbInterstitialAd.setAdListener(this.fbAdListener);
    }

    /**
     * Asks which Bengali calendar to use; onCreate shows it only on first run.
     */
    private void showCalendarTypeDialog() {
        AlertDialog.Builder calendarTypeDialogBuilder = new AlertDialog.Builder(this);
        calendarTypeDialogBuilder.setTitle("Select বাংলা ক্যালেন্ডার Type");
        calendarTypeDialogBuilder.setIcon(R.drawable.ic_ex);
        calendarTypeDialogBuilder.setCancelable(true);
        final SharedPreferences pref = this.getSharedPreferences(this.getPackageName() + "_PREF", MODE_PRIVATE);
        // Item 0 is preselected. Clicks go to CalendarItemClickListener, and the OK button's
        // listener receives the shared preferences, presumably to store the choice.
        calendarTypeDialogBuilder.setSingleChoiceItems(new CharSequence[] { "পশ্চিমবঙ্গ", "বাংলাদেশ" }, 0, new CalendarItemClickListener(this));
        calendarTypeDialogBuilder.setPositiveButton("OK", new CalendarChoiceListener(this, pref));
        calendarTypeDialogBuilder.show();
    }

    /**
     * Called on each tick; it rewrites every date and time field from the current clock.
     */
    final void updateClock() {
        // BanglaClockUtil reads its context and preferences from static fields, so these must be
        // set before any of its getters below run.
        BanglaClockUtil.context = this.getApplicationContext();
        BanglaClockUtil.preferences = this.getSharedPreferences(this.getPackageName() + "_PREF", MODE_PRIVATE);
        final ShimmerTextView shimmerTimeText = (ShimmerTextView)this.findViewById(R.id.text_time_main);
        shimmerTimeText.setText(BanglaClockUtil.getTimeOfDayName() + " " + DialogHelper.localizeTime(this, timeFormat.format(new Date()), language));
        // Shimmer runs only on API 16 and above; older devices show plain text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.shimmer.start(shimmerTimeText);
        }
        final TextView bengaliDateText = (TextView)this.findViewById(R.id.text_date_beng_main);
        // Built as the localized day, month name and localized year, each converted with language
        // "BENGALI".
        bengaliDateText.setText(DialogHelper.localizeNumber(this, BanglaClockUtil.getBengaliDay(), language) + " " + BanglaClockUtil.getBanglaMonthName() + " " + DialogHelper.localizeNumber(this, BanglaClockUtil.getBengaliYear(), language));
        final TextView dayText = (TextView)this.findViewById(R.id.text_day_main);
        dayText.setText(BanglaClockUtil.getDayName());
        // Saturday and Sunday are shown in red
        if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            dayText.setTextColor(this.getResources().getColor(R.color.my_red));
        }
        else {
            dayText.setTextColor(this.getResources().getColor(R.color.my_yellow));
        }
        ((TextView)this.findViewById(R.id.text_date_eng_main)).setText(DialogHelper.localizeNumber(this, Calendar.getInstance().get(Calendar.DATE), language) + " " + BanglaClockUtil.getGregorianMonthName() + " " + DialogHelper.localizeNumber(this, Calendar.getInstance().get(Calendar.YEAR), language));
        ((TextView)this.findViewById(R.id.text_season_main)).setText(BanglaClockUtil.getSeasonName());
    }

    /**
     * Switches the screen into alarm mode. The caller locks the drawer afterwards.
     */
    private void showAlarmLayout() {
        this.toolbar.setVisibility(View.GONE);
        BanglaClockUtil.activity = this;
        // Fades from transparent to opaque over 500 ms after a 500 ms delay, then restarts forever.
        final AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(500L);
        alphaAnimation.setStartOffset(500L);
        alphaAnimation.setRepeatMode(Animation.RESTART);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        final SharedPreferences sharedPreferences = this.getSharedPreferences(this.getPackageName() + "_PREF", MODE_PRIVATE);
        (this.findViewById(R.id.text_alarm)).setVisibility((sharedPreferences.getString("ALARM_TEXT", "").isEmpty() ? View.GONE : View.VISIBLE));
        ((TextView)this.findViewById(R.id.text_alarm)).setText(sharedPreferences.getString("ALARM_TEXT", ""));
        ((TextView)this.findViewById(R.id.text_alarm)).startAnimation(alphaAnimation);
        // The alarm text is hidden when the ALARM_TEXT preference is empty or absent, yet it is
        // still animated, so it blinks only when shown.
        this.findViewById(R.id.alarm_layout).setVisibility(View.VISIBLE);
        (this.alarmSeekBar = (SeekBar)this.findViewById(R.id.alarm_SeekBar)).setOnSeekBarChangeListener(new SeekBarSnapListener(this));
    }

    /**
     * Requires admobInterstitialAd to be created and given a unit id, as loadAds does first.
     */
    private void loadAdmobInterstitial() {
        final AdRequest adRequest = new AdRequest.Builder().build();
        this.admobInterstitialAd.loadAd(adRequest);
    }

    /**
     * Ends alarm mode: it stops the current alarm sound through BanglaClockUtil, sends START_ALARM
     * to AfterTaskKillService with a snooze flag, clears alarmActive and closes the activity.
     */
    public void startAlarm(final boolean autoSnooze) {
        BanglaClockUtil.stopAlarm();
        // Key is unique per day and alarm time
        final String alarmKey = "AUTO_SNOOZE_ALARM_FOR_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + BanglaClockUtil.getCustomHour() + BanglaClockUtil.getCustomMinute();
        final Intent intent = new Intent(this.getApplicationContext(), AfterTaskKillService.class);
        intent.putExtra("ACTION", "START_ALARM");
        // Snooze is requested only when autoSnooze is true and DialogHelper.checkCount returns
        // true for this day's alarm key with a limit of 2. Manual dismissal always sends false.
        if (autoSnooze) {
            if (DialogHelper.checkCount(this, alarmKey, 2)) {
                intent.putExtra("ALARM_SNOOZE", true);
            }
            else {
                intent.putExtra("ALARM_SNOOZE", false);
            }
        }
        else {
            intent.putExtra("ALARM_SNOOZE", false);
        }
        // From API 26 the service is started as a foreground service; earlier releases use a plain
        // startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startForegroundService(intent);
        }
        else {
            this.startService(intent);
        }
        MainActivity.alarmActive = false;
        // alarmActive is cleared before finish(), so a later launch opens in normal clock mode.
        DialogHelper.release();
        this.finish();
    }

    /**
     * Outside alarm mode every key takes the normal path. During an alarm the volume keys are
     * consumed and return true. The VOL_BTN_ACTION preference picks the action: 0 snoozes through
     * startAlarm(true), 1 dismisses through startAlarm(false), and any other value does nothing.
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        boolean dispatch = true;
        if (!MainActivity.alarmActive) {
            dispatch = super.dispatchKeyEvent(event);
        }
        else {
            final int volumeButtonPref = this.getSharedPreferences(this.getPackageName() + "_PREF", MODE_PRIVATE).getInt("VOL_BTN_ACTION", 0);
            final int action = event.getAction();
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_VOLUME_UP: {
                    // Only ACTION_DOWN acts. The matching ACTION_UP is still consumed, so the
                    // volume never changes during an alarm.
                    if (action == KeyEvent.ACTION_DOWN) {
                        if (volumeButtonPref == 0) {
                            this.startAlarm(true);
                            break;
                        }
                        if (volumeButtonPref == 1) {
                            this.startAlarm(false);
                            break;
                        }
                    }
                    break;
                }
                case KeyEvent.KEYCODE_VOLUME_DOWN: {
                    if (action == KeyEvent.ACTION_DOWN) {
                        if (volumeButtonPref == 0) {
                            this.startAlarm(true);
                            break;
                        }
                        if (volumeButtonPref == 1) {
                            this.startAlarm(false);
                            break;
                        }
                    }
                    break;
                }
                // Keys other than volume keep their normal handling even during an alarm.
                default: {
                    dispatch = super.dispatchKeyEvent(event);
                    break;
                }
            }
        }
        return dispatch;
    }

    /**
     * Shows a dialog with the next five-minute boundary as zero-padded hh:mm. At 11:58, i = 2
     * gives m = 60, which becomes 12:00. At 12:57 the hour reads 0 and becomes 12, then m = 60
     * pushes it to 13 and wraps it to "01:00".
     */
    public void showNextAnnouncement() {
        int h = Calendar.getInstance().get(Calendar.HOUR);
        // HOUR runs from 0 to 11; noon and midnight are shown as 12 on the twelve-hour clock.
        if (h == 0) {
            h = 12;
        }
        int m = Calendar.getInstance().get(Calendar.MINUTE);
        // Round up to the next multiple of five minutes
        int i = 1;
        // If m is already a multiple of five, i = 5 is the first hit, so the result is strictly
        // later: 10:15 gives 10:20.
        while (i <= 5) {
            if ((m + i) % 5 == 0) {
                m += i;
                break;
            }
            ++i;
        }
        // Reaching 60 rolls over into the next hour, and 12 rolls over to 1.
        if (m == 60) {
            m = 0;
            ++h;
            if (h > 12) {
                h -= 12;
                m = 0;
            }
        }
        // Both fields are padded to two digits, so 9 becomes "09".
        StringBuilder sb;
        if (h < 10) {
            sb = new StringBuilder("0");
            sb = sb.append(h);
        }
        else {
            sb = new StringBuilder(String.valueOf(h));
        }
        String hour = sb.toString();
        String minute;
        if (m < 10) {
            sb = new StringBuilder("0");
            sb = sb.append(m);
        }
        else {
            sb = new StringBuilder(String.valueOf(m));
        }
        minute = sb.toString();
        new AlertDialog.Builder(this).setIcon(R.drawable.ic_ex).setTitle("Alert").setMessage("Next announcement at: " + hour + ":" + minute + "\nClick on top right corner Settings icon for more options.").setPositiveButton("OK", new DismissDialogListener(this)).create().show();
    }

    /**
     * A return from PromoteActivity finishes the screen, then the result still goes to the billing
     * helper. The superclass gets results the helper does not handle.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // promoteRequestCode is the request code used by onBackPressed for PromoteActivity. Its
        // return ends the app.
        if (requestCode == this.promoteRequestCode) {
            super.onActivityResult(requestCode, resultCode, data);
            this.finish();
        }
        if (this.adapter.getBillingHelper() != null && !this.adapter.getBillingHelper().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back presses are checked in order: alarm mode snoozes, an open drawer closes, and otherwise
     * PromoteActivity opens. The app finishes only when PromoteActivity returns.
     */
    @Override
    public void onBackPressed() {
        if (MainActivity.alarmActive) {
            this.startAlarm(true);
        }
        else if (this.drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            this.drawerLayout.closeDrawers();
        }
        else {
            // The interstitials are passed through static fields for PromoteActivity to show. The
            // request code makes onActivityResult finish this screen afterwards.
            PromoteActivity.admobInterstitialAd = this.admobInterstitialAd;
            PromoteActivity.fbInterstitialAd = this.fbInterstitialAd;
            final Intent promoteIntent = new Intent(this.getApplicationContext(), PromoteActivity.class);
            promoteIntent.putExtra("AD_NETWORK", MainActivity.adNetwork);
            promoteIntent.putExtra("show_back_ad_admob", MainActivity.showBackAdAdmob);
            promoteIntent.putExtra("show_back_ad_fan", MainActivity.showBackAdFan);
            this.startActivityForResult(promoteIntent, this.promoteRequestCode);
        }
    }

    /**
     * The order matters: window flags are added before the layout is set, DialogHelper receives
     * the menu lists before initialize, and the toolbar is assigned before the drawer toggle uses
     * it.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Show over the lock screen and dismiss the keyguard
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        this.setContentView(R.layout.activity_main);
        // Marks the main screen as running and shown through DialogHelper's static flags.
        DialogHelper.mainActivityRunning = true;
        DialogHelper.mainActivityShown = true;
        // The promote menu is hidden when DialogHelper.checkCount returns true for the
        // SHOW_PROMOTE_MENU key with limit 2.
        if (DialogHelper.checkCount(this.getApplicationContext(), "SHOW_PROMOTE_MENU", 2)) {
            DialogHelper.showPromoteMenu = false;
        }
        else {
            DialogHelper.showPromoteMenu = true;
        }
        DialogHelper.menuTitles = this.menuTitles;
        DialogHelper.menuIcons = this.menuIcons;
        DialogHelper.initialize(this);
        DialogHelper.typeface = Typeface.createFromAsset(this.getAssets(), "fonts/Kalpurush.ttf");
        // The drawer adapter also owns the billing helper that onActivityResult, onDestroy and the
        // buy menu item use.
        this.adapter = new DrawerAdapter(this, MainActivity.appKey);
        this.adapter.setMenuListener(this.adapterListener);
        // Tiles the b02 bitmap in both directions as the drawer layout background.
        final BitmapDrawable bitmap = (BitmapDrawable)this.getResources().getDrawable(R.drawable.b02);
        bitmap.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        this.findViewById(R.id.DrawerLayout).setBackgroundDrawable(bitmap);
        // Listens for connectivity broadcasts until onDestroy unregisters the receiver.
        final IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        this.registerReceiver(this.connectivityReceiver, filter);
        this.setSupportActionBar(this.toolbar = (Toolbar)this.findViewById(R.id.tool_bar));
        final RecyclerView recyclerView = (RecyclerView)this.findViewById(R.id.RecyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(this.adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.drawerLayout = (DrawerLayout)this.findViewById(R.id.DrawerLayout);
        final ActionBarDrawerToggle actionBarDrawerToggle = new DrawerToggleListener(this, this, this.drawerLayout, this.toolbar, R.string.openDrawer, R.string.closeDrawer);
        this.drawerLayout.setDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        this.findViewById(R.id.linear_main).setOnClickListener(new MainClickListener(this));
        DialogHelper.applyTypeface((ViewGroup)this.findViewById(R.id.DrawerLayout), DialogHelper.typeface);
        Intent intent = new Intent(this.getApplicationContext(), AfterTaskKillService.class);
        intent.putExtra("ACTION", "START_ALARM");
        // The calendar type dialog appears only on first run.
        if (DialogHelper.isFirstRun(this)) {
            this.showCalendarTypeDialog();
        }
        // The service is started only when it is not already running, so reopening the screen does
        // not send START_ALARM again.
        if (!DialogHelper.isServiceRunning(this.getApplicationContext(), AfterTaskKillService.class)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.startForegroundService(intent);
            }
            else {
                this.startService(intent);
            }
        }
        if (MainActivity.alarmActive) {
            this.showAlarmLayout();
            // The drawer cannot be opened during an alarm.
            this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        else if (DialogHelper.shouldOpenDrawer(this)) {
            this.drawerLayout.openDrawer(Gravity.LEFT);
        }
        // Hands the ad configuration load a callback bound to this activity.
        DialogHelper.loadAdConfig(this, new AdNetworkCallback(this), null, true);
    }

    /**
     * The buy item is hidden when the user is premium, has purchased, or buying is disabled. The
     * adapter keeps the menu so it can change it later.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.main, menu);
        if (DialogHelper.isPremium(this) || DialogHelper.isPurchased(this) || !DialogHelper.buyEnabled) {
            menu.findItem(R.id.action_buy).setVisible(false);
        }
        this.adapter.setMenu(menu);
        return true;
    }

    /**
     * Cleans up what onCreate and loadAds set up: the billing helper, the connectivity receiver
     * and the Facebook interstitial.
     */
    @Override
    public void onDestroy() {
        if (this.adapter != null) {
            final BillingHelper iabHelper = this.adapter.getBillingHelper();
            if (iabHelper != null) {
                // An IllegalArgumentException from dispose is caught and ignored, so the receiver
                // is still unregistered and super.onDestroy still runs.
                try {
                    iabHelper.dispose();
                }
                catch (IllegalArgumentException ex) {}
            }
        }
        this.unregisterReceiver(this.connectivityReceiver);
        if (this.fbInterstitialAd != null) {
            this.fbInterstitialAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * A new intent with the ALARM_NOW extra turns an existing screen into alarm mode, as onCreate
     * does on a fresh start.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("ALARM_NOW", false)) {
            MainActivity.alarmActive = true;
            this.showAlarmLayout();
            this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Share, buy and settings are handled here; any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = true;
        final int id = item.getItemId();
        if (id == R.id.action_share) {
            DialogHelper.performAction(this, 1, null);
        }
        else if (id == R.id.action_buy) {
            this.adapter.purchase();
        }
        else if (id == R.id.action_settings) {
            // SettingsActivity gets the already-loaded interstitials through static fields rather
            // than loading its own.
            SettingsActivity.interstitialAd = this.admobInterstitialAd;
            SettingsActivity.facebookInterstitialAd = this.fbInterstitialAd;
            this.startActivity(new Intent(this.getApplicationContext(), SettingsActivity.class));
        }
        else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Stops the clock updates while the screen is not visible.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (this.handler != null) {
            this.handler.removeCallbacks(this.tickRunnable);
            // Passing null removes every callback and message still queued on this handler, not
            // only the tick runnable.
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * A new tick runnable is posted at once, so the clock is drawn immediately on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.tickRunnable = new ClockTickRunnable(this);
        this.handler.post(this.tickRunnable);
    }
}
