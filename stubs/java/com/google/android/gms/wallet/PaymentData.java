/* Stand-in for Google Pay (com.google.android.gms.wallet; no registry serves it, and it is a payment
 * service): plain, with no Google Pay on this device (see README, "Stand-ins"). */
package com.google.android.gms.wallet;

import android.content.Intent;

/** What the payment sheet answers with: the payment's JSON. */
public final class PaymentData {
    private static final String EXTRA = "com.google.android.gms.wallet.PaymentData";

    private final String json;

    private PaymentData(String json) {
        this.json = json;
    }

    public static PaymentData fromJson(String json) {
        return new PaymentData(json);
    }

    public static PaymentData getFromIntent(Intent data) {
        String json = data.getStringExtra(EXTRA);
        return json == null ? null : new PaymentData(json);
    }

    public void putIntoIntent(Intent data) {
        data.putExtra(EXTRA, json);
    }

    public String toJson() {
        return json;
    }
}
