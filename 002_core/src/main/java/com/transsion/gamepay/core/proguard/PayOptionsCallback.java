/*
 * Receives the list of pay options once they have been resolved.
 */
package com.transsion.gamepay.core.proguard;

import java.util.List;

public interface PayOptionsCallback {
    void response(List<PayOption> options);
}
