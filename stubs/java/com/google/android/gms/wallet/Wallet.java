/* Stand-in for Google Pay (com.google.android.gms.wallet; no registry serves it, and it is a payment
 * service): plain, with no Google Pay on this device (see README, "Stand-ins"). */
package com.google.android.gms.wallet;

import android.content.Context;

public final class Wallet {
    public static PaymentsClient getPaymentsClient(Context context, WalletOptions options) {
        return new PaymentsClient();
    }

    public static final class WalletOptions {
        private WalletOptions() {
        }

        public static final class Builder {
            public Builder setEnvironment(int environment) {
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions();
            }
        }
    }
}
