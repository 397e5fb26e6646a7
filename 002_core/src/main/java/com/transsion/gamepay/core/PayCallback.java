/*
 * Result listener for one payment: success passes the order info, and failure also passes a code
 * from ErrorCodes.
 */
package com.transsion.gamepay.core;

import androidx.annotation.NonNull;

import com.transsion.gamepay.core.bean.OrderInfo;

public interface PayCallback extends ErrorCodes {

    void paySuccess(@NonNull PayParams params, OrderInfo orderInfo);

    void payFailure(@NonNull PayParams params, OrderInfo orderInfo, int code);

}
