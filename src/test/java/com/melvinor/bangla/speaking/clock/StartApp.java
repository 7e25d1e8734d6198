/*
 * A smoke run: it asserts nothing and only prints each view's text, so it fails only when
 * launching or reading a view throws.
 */
package com.melvinor.bangla.speaking.clock;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start (README): the app brought up by its launcher intent, and what its main screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() takes the activity through create, start and resume, so the texts are set before
        // they are read.
        MainActivity main = (MainActivity) Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        int[] ids = { R.id.text_time_main, R.id.text_date_beng_main, R.id.text_day_main, R.id.text_date_eng_main, R.id.text_season_main };
        for (int id : ids) {
            System.out.println(((TextView) main.findViewById(id)).getText());
        }
    }
}
