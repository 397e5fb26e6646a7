package com.transsion.gamepay.core.proguard;

import com.transsion.gamepay.core.jsonbean.OrderRecord;

/**
 * Payment status events for one order. onUploadFinished and onUploadStart carry no order record.
 */
public interface PayStatusCallback {

    /**
     * Sequence and meaning of these events are set by the caller that fires them.
     */
    void onOrderCreated(OrderRecord orderRecord, String orderExtra);

    void onPayResult(OrderRecord orderRecord, String orderExtra, boolean isSuccess, int resultCode);

    void onPayEnd(OrderRecord orderRecord, String orderExtra);

    void onUploadFinished(boolean isSuccess);

    void onPayError(OrderRecord orderRecord, String orderExtra, String status, String error);

    void onPaySuccess(OrderRecord orderRecord, String orderExtra);

    void onUploadStart();
}
