/*
 * Bundles config, account, order and pay-process callbacks into one listener interface.
 */
package com.transsion.gamepay.core.proguard;

public interface CompositeTracker extends ConfigTracker, AccountTracker, OrderTracker,
        PayProcessTracker {

}
