/* Stand-in for the Stripe Android SDK (com.stripe.android; a payment service whose views need
 * resources that only the Android Gradle plugin merges): plain (see README, "Stand-ins"). */
package com.stripe.android.model;

public final class ConfirmPaymentIntentParams {
    private final String clientSecret;

    private ConfirmPaymentIntentParams(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public static ConfirmPaymentIntentParams createWithPaymentMethodCreateParams(
            PaymentMethodCreateParams params, String clientSecret) {
        return new ConfirmPaymentIntentParams(clientSecret);
    }

    public String getClientSecret() {
        return clientSecret;
    }
}
