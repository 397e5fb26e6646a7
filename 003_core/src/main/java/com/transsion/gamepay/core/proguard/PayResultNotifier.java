/*
 * Turns verified payment states into PayCallback calls: SUCCESS goes to paySuccess and every other
 * state to payFailure with an error code. Each order is converted with AriesPayManager.toOrderInfo
 * before it is passed on. A null callback makes every method do nothing, which also skips
 * issueRights.
 */
package com.transsion.gamepay.core.proguard;

import com.transsion.gamepay.core.PayCallback;
import com.transsion.gamepay.core.PayParams;
import com.transsion.gamepay.core.core.AriesPayManager;
import com.transsion.gamepay.core.core.OrderCacheManager;
import com.transsion.gamepay.core.jsonbean.OrderRecord;

public class PayResultNotifier implements PayStateListener {

    private final PayCallback callback;
    private final long orderDbId;

    public PayResultNotifier(long orderDbId, PayCallback callback) {
        this.orderDbId = orderDbId;
        this.callback = callback;
    }

    @Override
    public void onPaying(PayParams payParams, OrderRecord orderRecord, String result) {
        // PAYING and UNVERIFIED both report 6008, so the receiver cannot tell them apart by code.
        if (callback != null) {
            callback.payFailure(payParams, AriesPayManager.toOrderInfo(orderRecord), 6008);
        }
    }

    @Override
    public void onUnverified(PayParams payParams, OrderRecord orderRecord, String result) {
        if (callback != null) {
            callback.payFailure(payParams, AriesPayManager.toOrderInfo(orderRecord), 6008);
        }
    }

    @Override
    public void onSuccess(PayParams payParams, OrderRecord orderRecord, String result) {
        if (callback != null) {
            // issueRights for this order's row runs only after paySuccess returns, and only when a
            // callback exists.
            callback.paySuccess(payParams, AriesPayManager.toOrderInfo(orderRecord));

            // to issue rights after call 'paySuccess()'
            OrderCacheManager.getInstance().issueRights(orderDbId);
        }
    }

    @Override
    public void onFailure(PayParams payParams, OrderRecord orderRecord, String result) {
        if (callback != null) {
            // The code comes from the record's errorCode through toErrorCode. When that gives
            // null, for example because OrderVerifier cleared errorCode for an unmapped status,
            // 6002 is used.
            Integer errorCode = AriesPayManager.toErrorCode(orderRecord.errorCode);
            if (errorCode == null) errorCode = 6002;
            callback.payFailure(payParams, AriesPayManager.toOrderInfo(orderRecord), errorCode);
        }
    }
}
