/*
 * Immutable pair of a RequestOrder and the user's AccountInfo, both fields final and assigned once
 * by the constructor.
 */
package com.transsion.gamepay.unipin.jsonbean;

import com.transsion.gamecore.bean.AccountInfo;

public class RequestOrderCreateBody {

  public final RequestOrder order;
  public final AccountInfo user;


  public RequestOrderCreateBody(RequestOrder requestOrder, AccountInfo account) {
    order = requestOrder;
    user = account;
  }
}
