/*
 * Integer error codes handed to the failure callbacks; the negative ones are set by checks in this
 * package.
 */
package com.transsion.gamepay.core.ad;

public interface AdErrorCodes {

    int ERROR_NOT_SHOWN = -3;
    int ERROR_NO_AD_UNIT_ID = -2;
    int ERROR_NO_ACTIVITY = -1;

    int ERROR_INTERNAL = 0;
    int ERROR_INVALID_REQUEST = 1;
    int ERROR_NO_NETWORK = 2;
    int ERROR_NO_FILL = 3;

}
