/* Stand-in for the Stripe Android SDK (com.stripe.android; a payment service whose views need
 * resources that only the Android Gradle plugin merges): plain (see README, "Stand-ins"). */
package com.stripe.android;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/** Tells Google Pay to tokenize for Stripe, with the app's publishable key. */
public final class GooglePayConfig {
    private final String publishableKey;

    public GooglePayConfig(Context context) {
        publishableKey = PaymentConfiguration.getInstance(context).getPublishableKey();
    }

    public JSONObject getTokenizationSpecification() throws JSONException {
        return new JSONObject()
                .put("type", "PAYMENT_GATEWAY")
                .put("parameters", new JSONObject()
                        .put("gateway", "stripe")
                        .put("stripe:version", "2018-10-31")
                        .put("stripe:publishableKey", publishableKey));
    }
}
