/*
 * Tests the settings screen: how stored preferences fill it, how its controls behave, and what
 * Save writes. Each test opens a fresh SettingsActivity through a controller kept in a field so a
 * test can pause or stop it, and media clips are faked at 200 ms so the tone preview ends on a
 * known schedule. Save writes every option to the shared preferences and starts the service with
 * START_ALARM or STOP_ALARM depending on the announcement frequency; back and home leave without
 * writing anything.
 */
package com.melvinor.bangla.speaking.clock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TreeMap;

public class SettingsTest extends AppTestBase {
    /**
     * Kept so a test can drive the activity through pause and stop.
     */
    private ActivityController<SettingsActivity> controller;

    @Before
    public void setUp() {
        // Each preview clip lasts 200 ms, so 300 ms of looper time is enough for it to end.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    private SettingsActivity open() {
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        return controller.get();
    }

    private static boolean checked(SettingsActivity settings, int id) {
        return ((RadioButton) settings.findViewById(id)).isChecked();
    }

    private static int background(SettingsActivity settings) {
        // Reads which drawable resource the play button's background came from, to tell play from
        // stop.
        return shadowOf(settings.playButton.getBackground()).getCreatedFromResId();
    }

    @Test
    public void opensWithTheStoredValues() {
        // ANN_FREQ 7 stands for the custom time 13:05 as shown on the radio label below.
        prefs().edit().putBoolean("IS_WEST_BENGAL_CAL", false).putBoolean("IS_WB_CAL_TYPE_BISUDDHA", false).putInt("ANN_FREQ", 7)
                .putInt("ALARM_CUSTOM_HOUR", 13).putInt("ALARM_CUSTOM_MIN", 5).putInt("SNOOZE_MIN", 10).putString("ALARM_TEXT", "Office")
                .putBoolean("IS_NOTIF_CHECKED", false).putInt("ALARM_ID", 3).putInt("WIDGET_BACK", 5).putInt("VOL_BTN_ACTION", 2).commit();
        SettingsActivity settings = open();
        for (int id : new int[] { R.id.radio_bd, R.id.radio_wb_surya, R.id.radio_freq_custom, R.id.radio_snooze_10 }) {
            assertTrue(checked(settings, id));
        }
        assertEquals("Alarm Time @ 1:05 PM", ((RadioButton) settings.findViewById(R.id.radio_freq_custom)).getText().toString());
        assertEquals("Office", settings.alarmNameInput.getText().toString());
        assertTrue(settings.vibrateCheckBox.isChecked() && !settings.notifCheckBox.isChecked());
        // The three spinners open at the stored ALARM_ID, WIDGET_BACK and VOL_BTN_ACTION
        // positions.
        assertEquals("3 5 2", settings.alarmSpinner.getSelectedItemPosition() + " " + settings.bgColorSpinner.getSelectedItemPosition() + " "
                + settings.volBtnSpinner.getSelectedItemPosition());
    }

    @Test
    public void buttonsInRowsCheckOneAtATime() {
        SettingsActivity settings = open();
        // Without stored values the 5-minute frequency is checked.
        assertEquals(R.id.radio_freq_5, settings.annFreqGroup.getCheckedRadioButtonId());
        settings.findViewById(R.id.radio_freq_30).performClick();
        settings.findViewById(R.id.radio_freq_no).performClick();
        // The buttons sit in separate rows, yet checking one clears the rest of the group.
        assertFalse(checked(settings, R.id.radio_freq_5) || checked(settings, R.id.radio_freq_30));
        assertEquals(R.id.radio_freq_no, settings.annFreqGroup.getCheckedRadioButtonId());
    }

    @Test
    public void customTimeIsPickedAndRoundedToFiveMinutes() {
        SettingsActivity settings = open();
        RadioButton custom = (RadioButton) settings.findViewById(R.id.radio_freq_custom);
        // With no stored time the label shows the current one.
        assertEquals("Alarm Time @ " + new SimpleDateFormat("h:mm a", Locale.US).format(new Date()), custom.getText().toString());
        // Each row is picked hour and minute, then stored hour and minute: 7:12 rounds to 7:10,
        // 7:13 to 7:15, and 23:58 wraps to 0:00.
        int[][] picks = { { 7, 12, 7, 10 }, { 7, 13, 7, 15 }, { 23, 58, 0, 0 } };
        String[] labels = { "Alarm Time @ 7:10 AM", "Alarm Time @ 7:15 AM", "Alarm Time @ 12:00 AM" };
        for (int i = 0; i < picks.length; i++) {
            custom.performClick();
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateTime(picks[i][0], picks[i][1]);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs what the dialog's button posted before the fields are read.
            idle(0);
            assertEquals(picks[i][2], settings.customHour);
            assertEquals(picks[i][3], settings.customMinute);
            assertEquals(labels[i], custom.getText().toString());
        }
    }

