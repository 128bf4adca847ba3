/* Stand-in for the payment gateway SDK's order (see TransactionManager). */
package com.paytm.pgsdk;

public class PaytmOrder {
    final String orderId;
    final String txnAmount;

    /**
     * This stub drops mid, txnToken and callbackUrl, which the SDK's order keeps.
     */
    public PaytmOrder(String orderId, String mid, String txnToken, String txnAmount, String callbackUrl) {
        this.orderId = orderId;
        this.txnAmount = txnAmount;
    }
}
