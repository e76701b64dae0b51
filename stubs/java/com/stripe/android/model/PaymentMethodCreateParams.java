/* Stand-in for the Stripe Android SDK (com.stripe.android; a payment service whose views need
 * resources that only the Android Gradle plugin merges): plain (see README, "Stand-ins"). */
package com.stripe.android.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

/** How a payment is paid: a card, or the Stripe token of a Google Pay payment. */
public final class PaymentMethodCreateParams {
    private PaymentMethodCreateParams() {
    }

    public static PaymentMethodCreateParams create(Card card) {
        return new PaymentMethodCreateParams();
    }

    /** Fails unless Google Pay's PaymentData JSON holds a Stripe token. */
    public static PaymentMethodCreateParams createFromGooglePay(JSONObject paymentData)
            throws JSONException {
        String token = paymentData.getJSONObject("paymentMethodData")
                .getJSONObject("tokenizationData").getString("token");
        new JSONObject(token).getString("id");
        return new PaymentMethodCreateParams();
    }

    public static final class Card {
        public Card(String number, Integer expiryMonth, Integer expiryYear, String cvc,
                    String token, Set<String> attribution) {
        }
    }
}
