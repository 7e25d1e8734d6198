/*
 * Drives the widget provider under Robolectric's widget shadow: setUp creates one widget from
 * widget_layout, and broadcast hands an action to the provider and runs what it started. The tests
 * then read that widget's view to check its texts, its colours and where a tap leads.
 */
package com.melvinor.bangla.speaking.clock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.melvinor.util.DialogHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WidgetTest extends AppTestBase {
    private ShadowAppWidgetManager widgets;
    private int widgetId;
    /**
     * Starts null, is passed to runServices on every broadcast, and keeps the controller it
     * returns, so later broadcasts reuse one controller.
     */
    private ServiceController<AfterTaskKillService> service;

    @Before
    public void setUp() {
        widgets = shadowOf(AppWidgetManager.getInstance(app()));
        widgetId = widgets.createWidget(MyAppWidgetProvider.class, R.layout.widget_layout);
    }

    private void broadcast(String action) {
        // Each action goes to a fresh provider, so nothing carried from ENABLED to DISABLED can
        // live in provider fields.
        new MyAppWidgetProvider().onReceive(app(), new Intent(action));
        service = runServices(service);
        // Idling after the services lets queued widget updates land before any view is read.
        idle(0);
    }

    private TextView text(int id) {
        return (TextView) widgets.getViewFor(widgetId).findViewById(id);
    }

    private int color(int id) {
        return text(id).getCurrentTextColor();
    }

    private int background() {
        return ((ColorDrawable) widgets.getViewFor(widgetId).getBackground()).getColor();
    }

    @Test
    public void enabledWidgetIsRefreshedWithTimeAndDatesUntilDisabled() {
        broadcast(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
        Calendar now = Calendar.getInstance();
        // Expected texts, in the order of ids below; the time is the time-of-day name followed by
        // a 12-hour hh:mm time.
        String[] shown = { BanglaClockUtil.getTimeOfDayName() + " " + DialogHelper.localizeTime(app(), new SimpleDateFormat("hh:mm").format(now.getTime()), "BENGALI"),
                bengali(BanglaClockUtil.getBengaliDay()) + " " + BanglaClockUtil.getBanglaMonthName() + " " + bengali(BanglaClockUtil.getBengaliYear()),
                "~ " + BanglaClockUtil.getDayName() + " ~", bengali(now.get(Calendar.DATE)), BanglaClockUtil.getGregorianMonthName(),
                bengali(now.get(Calendar.YEAR)), BanglaClockUtil.getSeasonName() };
        int[] ids = { R.id.text_time, R.id.text_date_beng, R.id.text_day_beng, R.id.text_date_eng, R.id.text_month_eng, R.id.text_year_eng, R.id.text_season };
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(ids[i]).getText().toString());
        }
        int weekday = now.get(Calendar.DAY_OF_WEEK);
        boolean weekend = weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY;
        // The day is drawn in my_red exactly on Saturday and Sunday.
        assertEquals(weekend, color(R.id.text_day_beng) == app().getResources().getColor(R.color.my_red));
        // Until this test writes WIDGET_BACK, the background is black at alpha 0x50.
        assertEquals(Color.parseColor("#50000000"), background());
        // Value 3 gives a white background with black time text, and 0 gives a transparent one
        // with white text; each is checked after idling.
        prefs().edit().putInt("WIDGET_BACK", 3).commit();
        idle(1000);
        assertEquals(Color.WHITE, background());
        assertEquals(Color.BLACK, color(R.id.text_time));
        prefs().edit().putInt("WIDGET_BACK", 0).commit();
        idle(1000);
        assertEquals(Color.TRANSPARENT, background());
        assertEquals(Color.WHITE, color(R.id.text_time));
        broadcast(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
        // After DISABLED, writing 4 and idling longer still leaves the last transparent
        // background, so refreshing has stopped.
        prefs().edit().putInt("WIDGET_BACK", 4).commit();
        idle(3000);
        assertEquals(Color.TRANSPARENT, background());
    }

    @Test
    public void tappingTheWidgetOpensTheClock() {
        broadcast(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
        // A click on the widget's root view must start MainActivity.
        widgets.getViewFor(widgetId).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted());
    }
}
