/*
 * Reports how initialization ended: success, or failure with an error code and message.
 */
package com.transsion.gamepay.ipay;

public interface InitCallback {

    void successful();

    void failure(int errorCode, String errorMsg);
}