    @Test
    public void tonePreviewPlaysTheSelectedToneAndEveryEndStopsIt() {
        SettingsActivity settings = open();
        settings.playButton.performClick();
        assertTrue(settings.playing && settings.player.isPlaying());
        assertEquals(R.drawable.stop_violet, background(settings));
        // With no stored choice the preview plays the a_6 tone.
        assertEquals(settings.getResources().getIdentifier("a_6", "raw", settings.getPackageName()), shadowOf(settings.player).getSourceResId());
        idle(300);
        // Once the clip completes the preview stops and the button shows play again.
        assertFalse(settings.playing);
        assertEquals(R.drawable.play_violet, background(settings));
        settings.playButton.performClick();
        // A second click stops a running preview.
        settings.playButton.performClick();
        assertFalse(settings.playing);
        settings.playButton.performClick();
        settings.alarmSpinner.setSelection(2);
        // Selecting another tone stops the one playing.
        idle(0);
        assertFalse(settings.playing);
        settings.playButton.performClick();
        // Leaving the screen also stops the preview and resets the button.
        controller.pause().stop();
        assertFalse(settings.playing);
        assertEquals(R.drawable.play_violet, background(settings));
    }

    @Test
    public void saveWritesEveryOptionAndStartsOrStopsTheAlarm() {
        SettingsActivity settings = open();
        // Bangladesh calendar, no announcements, a 10-minute snooze, and a click that clears the
        // vibrate box.
        for (int id : new int[] { R.id.radio_bd, R.id.radio_freq_no, R.id.radio_snooze_10, R.id.vibrate_checkbox }) {
            settings.findViewById(id).performClick();
        }
        settings.alarmNameInput.setText("Gym");
        settings.alarmSpinner.setSelection(9);
        settings.bgColorSpinner.setSelection(3);
        settings.volBtnSpinner.setSelection(1);
        settings.findViewById(R.id.btn_save).performClick();
        assertTrue(settings.isFinishing());
        // TreeMap sorts the keys so the map's text is stable; radio_freq_no is stored as ANN_FREQ
        // 6.
        assertEquals("{ALARM_ID=9, ALARM_TEXT=Gym, ANN_FREQ=6, IS_NOTIF_CHECKED=true, IS_VIBRATE_CHECKED=false, IS_WB_CAL_TYPE_BISUDDHA=true, "
                + "IS_WEST_BENGAL_CAL=false, SETTINGS_INTER_AD=1, SNOOZE_MIN=10, VOL_BTN_ACTION=1, WIDGET_BACK=3}", new TreeMap<>(prefs().getAll()).toString());
        // With announcements off, Save asks the service to stop.
        assertEquals("STOP_ALARM", shadowOf(app()).getNextStartedService().getStringExtra("ACTION"));
        settings = open();
        settings.findViewById(R.id.radio_freq_15).performClick();
        settings.findViewById(R.id.btn_save).performClick();
        // The 15-minute button is stored as 3, and Save then starts the alarm.
        assertEquals(3, prefs().getInt("ANN_FREQ", 0));
        assertEquals("START_ALARM", shadowOf(app()).getNextStartedService().getStringExtra("ACTION"));
    }

    @Test
    public void backAndHomeLeaveWithoutSaving() {
        // Pass 0 leaves with back, pass 1 with the toolbar's home button.
        for (int exit = 0; exit < 2; exit++) {
            SettingsActivity settings = open();
            settings.findViewById(R.id.radio_freq_60).performClick();
            if (exit == 0) {
                settings.onBackPressed();
            } else {
                shadowOf(settings).clickMenuItem(android.R.id.home);
            }
            assertTrue(settings.isFinishing());
        }
        assertFalse(prefs().contains("ANN_FREQ"));
        // Neither exit wrote the frequency or started the service.
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void menuSharesTheAppAndOpensTheFacebookPage() {
        SettingsActivity settings = open();
        shadowOf(settings).clickMenuItem(R.id.action_share);
        // Share opens a chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app()).getNextStartedActivity().getAction());
        shadowOf(settings).clickMenuItem(R.id.action_facebook);
        // The facebook item opens its page address in a browser.
        assertEquals("http://www.apps.example/contents/facebook_page.html", nextStarted());
    }
}
