/*
 * Joins the config, account, order and pay-process callbacks into one listener type.
 */
package com.transsion.gamepay.core.track;

public interface CoreTracker extends ConfigTracker, AccountTracker, OrderTracker, PayProcessTracker {

}
