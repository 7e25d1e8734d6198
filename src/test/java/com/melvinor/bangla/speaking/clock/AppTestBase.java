/*
 * Common base for the app's tests under the Robolectric runner. app() and prefs() reach the
 * application and the preferences file it reads, idle() moves the paused main looper's clock and
 * runs what falls due, and runServices() plays the queued service starts on one service. A local
 * HTTP server stands in for the remote config: serveConfig starts it and sets the config.url
 * system property, awaitConfig waits for the background fetch to land on the main thread, and
 * stopConfigServer closes it after each test. Before each test, reset() points config.url at a
 * loopback address that serveConfig does not serve.
 */
package com.melvinor.bangla.speaking.clock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.melvinor.util.DialogHelper;
import com.melvinor.util.PromoteActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** What the tests share: the app's statics cleared before each, its preferences, and the host's part. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static because serveConfig is static; at most one server runs, replaced by each serveConfig
     * call.
     */
    private static HttpServer server;


    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        // The file is named after the package with _PREF appended and opened in mode 0, private.
        return app().getSharedPreferences(app().getPackageName() + "_PREF", 0);
    }

    /** Statics outlive a test in Robolectric's sandbox, so each test starts from the app's defaults. */
    @Before
    public void reset() {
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
        // Tests that never call serveConfig keep this address, which no server from this class
        // answers.
        System.setProperty("config.url", "http://127.0.0.1:9/ad_config.txt");
    }

    /** Starts the app as the launcher does. */
    static MainActivity startMain() {
        // The launcher's intent carries MAIN and LAUNCHER, so the activity sees the same intent as
        // a real start.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    static String bengali(int number) {
        return DialogHelper.localizeNumber(app(), number, "BENGALI");
    }

    static void idle(long millis) {
        // idleFor advances the looper's clock and runs every task due by then; idle(0) runs only
        // what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs every service start that the app asked for on one service, as Android would. */
    static ServiceController<AfterTaskKillService> runServices(ServiceController<AfterTaskKillService> service) {
        // Each read consumes a start; the loop ends when the queue is empty.
        for (Intent intent = shadowOf(app()).getNextStartedService(); intent != null; intent = shadowOf(app()).getNextStartedService()) {
            if (service == null) {
                // Built from the first intent only; later intents reuse it so state in the service
                // carries over between starts.
                service = Robolectric.buildService(AfterTaskKillService.class, intent).create();
            }
            // Every start is given flags 0 and start id 1.
            service.withIntent(intent).startCommand(0, 1);
        }
        return service;
    }

    /** The class of the activity started next, or the address it opens. */
    static String nextStarted() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // Throws NullPointerException when no activity was started since the last read.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    @After
    public void stopConfigServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Serves body on this machine as the remote config, and points the app at it. */
    static void serveConfig(String body) throws Exception {
        if (server != null) {
            server.stop(0);
        }
        // Port 0 lets the system pick a free port, read back below for the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is known in advance, so the response is sent with a fixed Content-Length.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.setProperty("config.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/ad_config.txt");
    }

    /** Waits for the config fetched in the background to reach the main thread. */
    static void awaitConfig() throws InterruptedException {
        // 100 rounds of 20 ms real sleep plus 10 ms of looper time give the fetch thread about 2 s
        // and run whatever it posts back.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            idle(10);
        }
    }
}
