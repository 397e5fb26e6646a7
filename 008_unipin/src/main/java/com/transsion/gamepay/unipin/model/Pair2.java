package com.transsion.gamepay.unipin.model;

/**
 * Public mutable fields with no equals or hashCode, so instances compare by identity.
 */
public class Pair2<F, S> {
    public F first;
    public S second;

    public Pair2(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
