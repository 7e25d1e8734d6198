/*
 * Receiver held by AfterTaskKillService that, on any broadcast, just asks that service to restart
 * its alarm and ignores the intent's contents.
 */
package com.melvinor.bangla.speaking.clock;

import android.content.Context;
import android.content.Intent;

class ServiceRestartReceiver extends android.support.v4.content.WakefulBroadcastReceiver {

    final AfterTaskKillService service;

    ServiceRestartReceiver(AfterTaskKillService s) {
        service = s;
    }

    public void onReceive(Context context, Intent intent) {
        service.restartAlarm();
    }
}
