package com.transsion.gamepay.core;

import androidx.annotation.Keep;

/**
 * Kept by the shrinker so callers can still refer to these constants by name.
 */
@Keep
public interface ErrorCodes {

    /**
     * Codes are grouped by thousands: 2xxx init, 4xxx product config, 5xxx permissions and SIM,
     * 6xxx payment outcome, 7xxx message sending, 8000 pay type, 9xxx pay screen.
     */
    int ERROR_INIT_SUCCESS = 2000;
    int ERROR_INIT_PARAMS_AP_ID_INVALID = 2001;
    int ERROR_INIT_PARAMS_CP_ID_INVALID = 2002;
    int ERROR_INIT_PARAMS_API_KEY_INVALID = 2003;

    int ERROR_NOT_FOUND_PRODUCT_CONFIG = 4001;
    int ERROR_INCORRECT_PRODUCT_CONFIG = 4002;
    int ERROR_INCORRECT_PRODUCT_AMOUNT = 4003;
    int ERROR_TOO_LARGE_AMOUNT = 4004;

    int ERROR_SEND_MSG_PERMISSION_DENIED = 5001;
    int ERROR_READ_PHONE_PERMISSION_DENIED = 5002;
    int ERROR_SIM_MCC_OR_MNC_MISS = 5003;
    int ERROR_SIM_IMSI_MISS = 5004;
    int ERROR_CARD_NUM_NOT_EXIST = 5005;

    int ERROR_PAY_EXPIRE = 6001;
    int ERROR_PAY_FAILURE = 6002;
    int ERROR_PAY_CANCELED = 6003;
    int ERROR_PAY_FREQUENTLY = 6004;
    int ERROR_LAST_PAY_UNABLE_VERIFY = 6005;
    int ERROR_LAST_MSG_PAY_FAIL = 6006;
    int ERROR_PAY_REPEAT = 6007;
    /**
     * PayProgressActivity.payFailure does not forward this code to the caller.
     */
    int ERROR_PAYMENT_INTERRUPT = 6008;

    int ERROR_SEND_MSG_TIME_OUT = 7001;
    int ERROR_SYSTEM_SEND_MSG_EXCEPTION = 7002;

    int ERROR_UNSUPPORTED_PAY_TYPE = 8000;


    /**
     * reported when the pay screen is destroyed while a payment is still pending
     */
    int ERROR_ACTIVITY_DESTROY = 9000;
    /**
     * reported when the user leaves a payment that has not responded for over a minute
     */
    int ERROR_PAY_NOT_RESPONSE = 9001;
}
