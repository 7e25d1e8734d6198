package com.melvinor.bangla.speaking.clock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.melvinor.util.DialogHelper;
import com.melvinor.util.PromoteActivity;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** What the tests share: the app's statics cleared, its preferences, and the host's part. */
final class TestSupport {
    private TestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences(app().getPackageName() + "_PREF", 0);
    }

    /** Statics outlive a test in Robolectric's sandbox, so each test starts from the app's defaults. */
    static void reset() {
        MainActivity.alarmActive = false;
        MainActivity.adNetwork = "ADMOB";
        MainActivity.showBackAdAdmob = false;
        MainActivity.showBackAdFan = false;
        BanglaClockUtil.isAlarmActive = false;
        BanglaClockUtil.isPlaying = false;
        PromoteActivity.getPromotedIds().clear();
        PromoteActivity.admobInterstitialAd = null;
        PromoteActivity.fbInterstitialAd = null;
        SettingsActivity.interstitialAd = null;
        SettingsActivity.facebookInterstitialAd = null;
        DialogHelper.buyEnabled = true;
        DialogHelper.release();
        System.setProperty("config.url", "http://127.0.0.1:9/ad_config.txt");
    }

    /** Starts the app as the launcher does. */
    static MainActivity startMain() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs every service start that the app asked for on one service, as Android would. */
    static ServiceController<AfterTaskKillService> runServices(ServiceController<AfterTaskKillService> service) {
        for (Intent intent = shadowOf(app()).getNextStartedService(); intent != null; intent = shadowOf(app()).getNextStartedService()) {
            if (service == null) {
                service = Robolectric.buildService(AfterTaskKillService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 1);
        }
        return service;
    }

    /** Serves body on this machine as the remote config, and points the app at it. */
    static HttpServer serveConfig(String body) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.setProperty("config.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/ad_config.txt");
        return server;
    }

    /** Waits for the config fetched in the background to reach the main thread. */
    static void awaitConfig() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            idle(10);
        }
    }
}
