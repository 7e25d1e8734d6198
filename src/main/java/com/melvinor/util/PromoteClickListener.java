/*
 * View click handler that runs DialogHelper action 7 with the promo code fixed at construction.
 */
package com.melvinor.util;

import android.view.View;

class PromoteClickListener implements View.OnClickListener {
    final PromoteActivity activity;
    private final String promoCode;
    PromoteClickListener(PromoteActivity activity, String promoCode) {
        this.activity = activity;
        this.promoCode = promoCode;
    }

    @Override
    public void onClick(View view) {
        // The application context is passed, not the activity itself.
        DialogHelper.performAction(activity.getApplicationContext(), 7, promoCode);
    }
}
