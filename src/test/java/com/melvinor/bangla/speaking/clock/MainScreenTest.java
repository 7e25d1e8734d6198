/*
 * Checks the main clock screen against BanglaClockUtil and recomputes the Bengali date by hand.
 * Each test starts MainActivity as the launcher does, reads its text views, and compares them with
 * the utility's values or with its own arithmetic over three tables of month lengths chosen by two
 * calendar preferences. The main looper's clock is advanced to let the per-second tick and the
 * delayed first-run dialogs run. The first-run test relies on the dialog chosen in the first start
 * not coming back in the second.
 */
package com.melvinor.bangla.speaking.clock;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.melvinor.util.DialogHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

public class MainScreenTest extends AppTestBase {

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void clockShowsTimeDatesDayAndSeasonAndTicksEverySecond() {
        MainActivity main = startMain();
        String time = text(main, R.id.text_time_main);
        // The time reads as the time-of-day name followed by hh:mm:ss in Bengali digits, ০ to ৯.
        assertTrue(time, time.matches(BanglaClockUtil.getTimeOfDayName() + " [০-৯]{2}:[০-৯]{2}:[০-৯]{2}"));
        String bengaliDate = text(main, R.id.text_date_beng_main);
        // Day and year are localized digits joined by the month name.
        assertEquals(bengali(BanglaClockUtil.getBengaliDay()) + " " + BanglaClockUtil.getBanglaMonthName() + " " + bengali(BanglaClockUtil.getBengaliYear()), bengaliDate);
        TextView day = (TextView) main.findViewById(R.id.text_day_main);
        assertEquals(BanglaClockUtil.getDayName(), day.getText().toString());
        DayOfWeek weekday = LocalDate.now().getDayOfWeek();
        boolean weekend = weekday == DayOfWeek.SATURDAY || weekday == DayOfWeek.SUNDAY;
        // The day name is drawn red on Saturday and Sunday only.
        assertEquals(weekend, day.getCurrentTextColor() == main.getResources().getColor(R.color.my_red));
        // The Gregorian date shows its day and four-digit year in Bengali digits.
        assertTrue(text(main, R.id.text_date_eng_main).matches("[০-৯]+ " + BanglaClockUtil.getGregorianMonthName() + " [০-৯]{4}"));
        assertEquals(BanglaClockUtil.getSeasonName(), text(main, R.id.text_season_main));
        assertSame(DialogHelper.typeface, day.getTypeface());
        // The next tick reads the calendar type again.
        prefs().edit().putBoolean("IS_WEST_BENGAL_CAL", false).commit();
        // One second of looper time runs the next tick, which reads the changed preference.
        idle(1000);
        assertNotEquals(bengaliDate, text(main, R.id.text_date_beng_main));
    }

    /** Each table, counted from 15 April (West Bengal) or 14 April (Bangladesh) of this Bengali year. */
    @Test
    public void bengaliDateFollowsTheThreeCalendarTables() {
        MainActivity main = startMain();
        LocalDate today = LocalDate.now();
        boolean leap = DialogHelper.isLeapYear(today.getYear());
        // Month lengths, one row per calendar; in the third table month 11 gets 31 days in a
        // Gregorian leap year.
        int[][] tables = { { 30, 32, 31, 32, 31, 30, 30, 30, 29, 30, 30, 30 }, { 31, 31, 32, 31, 31, 31, 30, 29, 29, 30, 30, 30 },
                { 31, 31, 31, 31, 31, 30, 30, 30, 30, 30, leap ? 31 : 30, 30 } };
        // Each pair is IS_WEST_BENGAL_CAL and IS_WB_CAL_TYPE_BISUDDHA, matched to the table at the
        // same index.
        boolean[][] kinds = { { true, true }, { true, false }, { false, true } };
        for (int k = 0; k < 3; k++) {
            prefs().edit().putBoolean("IS_WEST_BENGAL_CAL", kinds[k][0]).putBoolean("IS_WB_CAL_TYPE_BISUDDHA", kinds[k][1]).commit();
            LocalDate start = LocalDate.of(today.getYear(), 4, kinds[k][0] ? 15 : 14);
            // Before this year's start date the Bengali year began the previous April.
            if (today.isBefore(start)) {
                start = start.minusYears(1);
            }
            // Day count from 1; with the first table, day 65 loses 30 to give 35, then 32 to give
            // 3, so day 3 of month index 2.
            int day = (int) ChronoUnit.DAYS.between(start, today) + 1;
            int month = 0;
            while (day > tables[k][month]) {
                day -= tables[k][month++];
            }
            assertEquals(day, BanglaClockUtil.getBengaliDay());
            assertEquals(month, BanglaClockUtil.monthIndex);
        }
        boolean beforeNewYear = today.isBefore(LocalDate.of(today.getYear(), 4, 15));
        // Bengali year is Gregorian minus 593, one less before 15 April; 10 March 2025 gives 1431.
        assertEquals(today.getYear() - 593 - (beforeNewYear ? 1 : 0), BanglaClockUtil.getBengaliYear());
        // Century rule: 2000 is leap because it divides by 400, 1900 is not because it divides by
        // 100 only.
        assertTrue(DialogHelper.isLeapYear(2024) && DialogHelper.isLeapYear(2000));
        assertFalse(DialogHelper.isLeapYear(1900) || DialogHelper.isLeapYear(2026));
    }

    @Test
    public void firstRunAsksTheCalendarOnceThenShowsTheNextAnnouncement() {
        MainActivity main = startMain();
        // One second lets the delayed first-run work open the drawer and the calendar choice.
        idle(1000);
        assertTrue(main.drawerLayout.isDrawerVisible(3));
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Choosing item 1 stores IS_WEST_BENGAL_CAL as false, as checked below.
        choice.getListView().setItemChecked(1, true);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(prefs().getBoolean("IS_WEST_BENGAL_CAL", true));
        AlertDialog next = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(choice, next);
        // The follow-up dialog gives the next announcement as HH:mm, then a further line.
        assertTrue(org.robolectric.Shadows.shadowOf(next).getMessage().toString().matches("Next announcement at: \\d\\d:\\d\\d\\n.*"));
        MainActivity second = startMain();
        idle(1000);
        // The second start shows no new dialog, so the latest is still the one from the first
        // start.
        assertSame(next, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(second.drawerLayout.isDrawerVisible(3));
    }

    @Test
    public void tapOnTheClockHidesAndShowsTheToolbar() {
        MainActivity main = startMain();
        View toolbar = main.findViewById(R.id.tool_bar);
        // Each tap on the clock area toggles the toolbar between hidden and shown.
        main.findViewById(R.id.linear_main).performClick();
        assertEquals(View.INVISIBLE, toolbar.getVisibility());
        main.findViewById(R.id.linear_main).performClick();
        assertEquals(View.VISIBLE, toolbar.getVisibility());
    }
}
