package com.transsion.gamepay.core.proguard;

import com.transsion.gamepay.core.PayParams;
import com.transsion.gamepay.core.jsonbean.OrderRecord;

/**
 * OrderVerifier calls this with the order before its verification query is sent.
 */
public interface OrderResultCallback {
    /**
     * @param req payParams
     * @param orderRecord result
     */
    void onResult(PayParams req, OrderRecord orderRecord);
}
