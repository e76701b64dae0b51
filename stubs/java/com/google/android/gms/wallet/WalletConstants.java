/* Stand-in for Google Pay (com.google.android.gms.wallet; no registry serves it, and it is a payment
 * service): plain, with no Google Pay on this device (see README, "Stand-ins"). */
package com.google.android.gms.wallet;

public final class WalletConstants {
    public static final int ENVIRONMENT_PRODUCTION = 1;
}
