/*
 * Receives the list of pay type holders in a single call.
 */
package com.transsion.gamepay.core.proguard;

import java.util.List;

public interface PayTypesCallback {

    void response(List<PayTypesHolder> holders);
}
