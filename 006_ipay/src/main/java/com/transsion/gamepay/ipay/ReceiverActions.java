/*
 * Holds one constant action string, usable as an intent action.
 */
package com.transsion.gamepay.ipay;

public interface ReceiverActions {

    String ACTION_FINISH_ACTIVITY = "action.finish.activity";
}
