/*
 * Represents a set of int pay types backed by an array that is sorted in place the first time
 * isSupport is called; from then on, each lookup is a binary search. The volatile everSort flag
 * and a lock on the instance guard that one-time sort. mix intersects two sets and reuses this
 * instance when nothing is filtered out.
 */
package com.transsion.gamepay.ipay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class SupportPayTypes {

    private final int[] types;
    private volatile boolean everSort;

    /**
     * Keeps the caller's array without copying it, so the later in-place sort reorders the
     * caller's array too.
     */
    public SupportPayTypes(int[] types) {
        this.types = types;
        everSort = types == null || types.length == 0;
    }

    public SupportPayTypes(SupportPayTypes payTypes) {
        this(payTypes.types);
        this.everSort = payTypes.everSort;
    }

    /**
     * Double-checked locking: the volatile read skips the lock once the array is sorted, and the
     * second check inside the lock stops a thread that waited from sorting again.
     */
    private void sort() {
        if (!everSort) {
            synchronized (this) {
                if (!everSort) {
                    Arrays.sort(types);
                    everSort = true;
                }
            }
        }
    }

    public boolean isSupport(int payType) {
        sort();
        return Arrays.binarySearch(types, payType) >= 0;
    }

    /**
     * Example: this = {3,1,2}, not yet sorted, and other = {2,3}. The loop keeps 3 and 2 in this
     * array's order, and since 2 is less than 3 a new {3,2} is returned. If every type survives,
     * this itself is returned.
     */
    public SupportPayTypes mix(SupportPayTypes other) {
        if (!hasSupportType()) {
            return this;
        }
        if (other == null || !other.hasSupportType()) {
            return other;
        }
        final List<Integer> temp = new ArrayList<>(this.types.length);
        for (int type : this.types) {
            if (other.isSupport(type)) {
                temp.add(type);
            }
        }
        // When no type is shared, the result is a fresh empty set rather than this or other.
        final int size = temp.size();
        if (size <= 0) {
            return new SupportPayTypes(new int[]{});
        }
        if (size == this.types.length) {
            return this;
        }
        final int[] newType = new int[size];
        for (int index = 0; index < size; index++) {
            newType[index] = temp.get(index);
        }
        return new SupportPayTypes(newType);
    }

    public boolean hasSupportType() {
        return types.length > 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SupportPayTypes that = (SupportPayTypes) o;
        return everSort == that.everSort &&
                Arrays.equals(types, that.types);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(everSort);
        result = 31 * result + Arrays.hashCode(types);
        return result;
    }

    @Override
    public String toString() {
        return "SupportPayTypes{" +
                "types=" + Arrays.toString(types) +
                ", everSort=" + everSort +
                '}';
    }
}
