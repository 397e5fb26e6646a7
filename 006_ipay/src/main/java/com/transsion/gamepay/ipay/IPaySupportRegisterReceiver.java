/*
 * Android BroadcastReceiver subclass whose one override is onReceive, called with the receiving
 * context and the delivered intent.
 */
package com.transsion.gamepay.ipay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IPaySupportRegisterReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        throw new UnsupportedOperationException();
    }
}
