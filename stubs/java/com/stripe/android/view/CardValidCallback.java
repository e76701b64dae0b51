/* Stand-in for the Stripe Android SDK (com.stripe.android; a payment service whose views need
 * resources that only the Android Gradle plugin merges): plain (see README, "Stand-ins"). */
package com.stripe.android.view;

import java.util.Set;

/** Told, on each change of the card form, whether it is valid and which fields are not. */
public interface CardValidCallback {
    void onInputChanged(boolean isValid, Set<Fields> invalidFields);

    enum Fields {
        Number, Expiry, Cvc, Postal
    }
}
