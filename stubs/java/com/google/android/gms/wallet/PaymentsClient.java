/* Stand-in for Google Pay (com.google.android.gms.wallet; no registry serves it, and it is a payment
 * service): plain, with no Google Pay on this device (see README, "Stand-ins"). */
package com.google.android.gms.wallet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

public class PaymentsClient {
    private static boolean readyToPay;

    /** For tests only: makes this device ready for Google Pay, or not. */
    public static void setReadyToPay(boolean ready) {
        readyToPay = ready;
    }

    /** Fails while the device is not ready to pay. */
    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        return readyToPay ? Tasks.forResult(true)
                : Tasks.forException(new IllegalStateException("Google Pay is not available on this device"));
    }

    /** Pending until the payment sheet, opened by AutoResolveHelper, answers. */
    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        return new TaskCompletionSource<PaymentData>().getTask();
    }
}
