/*
 * Callbacks for an order's lifecycle: creation, payment start and result, verification start and
 * staged result, plus the start and result of the order upload. Each order event receives the
 * OrderRecord and a free-form extra string.
 */
package com.transsion.gamepay.core.proguard;

import com.transsion.gamepay.core.jsonbean.OrderRecord;

public interface PayOrderReporter {
    void reportPayCreate(OrderRecord order, String orderExtra);
    void reportPayStart(OrderRecord order, String orderExtra);
    void reportPayResult(OrderRecord order, String orderExtra, boolean success, int errSub);
    void reportPayVerify(OrderRecord order, String orderExtra);
    void reportPayVerifyResult(OrderRecord order, String orderExtra, String stage, String errSub);
    void reportUploadOrder();
    void reportUploadOrderResult(boolean success);
}
