/*
 * Tests the announcement and alarm service end to end under Robolectric. Each test stores
 * preferences, then start() posts an intent and runServices plays it on one service, while fire()
 * sends the scheduled PendingIntent and drains the main looper. Every media clip is faked at
 * CLIP_MILLIS long, so advancing the looper by multiples of it walks the clip queue kept in
 * BanglaClockUtil's statics a known number of steps. The controller is kept in a field so later
 * starts reach the same service, and tearDown stops the alarm so those statics do not carry into
 * the next test.
 */
package com.melvinor.bangla.speaking.clock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.Calendar;

public class AlarmServiceTest extends AppTestBase {
    /**
     * Length every fake clip reports; the idle times below are multiples of it so playback
     * advances by a known number of clips.
     */
    private static final int CLIP_MILLIS = 100;
    /**
     * Null until the first start; runServices builds it once and then reuses it, so the service
     * keeps its state across starts in one test.
     */
    private ServiceController<AfterTaskKillService> service;

    @Before
    public void setUp() {
        // Every data source handed to the shadow player reports this duration, so each clip
        // completes after CLIP_MILLIS of looper time.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(CLIP_MILLIS, 0));
    }

    @After
    public void tearDown() {
        // Runs after every test so an alarm still playing in the shared statics is ended before
        // the next test.
        BanglaClockUtil.stopAlarm();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    private long nextAlarm() {
        // Throws NullPointerException when nothing is scheduled, so tests that expect no alarm
        // call peekNextScheduledAlarm directly.
        return alarms().peekNextScheduledAlarm().triggerAtTime;
    }

    private void start(String action, boolean snooze) {
        // Action may be null, as in the custom-alarm test, which gives a start with no ACTION
        // extra.
        app().startService(new Intent(app(), AfterTaskKillService.class).putExtra("ACTION", action).putExtra("ALARM_SNOOZE", snooze));
        // The start is only queued by the application until runServices drains it into the
        // service.
        service = runServices(service);
    }

    private void fire() throws Exception {
        // Sends the pending intent as AlarmManager would at trigger time; idle(0) then runs what
        // it posted without moving the clock.
        alarms().peekNextScheduledAlarm().operation.send();
        idle(0);
    }

    private int raw(String name) {
        // Clip names are built from numbers at run time, so they are looked up by name; an unknown
        // name gives 0.
        return app().getResources().getIdentifier(name, "raw", app().getPackageName());
    }

    @Test
    public void announcementPlaysItsQueueVibratesAndSchedulesTheNext() throws Exception {
        // ANN_FREQ 3 gives the 15-minute cadence checked below, and ALARM_ID 2 selects the a_2
        // tone.
        prefs().edit().putInt("ANN_FREQ", 3).putInt("ALARM_ID", 2).commit();
        start("START_ALARM", false);
        long now = System.currentTimeMillis();
        assertTrue(nextAlarm() > now && nextAlarm() <= now + 15 * 60000);
        // The slot falls on a quarter-hour boundary of epoch time, so at 10:07 the next alarm is
        // 10:15.
        assertEquals(0, nextAlarm() % (15 * 60000));
        fire();
        // The queue opens with the tone, then ekhan, the time-of-day clip and the hour clip;
        // Calendar.HOUR runs 0 to 11, so 14:00 gives h_2.
        assertEquals(Arrays.asList(raw("a_2"), R.raw.ekhan, BanglaClockUtil.getTimeOfDayClip(), raw("h_" + Calendar.getInstance().get(Calendar.HOUR))),
                BanglaClockUtil.clipQueue.subList(0, 4));
        assertEquals(500, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // 210 ms completes clips 0 and 1 at 100 ms each, leaving the index on the third clip.
        idle(CLIP_MILLIS * 2 + 10);
        assertEquals(2, BanglaClockUtil.clipIndex);
        // Another 500 ms lets the rest of this queue play out.
        idle(CLIP_MILLIS * 5);
        assertFalse(BanglaClockUtil.isAlarmActive);
        assertTrue(nextAlarm() > System.currentTimeMillis());
        start("STOP_ALARM", false);
        // Stopping cancels the pending announcement, so nothing is left scheduled.
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void customAlarmComesUpInAlarmModeAndSnoozesItselfAfterFivePasses() throws Exception {
        // ANN_FREQ 7 selects the custom time, stored here as 6:30.
        prefs().edit().putInt("ANN_FREQ", 7).putInt("ALARM_CUSTOM_HOUR", 6).putInt("ALARM_CUSTOM_MIN", 30).putString("ALARM_TEXT", "Wake").commit();
        start("START_ALARM", false);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(nextAlarm());
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // The clock must be running before the alarm fires so the alarm intent is aimed at it.
        MainActivity main = startMain();
        fire();
        // The running clock is handed the alarm (singleTask).
        Intent alarmNow = shadowOf(app()).getNextStartedActivity();
        assertTrue(alarmNow.getBooleanExtra("ALARM_NOW", false));
        // Robolectric only records the started intent, so it is delivered by hand as singleTask
        // would deliver it.
        main.onNewIntent(alarmNow);
        assertEquals(View.GONE, main.findViewById(R.id.tool_bar).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.alarm_layout).getVisibility());
        assertNotNull(main.findViewById(R.id.text_alarm).getAnimation());
        // Gravity 3 is Gravity.LEFT and mode 1 is LOCK_MODE_LOCKED_CLOSED: the drawer cannot open
        // while the alarm shows.
        assertEquals(1, main.drawerLayout.getDrawerLockMode(3));
        // Clears earlier starts so the next runServices sees only what the alarm screen sends.
        shadowOf(app()).clearStartedServices();
        // Five passes over a queue of five 100 ms clips is 2.5 s; the extra 100 ms is margin
        // before the screen closes itself.
        idle(CLIP_MILLIS * 5 * 5 + 100);
        assertTrue(main.isFinishing());
        // Runs the start the closing screen queued, together with this one that carries no action.
        start(null, false);
        long snoozeAt = System.currentTimeMillis() + 5 * 60000;
        // The one-minute tolerance absorbs time passing between the service's reading of the clock
        // and this one.
        assertTrue(Math.abs(nextAlarm() - snoozeAt) < 60000);
    }

    private MainActivity alarmScreen() {
        // Set before building so MainActivity comes up directly in alarm mode.
        MainActivity.alarmActive = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).setup().get();
        // Drops starts made during creation so answer() sees only the reaction to the gesture.
        shadowOf(app()).clearStartedServices();
        return main;
    }

    /** 1 for a snooze handed to the service, 0 for a stop, -1 for nothing. */
    private static int answer() {
        Intent started = shadowOf(app()).getNextStartedService();
        // getNextStartedService consumes the intent, so each call reads only the start made since
        // the last one.
        return started == null ? -1 : started.getBooleanExtra("ALARM_SNOOZE", false) ? 1 : 0;
    }

    @Test
    public void seekBarVolumeKeysAndBackAnswerTheAlarmWhichSnoozesTwiceAtMost() {
        Calendar now = Calendar.getInstance();
        // The custom time is the current minute, so a third snooze moves it to this same minute
        // tomorrow.
        prefs().edit().putInt("ANN_FREQ", 7).putInt("SNOOZE_MIN", 10).putInt("ALARM_CUSTOM_HOUR", now.get(Calendar.HOUR_OF_DAY))
                .putInt("ALARM_CUSTOM_MIN", now.get(Calendar.MINUTE)).commit();
        // A tap in the middle leaves the bar alone at progress 50, one at the left edge snoozes at
        // 0, one at the right edge stops at 100.
        int[] touches = { 160, 0, 320 };
        for (int i = 0; i < 3; i++) {
            SeekBar bar = (SeekBar) alarmScreen().findViewById(R.id.alarm_SeekBar);
            swipe(bar, touches[i]);
            assertEquals(new int[] { -1, 1, 0 }[i], answer());
            assertEquals(new int[] { 50, 0, 100 }[i], bar.getProgress());
        }
        MainActivity main = null;
        for (int action = 0; action < 3; action++) {
            // VOL_BTN_ACTION 0 snoozes, 1 stops and 2 leaves the volume key unanswered, as the
            // expected answers show.
            prefs().edit().putInt("VOL_BTN_ACTION", action).commit();
            main = alarmScreen();
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
            assertEquals(new int[] { 1, 0, -1 }[action], answer());
        }
        // Cleared so the null check below proves back started no activity.
        shadowOf(app()).clearNextStartedActivities();
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());
        // A third snooze of the same alarm moves it to the next day's time.
        assertFalse(shadowOf(app()).peekNextStartedService().getBooleanExtra("ALARM_SNOOZE", true));
        // Plays the back press's start, which with its third snooze reschedules the custom time.
        service = runServices(service);
        // Zeroing seconds and milliseconds turns now into the stored custom minute; adding a day
        // gives the expected trigger.
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        now.add(Calendar.DATE, 1);
        assertEquals(now.getTimeInMillis(), nextAlarm());
        // A snooze start waits SNOOZE_MIN, 10 minutes here, from the present moment.
        start("START_ALARM", true);
        assertTrue(Math.abs(nextAlarm() - System.currentTimeMillis() - 10 * 60000) < 60000);
    }

    private static void swipe(SeekBar bar, int x) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the same x make a tap at that spot; y 5 falls inside the bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, 5, 0));
    }

    @Test
    public void clockChangeReschedulesAndNotificationFollowsTheCheckBox() {
        // ANN_FREQ 6 turns announcements off, as the empty schedule below shows.
        prefs().edit().putInt("ANN_FREQ", 6).putBoolean("IS_NOTIF_CHECKED", false).commit();
        start("START_ALARM", false);
        assertNull(alarms().peekNextScheduledAlarm());
        // With the notification box unchecked the service leaves the foreground.
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        prefs().edit().putInt("ANN_FREQ", 2).putBoolean("IS_NOTIF_CHECKED", true).commit();
        // A clock change makes the app read the new preferences and reschedule.
        app().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        idle(0);
        // ANN_FREQ 2 gives ten-minute boundaries.
        assertEquals(0, nextAlarm() % (10 * 60000));
        start("START_ALARM", false);
        // Checking the box brings the service back to the foreground with a notification.
        assertFalse(shadowOf(service.get()).isForegroundStopped());
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
    }
}
