/*
 * Runs card and Google Pay payments through Stripe PaymentIntents and settles JavaScript promises
 * with result maps. initStripe creates the Stripe client that payment confirmation and result
 * handling rely on. A card payment builds payment method params and calls Stripe's confirmation,
 * whose outcome comes back as an activity result and is turned into a map by
 * PaymentResultCallback. A Google Pay payment validates its options, launches the Google Pay sheet
 * under a dedicated request code, and on success converts the returned payment data into Stripe
 * params that enter the same confirmation path. The paymentContext field holds the pending promise
 * and client secret across these callbacks, and each new payment call replaces it.
 */
package com.lornenia.mobile.stripe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.GooglePayConfig;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.stripe.android.model.StripeIntent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StripeUtilsModule extends ReactContextBaseJavaModule {
    /**
     * Serves as both the log tag and the module name seen from JavaScript.
     */
    private static final String TAG = "StripeUtils";

    /**
     * Lets the activity listener tell the Google Pay sheet's result apart from results meant for
     * Stripe.
     */
    private static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 53;

    private PaymentsClient paymentsClient;
    /**
     * Stays null until initStripe runs.
     */
    private Stripe stripe;
    /**
     * Set by confirmCardPayment and payWith and read by the result handlers, so only the most
     * recent payment's promise gets settled.
     */
    private PaymentContext paymentContext;

    public StripeUtilsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Registered once here so activity results from the Google Pay sheet and Stripe's
        // confirmation screens reach this module.
        reactContext.addActivityEventListener(new PaymentActivityEventListener());
        paymentsClient = Wallet.getPaymentsClient(
                getReactApplicationContext(),
                new Wallet.WalletOptions.Builder()
                        .setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION)
                        .build()
        );
    }

    @ReactMethod
    public void initStripe(String clientKey, Promise promise) {
        ReactApplicationContext context = getReactApplicationContext();
        // Sets the publishable key globally; GooglePayConfig reads it when building the
        // tokenization specification in createPaymentDataRequest.
        PaymentConfiguration.init(context, clientKey);
        stripe = new Stripe(context, clientKey);

        // Resolves true unconditionally once the client exists.
        promise.resolve(true);
    }

    @ReactMethod
    public void confirmCardPayment(String clientSecret, ReadableMap paymentMethodArgs, Promise promise) {
        // Stored before confirmation starts because the result arrives later through the activity
        // listener, which needs this promise.
        paymentContext = new PaymentContext(promise, clientSecret);
        PaymentMethodCreateParams params = PaymentMethodCreateParams.create(
                new PaymentMethodCreateParams.Card(
                        paymentMethodArgs.getString("number"),
                        paymentMethodArgs.getInt("expMonth"),
                        paymentMethodArgs.getInt("expYear"),
                        paymentMethodArgs.getString("cvc"),
                        null,
                        null
                ));
        // Creates the payment method from the card and confirms the intent named by the client
        // secret in a single request.
        ConfirmPaymentIntentParams confirmParams = ConfirmPaymentIntentParams
                .createWithPaymentMethodCreateParams(params, clientSecret);
        confirmPayment(confirmParams, promise);
    }

    static class PaymentContext {
        Promise promise;
        String clientSecret;

        public PaymentContext(Promise p, String secret) {
            promise = p;
            clientSecret = secret;
        }
    }

    /**
     * Only starts confirmation; the outcome is delivered through onActivityResult and
     * PaymentResultCallback rather than returned here. Without a current activity the pending
     * context is cleared and the promise rejected at once.
     */
    void confirmPayment(ConfirmPaymentIntentParams confirmParams,
                        Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            paymentContext = null;
            promise.reject(new Exception("CurrentActivity not found"));
        } else {
            stripe.confirmPayment(activity, confirmParams);
        }
    }

    @ReactMethod
    public void deviceSupportsPaymentMethod(String method, Promise promise) {
        // Any method other than "GooglePay" resolves false rather than rejecting.
        if (!method.equals("GooglePay")) {
            promise.resolve(false);
        } else {
            try {
                IsReadyToPayRequest isReadyToPayRequest = IsReadyToPayRequest.fromJson(
                        getPaymentParams().toString()
                );
                // Resolves with whether the readiness task completed successfully.
                paymentsClient.isReadyToPay(isReadyToPayRequest)
                        .addOnCompleteListener(task -> promise.resolve(task.isSuccessful()));
            } catch (JSONException e) {
                promise.reject(e);
            }
        }
    }

    private static final int API_VERSION = 2;
    private static final int API_VERSION_MINOR = 0;
    /**
     * Card parameters shared by the readiness check and the payment request: two auth methods and
     * six card networks.
     */
    private JSONObject getPaymentParams() throws JSONException {
        JSONArray authMethods = new JSONArray();
        authMethods.put("PAN_ONLY");
        authMethods.put("CRYPTOGRAM_3DS");

        JSONArray cardNetworks = new JSONArray();
        cardNetworks.put("AMEX");
        cardNetworks.put("DISCOVER");
        cardNetworks.put("INTERAC");
        cardNetworks.put("JCB");
        cardNetworks.put("MASTERCARD");
        cardNetworks.put("VISA");

        return new JSONObject()
                .put("allowedAuthMethods", authMethods)
                .put("allowedCardNetworks", cardNetworks)
                ;
    }

    @ReactMethod
    public void payWith(String method, ReadableMap param, Promise promise) {
        // Cleared first so an early rejection leaves no earlier context for the listener to act
        // on.
        paymentContext = null;
        if (!method.equals("GooglePay")) {
            promise.reject(new IllegalArgumentException("Invalid paymentMethod " + method));
            return;
        }

        // Missing keys become null or 0, so the single check below treats absent and empty options
        // alike.
        String merchantName = param.hasKey("merchantName") ? param.getString("merchantName") : null;
        String currencyCode = param.hasKey("currencyCode") ? param.getString("currencyCode") : null;
        String countryCode = param.hasKey("countryCode") ? param.getString("countryCode") : null;
        String clientSecret = param.hasKey("clientSecret") ? param.getString("clientSecret") : null;
        double amount = param.hasKey("amount") ? param.getDouble("amount") : 0;
        // For example, a missing currencyCode or an amount of 0 rejects with "Missing payment
        // option(s)".
        if (merchantName == null || merchantName.length() == 0 ||
            currencyCode == null || currencyCode.length() == 0 ||
                countryCode == null || countryCode.length() == 0 ||
                clientSecret == null || clientSecret.length() == 0 || amount <= 0.0) {
            promise.reject(new IllegalArgumentException("Missing payment option(s)"));
            return;
        }

        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            promise.reject(new Exception("CurrentActivity not found"));
            return;
        }

        try {
            PaymentDataRequest request =
                    createPaymentDataRequest(
                            getReactApplicationContext(), merchantName, currencyCode, countryCode, amount);
            // Stored only after the request JSON builds, so a JSONException rejects without
            // leaving a pending context.
            paymentContext = new PaymentContext(promise, clientSecret);
            Task<PaymentData> futurePaymentData = paymentsClient.loadPaymentData(request);

            // Since loadPaymentData may show the UI asking the user to select a payment method, we use
            // AutoResolveHelper to wait for the user interacting with it. Once completed,
            // onActivityResult will be called with the result.
            AutoResolveHelper.resolveTask(
                    futurePaymentData, currentActivity, LOAD_PAYMENT_DATA_REQUEST_CODE);

        } catch (JSONException e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }

    private PaymentDataRequest createPaymentDataRequest(Context context,
                                                        String merchantName,
                                                        String currencyCode,
                                                        String countryCode,
                                                        double amount)
            throws JSONException {
        // The tokenization specification comes from Stripe's GooglePayConfig, so Google Pay
        // returns a token Stripe can turn into a payment method.
        JSONObject cardPaymentMethod = new JSONObject()
                .put("type", "CARD")
                .put("parameters", getPaymentParams())
                .put("tokenizationSpecification", new GooglePayConfig(context)
                        .getTokenizationSpecification());

        // The total price is String.valueOf(amount): 12.5 becomes "12.5" and 10 becomes "10.0".
        JSONObject paymentDataRequest = new JSONObject()
                .put("apiVersion", API_VERSION)
                .put("apiVersionMinor", API_VERSION_MINOR)
                .put("allowedPaymentMethods", new JSONArray().put(cardPaymentMethod))
                .put("transactionInfo", new JSONObject()
                        .put("totalPrice", String.valueOf(amount))
                        .put("totalPriceStatus", "FINAL")
                        .put("currencyCode", currencyCode)
                        .put("countryCode", countryCode))
                .put("merchantInfo", new JSONObject()
                        .put("merchantName", merchantName));
        // Serializes the built JSON and parses it back into the request object; a parse failure
        // propagates to payWith, which rejects.
        return PaymentDataRequest.fromJson(paymentDataRequest.toString());
    }

    /**
     * RESULT_OK continues to Stripe confirmation. Cancel, error and any other code resolve rather
     * than reject, with a "status" of "canceled", "error" or "unknown", so callers must inspect
     * the status.
     */
    private void handleGooglePayResult(int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                onGooglePayResult(data);
                break;
            case Activity.RESULT_CANCELED:
                {
                    WritableMap outMap = Arguments.createMap();
                    outMap.putString("status", "canceled");
                    paymentContext.promise.resolve(outMap);
                    break;
            }
            case AutoResolveHelper.RESULT_ERROR:
                {
                    WritableMap outMap = Arguments.createMap();
                    outMap.putString("status", "error");

                    // The status may be absent; "code" and "message" are added only when present.
                    Status status = AutoResolveHelper.getStatusFromIntent(data);
                    Log.w(TAG, "Google Pay failure status: " + status);
                    if (status != null) {
                        outMap.putInt("code", status.getStatusCode());
                        if (status.getStatusMessage() != null) {
                            outMap.putString("message", status.getStatusMessage());
                        }
                    }
                    paymentContext.promise.resolve(outMap);
                    break;
            }
            default: {
                WritableMap outMap = Arguments.createMap();
                outMap.putString("status", "unknown");
                outMap.putInt("code", resultCode);
                paymentContext.promise.resolve(outMap);
            }
        }
    }

    /**
     * Rejects when the intent or its payment data is missing. Otherwise it converts the payment
     * data JSON into Stripe params, confirms with the stored client secret and emits a wait signal
     * first.
     */
    private void onGooglePayResult(Intent extras) {
        if (extras == null) {
            paymentContext.promise.reject(new Exception("Empty Google Pay result"));
            return;
        }

        PaymentData paymentData = PaymentData.getFromIntent(extras);
        if (paymentData == null) {
            paymentContext.promise.reject(new Exception("No paymentData available"));
            return;
        }

        // Signals JavaScript that a wait begins before Stripe confirmation; this path sends no
        // matching false.
        notifyWait(true);

        try {
            Log.d(TAG, "Will create payment method");
            ConfirmPaymentIntentParams confirmParams =
                    ConfirmPaymentIntentParams.createWithPaymentMethodCreateParams(
                            PaymentMethodCreateParams.createFromGooglePay(
                                    new JSONObject(paymentData.toJson())
                            ),
                            paymentContext.clientSecret
                    );
            // Passes the stored promise so a missing activity rejects the same promise the caller
            // of payWith holds.
            confirmPayment(confirmParams, paymentContext.promise);
        } catch (JSONException e) {
            e.printStackTrace();
            paymentContext.promise.reject(e);
        }
    }

    /**
     * Global device event named "wait" carrying the boolean.
     */
    private void notifyWait(boolean wait) {
        getReactApplicationContext().getJSModule(
                DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit("wait", wait);
    }

    @Override
    public String getName() {
        return TAG;
    }

    /**
     * Converts Stripe's confirmation outcome into the map that settles the stored promise.
     */
    private final class PaymentResultCallback
            implements ApiResultCallback<PaymentIntentResult> {

        @Override
        public void onError(Exception e) {
            paymentContext.promise.reject(e);
        }

        @Override
        public void onSuccess(PaymentIntentResult paymentIntentResult) {
            final PaymentIntent paymentIntent = paymentIntentResult.getIntent();
            final StripeIntent.Status status = paymentIntent.getStatus();

            // A result without a status rejects instead of resolving.
            if (status == null) {
                paymentContext.promise.reject(new Exception("No status given"));
                return;
            }

            Log.d(TAG, String.format("Payment [%s] - status: %s", paymentIntent.getId(), status));

            WritableMap outMap = Arguments.createMap();
            // Canceled maps to "canceled", Succeeded to "success" plus the intent id (empty when
            // null), and any other status to "unknown" with the status's string form in "code".
            switch (status) {
                case Canceled: {
                    outMap.putString("status", "canceled");
                    break;
                }
                case Succeeded: {
                    outMap.putString("status", "success");
                    outMap.putString("id", paymentIntent.getId() == null ? "" : paymentIntent.getId());
                    break;
                }
                default: {
                    outMap.putString("status", "unknown");
                    outMap.putString("code", status.toString());
                    break;
                }
            }
            paymentContext.promise.resolve(outMap);
        }
    }

    /**
     * Routes activity results by request code.
     */
    private final class PaymentActivityEventListener extends BaseActivityEventListener {

        @Override
        public void onActivityResult(
                final Activity activity,
                final int requestCode,
                final int resultCode,
                final Intent data
        ) {
            Log.d(TAG, "Request code: " + requestCode);
            // The Google Pay code always goes to handleGooglePayResult. Other codes go to Stripe
            // only while a payment is pending, and whatever Stripe does not claim is passed to the
            // base listener.
            if (requestCode == LOAD_PAYMENT_DATA_REQUEST_CODE) {
                handleGooglePayResult(resultCode, data);
            } else if (paymentContext == null || !stripe.onPaymentResult(
                    requestCode, data, new PaymentResultCallback())) {
                super.onActivityResult(activity, requestCode, resultCode, data);
            }
        }
    }
}
