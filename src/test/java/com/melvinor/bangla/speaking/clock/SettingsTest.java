package com.melvinor.bangla.speaking.clock;

import static com.melvinor.bangla.speaking.clock.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private ActivityController<SettingsActivity> controller;

    @Before
    public void setUp() {
        reset();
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
        return shadowOf(settings.playButton.getBackground()).getCreatedFromResId();
    }

    @Test
    public void opensWithTheStoredValues() {
        prefs().edit().putBoolean("IS_WEST_BENGAL_CAL", false).putBoolean("IS_WB_CAL_TYPE_BISUDDHA", false).putInt("ANN_FREQ", 7)
                .putInt("ALARM_CUSTOM_HOUR", 13).putInt("ALARM_CUSTOM_MIN", 5).putInt("SNOOZE_MIN", 10).putString("ALARM_TEXT", "Office")
                .putBoolean("IS_VIBRATE_CHECKED", false).putBoolean("IS_NOTIF_CHECKED", false).putInt("ALARM_ID", 3)
                .putInt("WIDGET_BACK", 5).putInt("VOL_BTN_ACTION", 2).commit();
        SettingsActivity settings = open();
        assertTrue(checked(settings, R.id.radio_bd) && checked(settings, R.id.radio_wb_surya));
        assertTrue(checked(settings, R.id.radio_freq_custom) && checked(settings, R.id.radio_snooze_10));
        assertEquals("Alarm Time @ 1:05 PM", ((RadioButton) settings.findViewById(R.id.radio_freq_custom)).getText().toString());
        assertEquals("Office", ((EditText) settings.findViewById(R.id.alarm_name)).getText().toString());
        assertFalse(((CheckBox) settings.findViewById(R.id.vibrate_checkbox)).isChecked());
        assertFalse(((CheckBox) settings.findViewById(R.id.notif_checkbox)).isChecked());
        assertEquals(3, ((Spinner) settings.findViewById(R.id.alarm_spinner)).getSelectedItemPosition());
        assertEquals(5, ((Spinner) settings.findViewById(R.id.bg_color_spinner)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) settings.findViewById(R.id.vol_btn_spinner)).getSelectedItemPosition());
    }

    @Test
    public void buttonsInRowsCheckOneAtATime() {
        SettingsActivity settings = open();
        assertEquals(R.id.radio_freq_5, settings.annFreqGroup.getCheckedRadioButtonId());
        settings.findViewById(R.id.radio_freq_30).performClick();
        settings.findViewById(R.id.radio_freq_no).performClick();
        assertFalse(checked(settings, R.id.radio_freq_5) || checked(settings, R.id.radio_freq_30));
        assertEquals(R.id.radio_freq_no, settings.annFreqGroup.getCheckedRadioButtonId());
        settings.findViewById(R.id.radio_snooze_10).performClick();
        assertFalse(checked(settings, R.id.radio_snooze_5));
        assertEquals(R.id.radio_snooze_10, settings.snoozeGroup.getCheckedRadioButtonId());
    }

    @Test
    public void customTimeIsPickedAndRoundedToFiveMinutes() {
        SettingsActivity settings = open();
        RadioButton custom = (RadioButton) settings.findViewById(R.id.radio_freq_custom);
        int[][] picks = { { 7, 12, 7, 10 }, { 7, 13, 7, 15 }, { 23, 58, 0, 0 } };
        String[] labels = { "Alarm Time @ 7:10 AM", "Alarm Time @ 7:15 AM", "Alarm Time @ 12:00 AM" };
        for (int i = 0; i < picks.length; i++) {
            custom.performClick();
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateTime(picks[i][0], picks[i][1]);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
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
        assertEquals(settings.getResources().getIdentifier("a_6", "raw", settings.getPackageName()),
                shadowOf(settings.player).getSourceResId());
        idle(300);
        assertFalse(settings.playing);
        assertEquals(R.drawable.play_violet, background(settings));
        settings.playButton.performClick();
        settings.playButton.performClick();
        assertFalse(settings.playing);
        assertEquals(R.drawable.play_violet, background(settings));
        settings.playButton.performClick();
        settings.alarmSpinner.setSelection(2);
        idle(0);
        assertFalse(settings.playing);
        settings.playButton.performClick();
        controller.pause().stop();
        assertFalse(settings.playing);
        assertEquals(R.drawable.play_violet, background(settings));
    }

    @Test
    public void saveWritesEveryOptionAndStartsOrStopsTheAlarm() {
        SettingsActivity settings = open();
        settings.findViewById(R.id.radio_bd).performClick();
        settings.findViewById(R.id.radio_freq_no).performClick();
        settings.findViewById(R.id.radio_snooze_10).performClick();
        ((EditText) settings.findViewById(R.id.alarm_name)).setText("Gym");
        ((CheckBox) settings.findViewById(R.id.vibrate_checkbox)).setChecked(false);
        settings.alarmSpinner.setSelection(9);
        settings.bgColorSpinner.setSelection(3);
        settings.volBtnSpinner.setSelection(1);
        settings.findViewById(R.id.btn_save).performClick();
        assertTrue(settings.isFinishing());
        assertFalse(prefs().getBoolean("IS_WEST_BENGAL_CAL", true));
        assertEquals(6, prefs().getInt("ANN_FREQ", 0));
        assertEquals(10, prefs().getInt("SNOOZE_MIN", 0));
        assertEquals("Gym", prefs().getString("ALARM_TEXT", ""));
        assertFalse(prefs().getBoolean("IS_VIBRATE_CHECKED", true));
        assertEquals(9, prefs().getInt("ALARM_ID", 0));
        assertEquals(3, prefs().getInt("WIDGET_BACK", 0));
        assertEquals(1, prefs().getInt("VOL_BTN_ACTION", 0));
        assertEquals("STOP_ALARM", shadowOf(app()).getNextStartedService().getStringExtra("ACTION"));
        settings = open();
        settings.findViewById(R.id.radio_freq_15).performClick();
        settings.findViewById(R.id.btn_save).performClick();
        assertEquals(3, prefs().getInt("ANN_FREQ", 0));
        assertEquals("START_ALARM", shadowOf(app()).getNextStartedService().getStringExtra("ACTION"));
    }

    @Test
    public void backAndHomeLeaveWithoutSaving() {
        SettingsActivity settings = open();
        settings.findViewById(R.id.radio_freq_60).performClick();
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        settings = open();
        settings.findViewById(R.id.radio_freq_60).performClick();
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
        assertFalse(prefs().contains("ANN_FREQ"));
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void menuSharesTheAppAndOpensTheFacebookPage() {
        SettingsActivity settings = open();
        shadowOf(settings).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + settings.getPackageName()));
        shadowOf(settings).clickMenuItem(R.id.action_facebook);
        Intent facebook = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertTrue(facebook.getDataString().startsWith("http"));
    }
}
