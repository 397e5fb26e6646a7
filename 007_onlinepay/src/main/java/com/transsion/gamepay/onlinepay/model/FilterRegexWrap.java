/*
 * Pairs a rule type and regex with a priority.
 */
package com.transsion.gamepay.onlinepay.model;

import android.util.Pair;

import androidx.annotation.NonNull;

public class FilterRegexWrap {
    public final int priority;
    @NonNull
    public final Pair<Integer, String> mPair;

    public FilterRegexWrap(int priority, @NonNull Pair<Integer, String> mPair) {
        this.priority = priority;
        this.mPair = mPair;
    }

    @Override
    public String toString() {
        return "FilterRegexWrap{" +
                "priority=" + priority +
                ", mPair=" + mPair +
                '}';
    }

    /**
     * Unboxes the stored type to compare it by value and compares the regex with equals; priority
     * plays no part.
     */
    public boolean matches(int ruleType, String regex) {
        return mPair.first == ruleType && mPair.second.equals(regex);
    }
}
