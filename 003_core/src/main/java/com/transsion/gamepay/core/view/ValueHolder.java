/*
 * Holds a single mutable Integer in a public field, null until assigned.
 */
package com.transsion.gamepay.core.view;

public class ValueHolder {
    public Integer value;

    public ValueHolder() {
    }
}
