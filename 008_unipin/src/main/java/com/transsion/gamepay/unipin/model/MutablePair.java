/*
 * Holds two values whose fields callers reassign in place after creation.
 */
package com.transsion.gamepay.unipin.model;

/**
 * Public mutable fields with no equals or hashCode, so instances compare by identity.
 */
public class MutablePair<F, S> {
    public F first;
    public S second;

    public MutablePair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
