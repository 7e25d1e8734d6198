/*
 * Builds one button per promoted app from the static lists that loadAdConfig fills, each handing
 * its id to PromoteClickListener, plus an exit button that finishes the screen. On creation it may
 * show one interstitial, chosen by the AD_NETWORK extra and the matching show flag, and only when
 * that ad is already loaded.
 */
package com.melvinor.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.facebook.ads.InterstitialAd;
import com.melvinor.bangla.speaking.clock.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The exit screen: the promoted apps from the remote config, and the back ad of AD_NETWORK when
 * its show_back_ad flag allows and it is loaded.
 */
public class PromoteActivity extends Activity {
    public static com.google.android.gms.ads.InterstitialAd admobInterstitialAd;
    public static InterstitialAd fbInterstitialAd;
    /**
     * The two lists are kept in step by index: promotedTitles.get(i) belongs to
     * promotedIds.get(i).
     */
    static final List<String> promotedIds = new ArrayList<>();
    static final List<String> promotedTitles = new ArrayList<>();

    public static List<String> getPromotedIds() {
        // Returns the live list, so later config loads show through to the caller.
        return promotedIds;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promote);
        LinearLayout list = (LinearLayout) findViewById(R.id.promote_list);
        for (int i = 0; i < promotedIds.size(); i++) {
            Button entry = new Button(this);
            entry.setText(promotedTitles.get(i));
            entry.setOnClickListener(new PromoteClickListener(this, promotedIds.get(i)));
            // Inserting at index i puts the buttons, in order, ahead of any views the layout
            // already holds in the list.
            list.addView(entry, i);
        }
        findViewById(R.id.btn_exit).setOnClickListener(view -> finish());
        Intent intent = getIntent();
        String network = intent.getStringExtra("AD_NETWORK");
        // Missing extras count as false, so no ad is shown unless the caller asks for it.
        if ("ADMOB".equals(network) && intent.getBooleanExtra("show_back_ad_admob", false)
                && admobInterstitialAd != null && admobInterstitialAd.isLoaded()) {
            admobInterstitialAd.show();
        } else if ("FAN".equals(network) && intent.getBooleanExtra("show_back_ad_fan", false)
                && fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
            fbInterstitialAd.show();
        }
    }
}
