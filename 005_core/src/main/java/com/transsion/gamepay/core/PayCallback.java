/*
 * Result contract for a pay request: success reports the order info, and failure adds one of the
 * integer codes declared here, grouped by leading digit.
 */
package com.transsion.gamepay.core;

import androidx.annotation.Nullable;

import com.transsion.gamepay.core.bean.OrderInfo;

public interface PayCallback {

  /**
   * The groups are 2xxx init, 4xxx product config, 5xxx permissions and SIM data, 6xxx pay
   * outcome, 7xxx message sending, 8000 pay type, and 9xxx activity and no-response; 2000 marks
   * success despite its prefix.
   */
  int ERROR_INIT_SUCCESS                 = 2000;
  int ERROR_INIT_PARAMS_AP_ID_INVALID    = 2001;
  int ERROR_INIT_PARAMS_CP_ID_INVALID    = 2002;
  int ERROR_INIT_PARAMS_API_KEY_INVALID  = 2003;

  int ERROR_NOT_FOUND_PRODUCT_CONFIG     = 4001;
  int ERROR_INCORRECT_PRODUCT_CONFIG     = 4002;
  int ERROR_INCORRECT_PRODUCT_AMOUNT     = 4003;

  int ERROR_SEND_MSG_PERMISSION_DENIED   = 5001;
  int ERROR_READ_PHONE_PERMISSION_DENIED = 5002;
  int ERROR_SIM_MCC_OR_MNC_MISS          = 5003;
  int ERROR_SIM_IMSI_MISS                = 5004;

  int ERROR_PAY_EXPIRE                   = 6001;
  int ERROR_PAY_FAILURE                  = 6002;
  int ERROR_PAY_CANCELED                 = 6003;
  int ERROR_PAY_FREQUENTLY               = 6004;

  int ERROR_SEND_MSG_TIME_OUT            = 7001;
  int ERROR_SYSTEM_SEND_MSG_EXCEPTION    = 7002;

  int ERROR_UNSUPPORTED_PAY_TYPE         = 8000;

  int ERROR_ACTIVITY_DESTROY             = 9000;
  int ERROR_PAY_NOT_RESPONSE             = 9001;

  void paySuccess(PayParams payParams, @Nullable OrderInfo orderInfo);

  /**
   * Failures raised by PayHelper and PayProgressActivity pass null order info.
   */
  void payFailure(PayParams payParams, @Nullable OrderInfo orderInfo, int errorCode);
}
