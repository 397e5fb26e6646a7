/*
 * Stage callbacks for one payment (submit, cancel, fail, paid, paying and a paying retry), each
 * given the request params and the latest order record.
 */
package com.transsion.gamepay.core.core;

import com.transsion.gamepay.core.PayParams;
import com.transsion.gamepay.core.jsonbean.OrderRecord;

public interface PaymentOperations {

    void onPayingRetry(PayParams params, OrderRecord result);

    void onSubmit(PayParams params, OrderRecord result);

    void onCancel(PayParams params, OrderRecord result);

    void onFail(PayParams params, OrderRecord result);

    void onPaid(PayParams params, OrderRecord result);

    void onPaying(PayParams params, OrderRecord result);
}
