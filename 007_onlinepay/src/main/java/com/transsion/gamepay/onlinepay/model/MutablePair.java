/*
 * Two-value holder whose public fields can be reassigned; equals is not overridden, so comparisons
 * use identity.
 */
package com.transsion.gamepay.onlinepay.model;

public class MutablePair<F, S> {
    public F first;
    public S second;

    public MutablePair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public String toString() {
        return "ChangeablePair{" +
                "first=" + first +
                ", second=" + second +
                '}';
    }
}
