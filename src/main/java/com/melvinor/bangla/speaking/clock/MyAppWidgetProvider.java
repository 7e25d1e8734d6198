/*
 * Draws the home-screen clock widget: a 12-hour time without seconds, the Bengali date, the
 * weekday, the Gregorian date and the season. These are built into a RemoteViews and pushed to
 * every placed instance. updateWidget reads the WIDGET_BACK preference (default 1) and uses
 * applyWidgetTheme to pick the background and text colors. onEnabled and onDisabled tell
 * AfterTaskKillService to start or stop its widget handler. onUpdate is empty, so the widget
 * content changes only when updateWidget is called.
 */
package com.melvinor.bangla.speaking.clock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.widget.RemoteViews;

import com.melvinor.util.DialogHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyAppWidgetProvider
  extends AppWidgetProvider
{
    public static String packageName = "com.melvinor.bangla.speaking.clock";
    /**
     * Uses the hour and minutes only, so a widget update is needed at least once per minute to
     * stay current.
     */
    static DateFormat timeFormat;
    /**
     * Indexed by theme id, from 0 to 22. applyWidgetTheme parses the entry only for themes other
     * than 0.
     */
    private static String[] colorHexes;
    private static String language = "BENGALI";
    private static Handler handler;
    
    static {
        MyAppWidgetProvider.timeFormat = new SimpleDateFormat("hh:mm");
        MyAppWidgetProvider.colorHexes = new String[] { "", "#50000000", "#000000", "#ffffff", "#f44336", "#e91e63", "#9c27b0", "#673ab7", "#3f51b5", "#2196f3", "#03a9f4", "#00bcd4", "#009688", "#4caf50", "#8bc34a", "#cddc39", "#ffeb3b", "#ffc107", "#ff9800", "#ff5722", "#795548", "#9e9e9e", "#607d8b" };
        MyAppWidgetProvider.handler = new Handler();
    }
    
    // Sets the text colors for the chosen background; theme 0 is transparent
    private static void applyWidgetTheme(final Context context, final RemoteViews rv, final int themeId) {
        // Defaults are written on every call because each update builds a new RemoteViews. Without
        // them, a theme's override could not be undone.
        rv.setInt(R.id.text_time, "setTextColor", Color.WHITE);
        rv.setInt(R.id.text_date_beng, "setTextColor", Color.parseColor("#00b0ff"));
        rv.setInt(R.id.text_day_beng, "setTextColor", Color.YELLOW);
        rv.setInt(R.id.text_date_eng, "setTextColor", Color.parseColor("#e91e63"));
        rv.setInt(R.id.text_month_eng, "setTextColor", Color.parseColor("#e91e63"));
        rv.setInt(R.id.text_year_eng, "setTextColor", Color.parseColor("#e91e63"));
        rv.setInt(R.id.text_season, "setTextColor", context.getResources().getColor(R.color.my_orange));
        // themeId must lie within 0 to 22, the bounds of colorHexes, or this lookup throws
        // ArrayIndexOutOfBoundsException.
        final String color = MyAppWidgetProvider.colorHexes[themeId];
        // Each branch overrides only some of the defaults set above. For example, theme 3 turns
        // the time black and the day dark gray, and leaves the rest unchanged.
        if (themeId == 0) {
            rv.setInt(R.id.widget_view, "setBackgroundColor", Color.TRANSPARENT);
        }
        else if (themeId == 1) {
            rv.setInt(R.id.text_season, "setTextColor", Color.GREEN);
        }
        else if (themeId == 2) {
            rv.setInt(R.id.text_season, "setTextColor", Color.GREEN);
        }
        else if (themeId == 3) {
            rv.setInt(R.id.text_time, "setTextColor", Color.BLACK);
            rv.setInt(R.id.text_day_beng, "setTextColor", Color.DKGRAY);
        }
        else if (themeId == 4 || themeId == 5) {
            rv.setInt(R.id.text_date_eng, "setTextColor", Color.BLACK);
            rv.setInt(R.id.text_month_eng, "setTextColor", Color.BLACK);
            rv.setInt(R.id.text_year_eng, "setTextColor", Color.BLACK);
            rv.setInt(R.id.text_season, "setTextColor", Color.YELLOW);
        }
        else if (themeId == 6 || themeId == 7 || themeId == 8) {
            rv.setInt(R.id.text_date_eng, "setTextColor", Color.GREEN);
            rv.setInt(R.id.text_month_eng, "setTextColor", Color.GREEN);
            rv.setInt(R.id.text_year_eng, "setTextColor", Color.GREEN);
            rv.setInt(R.id.text_season, "setTextColor", Color.YELLOW);
        }
        else if (themeId == 9 || themeId == 10 || themeId == 11) {
            rv.setInt(R.id.text_date_beng, "setTextColor", Color.BLACK);
        }
        else if (themeId == 12) {
            rv.setInt(R.id.text_date_beng, "setTextColor", Color.BLACK);
        }
        else if (themeId == 13 || themeId == 14) {
            rv.setInt(R.id.text_date_beng, "setTextColor", Color.BLACK);
        }
        else if (themeId == 15 || themeId == 16) {
            rv.setInt(R.id.text_time, "setTextColor", Color.BLACK);
            rv.setInt(R.id.text_day_beng, "setTextColor", Color.BLACK);
        }
        else if (themeId == 17 || themeId == 18) {
            rv.setInt(R.id.text_date_beng, "setTextColor", Color.BLACK);
        }
        else if (themeId == 19 || themeId == 20) {
            rv.setInt(R.id.text_date_eng, "setTextColor", Color.BLACK);
            rv.setInt(R.id.text_month_eng, "setTextColor", Color.BLACK);
            rv.setInt(R.id.text_year_eng, "setTextColor", Color.BLACK);
            rv.setInt(R.id.text_season, "setTextColor", Color.YELLOW);
        }
        else if (themeId == 21) {
            rv.setInt(R.id.text_date_beng, "setTextColor", Color.BLACK);
        }
        // The background is set from the table for every theme except 0, including 22, which has
        // no text overrides.
        if (themeId != 0) {
            rv.setInt(R.id.widget_view, "setBackgroundColor", Color.parseColor(color));
        }
    }
    
    /**
     * Returns the ids of all placed instances of this widget; the array is empty when none are
     * placed.
     */
    public static int[] getWidgetIds(final Context context) {
        final ComponentName widget = new ComponentName(context, MyAppWidgetProvider.class);
        final AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        return widgetManager.getAppWidgetIds(widget);
    }
    
    /**
     * Builds one RemoteViews and applies it to all instances, so every instance shows the same
     * theme and content.
     */
    public static void updateWidget(final Context context) {
        // BanglaClockUtil's static context and preferences are set before its getters run, as
        // MainActivity.updateClock also does.
        BanglaClockUtil.context = context;
        final SharedPreferences sp = context.getSharedPreferences(context.getPackageName() + "_PREF", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        BanglaClockUtil.preferences = sp;
        final Intent intent = new Intent(context, MainActivity.class);
        // A tap anywhere on the widget opens MainActivity.
        final PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        views.setOnClickPendingIntent(R.id.widget_view, pi);
        final int widgetTheme = sp.getInt("WIDGET_BACK", 1);
        // The theme is applied before the weekend check, so the red weekend color overrides the
        // theme's day color. On weekdays the theme's reset keeps the day yellow or the theme's
        // override.
        applyWidgetTheme(context, views, widgetTheme);
        views.setTextViewText(R.id.text_time, BanglaClockUtil.getTimeOfDayName() + " " + DialogHelper.localizeTime(context, MyAppWidgetProvider.timeFormat.format(new Date()), MyAppWidgetProvider.language));
        views.setTextViewText(R.id.text_date_beng, DialogHelper.localizeNumber(context, BanglaClockUtil.getBengaliDay(), MyAppWidgetProvider.language) + " " + BanglaClockUtil.getBanglaMonthName() + " " + DialogHelper.localizeNumber(context, BanglaClockUtil.getBengaliYear(), MyAppWidgetProvider.language));
        views.setTextViewText(R.id.text_day_beng, "~ " + BanglaClockUtil.getDayName() + " ~");
        // Saturday and Sunday are shown in red
        if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            views.setTextColor(R.id.text_day_beng, context.getResources().getColor(R.color.my_red));
        }
        views.setTextViewText(R.id.text_date_eng, DialogHelper.localizeNumber(context, Calendar.getInstance().get(Calendar.DATE), MyAppWidgetProvider.language));
        views.setTextViewText(R.id.text_month_eng, BanglaClockUtil.getGregorianMonthName());
        views.setTextViewText(R.id.text_year_eng, DialogHelper.localizeNumber(context, Calendar.getInstance().get(Calendar.YEAR), MyAppWidgetProvider.language));
        views.setTextViewText(R.id.text_season, BanglaClockUtil.getSeasonName());
        final AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        // Every instance is updated in one call, using the id list from getWidgetIds.
        widgetManager.updateAppWidget(getWidgetIds(context), views);
    }
    
    /**
     * Runs when the last instance is removed and tells the service to stop its widget handler.
     */
    @Override
    public void onDisabled(final Context context) {
        final Intent intent = new Intent(context, AfterTaskKillService.class);
        intent.putExtra("ACTION", "STOP_WIDGET_HANDLER");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        }
        else {
            context.startService(intent);
        }
        super.onDisabled(context);
    }
    
    /**
     * Runs when the first instance is placed. It asks the service to start its widget handler,
     * using a foreground service start on API 26 and above.
     */
    @Override
    public void onEnabled(final Context context) {
        super.onEnabled(context);
        final Intent intent = new Intent(context, AfterTaskKillService.class);
        intent.putExtra("ACTION", "START_WIDGET_HANDLER");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        }
        else {
            context.startService(intent);
        }
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        super.onReceive(context, intent);
    }
    
    /**
     * Left empty, so system update requests do not redraw the widget.
     */
    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
    }
}
