/*
 * Exercises StripeUtils through the test host: setup, card confirmation, Google Pay support checks
 * and the Google Pay flow. The module starts activities for result, so helpers take each started
 * request from the shadow activity and send a chosen result back through the context, as the host
 * would. Each test sets the intent status Stripe reports and whether Google Pay is ready, and
 * tearDown resets both.
 */
package com.lornenia.mobile.stripe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentsClient;
import com.lornenia.mobile.HostTestBase;
import com.stripe.android.GooglePayConfig;
import com.stripe.android.Stripe;
import com.stripe.android.model.StripeIntent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class StripeUtilsModuleTest extends HostTestBase {
    private StripeUtilsModule stripe;

    @Before
    public void setUp() {
        stripe = module("StripeUtils");
        Result initialized = new Result();
        // Every test runs on a module initialised with a test key, and the first test checks that
        // Google Pay tokenization picks up that key.
        stripe.initStripe("pk_test_123", initialized);
        assertEquals(true, initialized.await().value);
    }

    @After
    public void tearDown() {
        Stripe.setServerStatus(StripeIntent.Status.RequiresPaymentMethod);
        // Resets the values tests change, so a Succeeded status or ready-to-pay flag does not
        // carry into the next test.
        PaymentsClient.setReadyToPay(false);
    }

    /** Answers the activity the module started for result, as the host forwards it. */
    private IntentForResult answer(int resultCode, Intent data) {
        // Takes the request off the shadow's queue, so successive calls answer requests in the
        // order they were started.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Goes through the context as the host does, so the module's activity result listener
        // receives the answer.
        context.onActivityResult(activity, started.requestCode, resultCode, data);
        return started;
    }

    /** Answers Stripe's confirmation screen with the payment it was given. */
    private void confirm() {
        IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(Stripe.PAYMENT_REQUEST_CODE, started.requestCode);
        answer(Activity.RESULT_OK, started.intent);
    }

    private Result payByCard() {
        WritableMap card = Arguments.createMap();
        card.putString("number", "4242424242424242");
        card.putInt("expMonth", 12);
        card.putInt("expYear", 2040);
        card.putString("cvc", "123");
        Result result = new Result();
        stripe.confirmCardPayment("pi_42_secret_abc", card, result);
        return result;
    }

    @Test
    public void initStripeSetsTheKeyGooglePayTokenizesWith() throws Exception {
        assertEquals("pk_test_123", new GooglePayConfig(context).getTokenizationSpecification()
                .getJSONObject("parameters").getString("stripe:publishableKey"));
    }

    @Test
    public void confirmCardPaymentSettlesWithTheConfirmedStatus() {
        Stripe.setServerStatus(StripeIntent.Status.Succeeded);
        Result paid = payByCard();
        confirm();
        // The expected id is the client secret's prefix before _secret, so pi_42_secret_abc gives
        // pi_42.
        assertEquals("{status=success, id=pi_42}", paid.await().value.toString());

        Stripe.setServerStatus(StripeIntent.Status.Canceled);
        Result canceled = payByCard();
        confirm();
        assertEquals("{status=canceled}", canceled.await().value.toString());

        Stripe.setServerStatus(StripeIntent.Status.RequiresPaymentMethod);
        Result unpaid = payByCard();
        confirm();
        // A status with no mapping of its own resolves as unknown, with the status name as its
        // code, instead of rejecting.
        assertEquals("{status=unknown, code=RequiresPaymentMethod}", unpaid.await().value.toString());
    }

    @Test
    public void confirmCardPaymentRejectsWithoutActivityOrClientSecret() {
        Result noSecret = payByCard();
        // An empty intent carries no client secret, so the payment must reject, with any code.
        answer(Activity.RESULT_OK, new Intent());
        assertNotNull(noSecret.await().code);

        // With no current activity, the promise must reject with the code error.
        context.onHostResume(null);
        Result noActivity = payByCard();
        assertEquals("error", noActivity.await().code);
    }

    @Test
    public void deviceSupportsPaymentMethodOnlyForAReadyGooglePay() {
        for (String method : new String[]{"ApplePay", "GooglePay"}) {
            Result supported = new Result();
            stripe.deviceSupportsPaymentMethod(method, supported);
            // Both ApplePay and GooglePay resolve false while Google Pay is not ready, and only
            // GooglePay turns true afterwards.
            assertEquals(false, supported.await().value);
        }
        PaymentsClient.setReadyToPay(true);
        Result supported = new Result();
        stripe.deviceSupportsPaymentMethod("GooglePay", supported);
        assertEquals(true, supported.await().value);
    }

    private Result payWithGooglePay(String method, double amount) {
        WritableMap params = Arguments.createMap();
        params.putString("merchantName", "Lornenia");
        params.putString("currencyCode", "EUR");
        params.putString("countryCode", "FR");
        params.putString("clientSecret", "pi_7_secret_x");
        params.putDouble("amount", amount);
        Result result = new Result();
        stripe.payWith(method, params, result);
        return result;
    }

    @Test
    public void payWithGooglePaySettlesWithTheSheetsAnswer() {
        Result canceled = payWithGooglePay("GooglePay", 12.5);
        // A cancelled sheet resolves as canceled instead of rejecting, and the sheet is expected
        // to have been started with request code 53.
        assertEquals(53, answer(Activity.RESULT_CANCELED, null).requestCode);
        assertEquals("{status=canceled}", canceled.await().value.toString());

        Result failed = payWithGooglePay("GooglePay", 12.5);
        Intent error = new Intent();
        AutoResolveHelper.putStatusIntoIntent(error, new Status(8, "Internal error"));
        answer(AutoResolveHelper.RESULT_ERROR, error);
        // The status code and message from the error intent pass through unchanged, here 8 and
        // Internal error.
        assertEquals("{status=error, code=8, message=Internal error}", failed.await().value.toString());

        Result unknown = payWithGooglePay("GooglePay", 12.5);
        answer(7, null);
        assertEquals("{status=unknown, code=7}", unknown.await().value.toString());

        Result noData = payWithGooglePay("GooglePay", 12.5);
        answer(Activity.RESULT_OK, new Intent());
        assertNotNull(noData.await().code);
    }

    @Test
    public void payWithGooglePayGoesOnToStripeWithThePaymentData() {
        Stripe.setServerStatus(StripeIntent.Status.Succeeded);
        Result paid = payWithGooglePay("GooglePay", 10);
        Intent data = new Intent();
        // The token is itself a JSON string inside the payment data, hence the double escaping;
        // its id is tok_1.
        PaymentData.fromJson("{\"paymentMethodData\": {\"tokenizationData\": {\"token\": \"{\\\"id\\\": \\\"tok_1\\\"}\"}}}")
                .putIntoIntent(data);
        answer(Activity.RESULT_OK, data);
        // Before confirming, the module emits wait with true as an app-wide event and keeps the
        // promise open until Stripe's screen answers.
        assertEquals("wait", events.get(0).name());
        assertEquals(true, events.get(0).data());
        assertFalse(paid.settled);
        confirm();
        assertEquals("{status=success, id=pi_7}", paid.await().value.toString());
    }

    @Test
    public void payWithRejectsOtherMethodsAndMissingOptions() {
        assertTrue(payWithGooglePay("ApplePay", 10).await().message.contains("Invalid paymentMethod"));
        // An amount of 0 counts as a missing option, and so does a map that holds only amount.
        assertTrue(payWithGooglePay("GooglePay", 0).await().message.contains("Missing payment option"));
        WritableMap noMerchant = Arguments.createMap();
        noMerchant.putDouble("amount", 10);
        Result result = new Result();
        stripe.payWith("GooglePay", noMerchant, result);
        assertTrue(result.await().message.contains("Missing payment option"));
    }
}
