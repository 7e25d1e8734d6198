package com.melvinor.bangla.speaking.clock;

import static com.melvinor.bangla.speaking.clock.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.melvinor.util.DialogHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private ShadowAppWidgetManager widgets;
    private int widgetId;
    private ServiceController<AfterTaskKillService> service;

    @Before
    public void setUp() {
        reset();
        widgets = shadowOf(AppWidgetManager.getInstance(app()));
        widgetId = widgets.createWidget(MyAppWidgetProvider.class, R.layout.widget_layout);
    }

    private void broadcast(String action) {
        new MyAppWidgetProvider().onReceive(app(), new Intent(action));
        service = runServices(service);
        idle(0);
    }

    private String text(int id) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(id)).getText().toString();
    }

    private int color(int id) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(id)).getCurrentTextColor();
    }

    private int background() {
        return ((ColorDrawable) widgets.getViewFor(widgetId).findViewById(R.id.widget_view).getBackground()).getColor();
    }

    @Test
    public void enabledWidgetIsRefreshedWithTimeAndDatesUntilDisabled() {
        broadcast(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
        String time = BanglaClockUtil.getTimeOfDayName() + " " + DialogHelper.localizeTime(app(), new SimpleDateFormat("hh:mm").format(new Date()), "BENGALI");
        assertEquals(time, text(R.id.text_time));
        assertTrue(text(R.id.text_date_beng).endsWith(BanglaClockUtil.getBanglaMonthName() + " " + DialogHelper.localizeNumber(app(), BanglaClockUtil.getBengaliYear(), "BENGALI")));
        assertEquals("~ " + BanglaClockUtil.getDayName() + " ~", text(R.id.text_day_beng));
        Calendar now = Calendar.getInstance();
        assertEquals(DialogHelper.localizeNumber(app(), now.get(Calendar.DATE), "BENGALI"), text(R.id.text_date_eng));
        assertEquals(BanglaClockUtil.getGregorianMonthName(), text(R.id.text_month_eng));
        assertEquals(DialogHelper.localizeNumber(app(), now.get(Calendar.YEAR), "BENGALI"), text(R.id.text_year_eng));
        assertEquals(BanglaClockUtil.getSeasonName(), text(R.id.text_season));
        int weekday = now.get(Calendar.DAY_OF_WEEK);
        boolean weekend = weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY;
        assertEquals(weekend, color(R.id.text_day_beng) == app().getResources().getColor(R.color.my_red));
        assertEquals(Color.parseColor("#50000000"), background());
        prefs().edit().putInt("WIDGET_BACK", 3).commit();
        idle(1000);
        assertEquals(Color.WHITE, background());
        assertEquals(Color.BLACK, color(R.id.text_time));
        prefs().edit().putInt("WIDGET_BACK", 0).commit();
        idle(1000);
        assertEquals(Color.TRANSPARENT, background());
        assertEquals(Color.WHITE, color(R.id.text_time));
        broadcast(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
        prefs().edit().putInt("WIDGET_BACK", 4).commit();
        idle(3000);
        assertEquals(Color.TRANSPARENT, background());
    }

    @Test
    public void tappingTheWidgetOpensTheClock() {
        broadcast(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
        View widget = widgets.getViewFor(widgetId);
        widget.findViewById(R.id.widget_view).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
