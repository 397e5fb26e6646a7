/*
 * Callbacks that follow an order from creation, through status updates, to its result, its
 * cancellation or a boolean status report.
 */
package com.transsion.gamepay.core.proguard;

public interface OrderTracker {

    void onOrderCreated(String orderNo, String trxId);

    void onOrderUpdated(String orderNo, String status, String error);

    void onOrderResult(String orderNo, String trxId, String error, boolean success, int channel);

    void onOrderCancel();

    void onOrderStatus(boolean status);

}
