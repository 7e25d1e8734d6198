/*
 * Starts the store's purchase screen for the single product and checks the answer that comes back
 * as an activity result. The activity must pass its results to handleActivityResult, which claims
 * only REQUEST_CODE, checks the returned data and signature with verify, and on success writes
 * PURCHASED to the app's preferences before running onPurchased. dispose clears the context and
 * callback, and after that no result is claimed.
 */
package com.melvinor.billing.iab.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * The purchase of the app's one product from the store. A purchase counts only when its signed
 * data verifies against appKey, the store's public key; a counted purchase is stored.
 */
public class BillingHelper {
    public static final String PURCHASED = "IS_PURCHASED";
    static final int REQUEST_CODE = 10001;
    static final String PRODUCT_ID = "premium";

    private Context context;
    private final String appKey;
    private Runnable onPurchased;

    public BillingHelper(Context context, String appKey, Runnable onPurchased) {
        this.context = context;
        this.appKey = appKey;
        this.onPurchased = onPurchased;
    }

    /** Sends the store's purchase request; with no store on the device nothing answers it. */
    public void launchPurchaseFlow(Activity activity) {
        Intent request = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                .putExtra("ITEM_ID", PRODUCT_ID).putExtra("ITEM_TYPE", "inapp")
                .putExtra("PACKAGE_NAME", activity.getPackageName());
        try {
            activity.startActivityForResult(request, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            System.out.println("No store to buy from: " + e);
        }
    }

    /** False for a request that is not this helper's; else stores a purchase that verifies. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // After dispose the context is null, so the result is left for other handlers.
        if (requestCode != REQUEST_CODE || context == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null
                && verify(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
            // commit writes synchronously, so the stored flag already reads true when onPurchased
            // runs.
            context.getSharedPreferences(context.getPackageName() + "_PREF", Context.MODE_PRIVATE).edit()
                    .putBoolean(PURCHASED, true).commit();
            onPurchased.run();
        }
        // True means the request was this helper's, whether or not a purchase was counted.
        return true;
    }

    private boolean verify(String signedData, String signature) {
        // Any empty input fails before any cryptography is tried.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            // appKey is read as a Base64 X.509 public key, and the signature must cover the UTF-8
            // bytes of the purchase data.
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(appKey, Base64.DEFAULT))));
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // Bad Base64, a malformed key or an unavailable algorithm all count as not verified.
            return false;
        }
    }

    public void dispose() {
        context = null;
        onPurchased = null;
    }
}
