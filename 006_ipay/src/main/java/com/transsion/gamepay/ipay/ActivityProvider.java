/*
 * Hands out an Activity on demand through its one method.
 */
package com.transsion.gamepay.ipay;

import android.app.Activity;

public interface ActivityProvider {
    
    Activity getActivity();
}
