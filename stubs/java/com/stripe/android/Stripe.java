/* Stand-in for the Stripe Android SDK (com.stripe.android; a payment service whose views need
 * resources that only the Android Gradle plugin merges): plain (see README, "Stand-ins"). */
package com.stripe.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.StripeIntent;

/**
 * Confirms payments in Stripe's confirmation screen, an activity started for result with
 * PAYMENT_REQUEST_CODE. The stand-in server leaves every payment unpaid unless a test set another
 * status.
 */
public class Stripe {
    public static final int PAYMENT_REQUEST_CODE = 50000;
    private static final String ACTION_CONFIRM_PAYMENT = "com.stripe.android.CONFIRM_PAYMENT";
    private static final String EXTRA_CLIENT_SECRET = "client_secret";

    private static StripeIntent.Status serverStatus = StripeIntent.Status.RequiresPaymentMethod;

    public Stripe(Context context, String publishableKey) {
    }

    /** For tests only: the status the stand-in server gives confirmed payments. */
    public static void setServerStatus(StripeIntent.Status status) {
        serverStatus = status;
    }

    public void confirmPayment(Activity activity, ConfirmPaymentIntentParams params) {
        activity.startActivityForResult(new Intent(ACTION_CONFIRM_PAYMENT)
                .putExtra(EXTRA_CLIENT_SECRET, params.getClientSecret()), PAYMENT_REQUEST_CODE);
    }

    /** False for a result of another request code; else calls back with the payment intent. */
    public boolean onPaymentResult(int requestCode, Intent data,
                                   ApiResultCallback<PaymentIntentResult> callback) {
        if (requestCode != PAYMENT_REQUEST_CODE) {
            return false;
        }
        String clientSecret = data == null ? null : data.getStringExtra(EXTRA_CLIENT_SECRET);
        if (clientSecret == null) {
            callback.onError(new IllegalArgumentException("The payment result has no client secret"));
        } else {
            String id = clientSecret.split("_secret_")[0];
            callback.onSuccess(new PaymentIntentResult(new PaymentIntent(id, serverStatus)));
        }
        return true;
    }
}
