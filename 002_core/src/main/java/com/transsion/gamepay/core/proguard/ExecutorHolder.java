/*
 * Both methods return the same PayInitializer.getInstance() result, so code in this package
 * reaches the shared main handler and callbacks through either name.
 */
package com.transsion.gamepay.core.proguard;

import com.transsion.gamepay.core.PayInitializer;

/**
 * Static accessor of the process-wide PayInitializer. Both methods throw before PayInitializer.init.
 */
public class ExecutorHolder {

    public static PayInitializer getInitializer() {
        return PayInitializer.getInstance();
    }

    public static PayInitializer getInstance() {
        return PayInitializer.getInstance();
    }
}
