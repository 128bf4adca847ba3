/*
 * Plain stand-in for the payment gateway SDK (a billing service, not served here). It takes no payment:
 * startTransaction answers TXN_FAILURE on the main thread, unless a test's own call to setOutcome has set
 * TXN_SUCCESS or PENDING for the next transaction.
 */
package com.paytm.pgsdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class TransactionManager {
    private static String nextStatus = "TXN_FAILURE";
    private final PaytmOrder order;
    private final PaytmPaymentTransactionCallback callback;

    public TransactionManager(PaytmOrder order, PaytmPaymentTransactionCallback callback) {
        this.order = order;
        this.callback = callback;
    }

    /** For tests only: the outcome of the next transaction. */
    public static void setOutcome(String status) {
        nextStatus = status;
    }

    public void setAppInvokeEnabled(boolean enabled) {
    }

    public void setShowPaymentUrl(String url) {
    }

    /**
     * Unlike the SDK, this stub opens no payment screen and ignores requestCode; only the callback
     * hears the outcome.
     */
    public void startTransaction(Activity activity, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putString("STATUS", nextStatus);
        bundle.putString("ORDERID", order.orderId);
        bundle.putString("TXNAMOUNT", order.txnAmount);
        if (nextStatus.equals("TXN_SUCCESS")) {
            bundle.putString("TXNID", "TXN-" + order.orderId);
            bundle.putString("RESPMSG", "Txn Success");
        } else if (nextStatus.equals("PENDING")) {
            bundle.putString("RESPMSG", "Payment is pending");
        } else {
            bundle.putString("RESPMSG", "No payment was made: the payment gateway is a stand-in");
        }
        nextStatus = "TXN_FAILURE";
        new Handler(Looper.getMainLooper()).post(() -> callback.onTransactionResponse(bundle));
    }
}
