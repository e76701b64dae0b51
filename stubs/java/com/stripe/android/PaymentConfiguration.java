/* Stand-in for the Stripe Android SDK (com.stripe.android; a payment service whose views need
 * resources that only the Android Gradle plugin merges): plain (see README, "Stand-ins"). */
package com.stripe.android;

import android.content.Context;

/** The publishable key the app was set up with. */
public final class PaymentConfiguration {
    private static PaymentConfiguration instance;

    private final String publishableKey;

    private PaymentConfiguration(String publishableKey) {
        this.publishableKey = publishableKey;
    }

    public static void init(Context context, String publishableKey) {
        instance = new PaymentConfiguration(publishableKey);
    }

    public static PaymentConfiguration getInstance(Context context) {
        if (instance == null) {
            throw new IllegalStateException("PaymentConfiguration was not initialized");
        }
        return instance;
    }

    public String getPublishableKey() {
        return publishableKey;
    }
}
