/*
 * Two int flags that callers read and set directly as fields, with nothing here that keeps either
 * one to 0 or 1.
 */
package com.transsion.gamepay.core.bean;

import androidx.annotation.Keep;

/**
 * Which pay channels the game may use (1 on, 0 off), kept as JSON in the secure prefs. A new
 * instance has both channels off.
 */
@Keep
public class SupportPayTypes {

    public int supportVas;

    public int supportOnline;
}
