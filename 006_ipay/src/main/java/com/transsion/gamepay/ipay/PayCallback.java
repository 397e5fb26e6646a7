package com.transsion.gamepay.ipay;

/**
 * It is used to the payment callback.
 *
 */
public interface PayCallback {

    /**
     * This method is called after the corresponding payment core to create it successfully.
     */
    void coreOrderCreated(PayInfo payInfo,
                          PayResultInfo payResultInfo);

    /**
     * This method is called if the payment result has not yet determined.
     */
    void paying(PayInfo payInfo,
                PayResultInfo payResultInfo);

    /**
     * This method is called when payment was successful.
     */
    void paySuccess(PayInfo payInfo,
                    PayResultInfo payResultInfo);

    /**
     * This method is called when payment failed.
     *
     * @param errorCode     {@link ResponseCodes}
     */
    void payFailure(PayInfo payInfo,
                    PayResultInfo payResultInfo,
                    int errorCode,
                    String errorMsg);

    /**
     * This method is called after the corresponding order to create it successfully.
     */
    void payOrderCreated(PayInfo payInfo,
                         PayResultInfo payResultInfo);

}
