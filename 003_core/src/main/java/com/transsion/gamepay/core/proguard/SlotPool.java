/*
 * Tracks a fixed number of slots handed out in index order, each going from IDLE to ALLOCATED and
 * then to SUCCESS or FAILED. acquire hands out the next index. markSuccess and markFailed record
 * an outcome and, when no slot is still ALLOCATED, pass the indexes of all succeeded and failed
 * slots to onGroupsReady. Slot changes happen while synchronized on the slots array, and
 * onGroupsReady runs after that lock is released.
 */
package com.transsion.gamepay.core.proguard;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArraySet;

public class SlotPool {
    public static final int STATE_IDLE = 0;
    public static final int STATE_ALLOCATED = 1;
    public static final int STATE_SUCCESS = 2;
    public static final int STATE_FAILED = 3;

    private final int[] slots;
    /**
     * Counts slots never acquired, read and written only inside synchronized(slots); nothing shown
     * increases it again.
     */
    private int freeCount;

    public SlotPool(int total) {
        // Java fills a new int array with 0, so every slot starts as STATE_IDLE.
        slots = new int[total];
        freeCount = total;
    }

    @Nullable
    private static Pair<ArraySet<Integer>, ArraySet<Integer>> collectGroups(int[] slots) {
        ArraySet<Integer> successSet = null, failedSet = null;

        boolean isEndGroup = true;
        // IDLE slots are skipped, so slots not yet acquired do not block a result. The first
        // ALLOCATED slot stops the scan and makes the method return null.
        for (int i = 0, len = slots.length; i < len; ++i) {
            int state = slots[i];
            if (state == STATE_ALLOCATED) {
                isEndGroup = false;
                break;
            } else if (state == STATE_SUCCESS) {
                if (successSet == null) {
                    successSet = new ArraySet<>();
                }
                successSet.add(i);
            } else if (state == STATE_FAILED) {
                if (failedSet == null) {
                    failedSet = new ArraySet<>();
                }
                failedSet.add(i);
            }
        }

        if (isEndGroup) {
            if (successSet == null) {
                successSet = new ArraySet<>(0);
            }
            if (failedSet == null) {
                failedSet = new ArraySet<>(0);
            }
            return Pair.create(successSet, failedSet);
        }

        return null;
    }

    private static void checkSlotAllocated(int[] slots, int index) {
        // A negative index passes this check and then fails on the array access with
        // ArrayIndexOutOfBoundsException.
        if (index >= slots.length) {
            throw new IllegalArgumentException(
                    "index = " + index +
                            " bigger than " + (slots.length - 1));
        }
        // A slot that is idle or already marked is rejected, so each acquired slot can be marked
        // only once.
        if (slots[index] != STATE_ALLOCATED) {
            throw new IllegalStateException(
                    "index  " + index + " value must be as " +
                            STATE_ALLOCATED + " , but current is " + slots[index]);
        }
    }

    /**
     * Allocate by sequence.
     *
     * @see #STATE_IDLE
     * @see #STATE_ALLOCATED
     * @see #STATE_SUCCESS
     * @see #STATE_FAILED
     * @return a positive value(maybe zero) indicates allocate success
     */
    public int acquire() {
        synchronized (slots) {
            int freeCount = this.freeCount;
            if (freeCount <= 0) {
                throw new IllegalStateException("no enough count to allocate");
            }
            // Indexes go out from 0 upward. For example, with total 3 the calls return 0, 1 and 2,
            // and the fourth call throws.
            int index = slots.length - freeCount;
            this.freeCount--;
            slots[index] = STATE_ALLOCATED;
            return index;
        }
    }

    public void markSuccess(int index) {
        Pair<ArraySet<Integer>, ArraySet<Integer>> groups;
        synchronized (slots) {
            checkSlotAllocated(slots, index);
            slots[index] = STATE_SUCCESS;
            // Groups are collected under the lock for a consistent snapshot, while the hook runs
            // outside it.
            groups = collectGroups(slots);
        }
        if (groups != null) {
            // For example, in a pool of 5, acquire 0 and 1. Marking 0 success returns null because
            // slot 1 is still allocated. Marking 1 failed then fires onGroupsReady({0}, {1}).
            onGroupsReady(groups.first, groups.second);
        }
    }

    public void markFailed(int index) {
        Pair<ArraySet<Integer>, ArraySet<Integer>> groups;
        synchronized (slots) {
            checkSlotAllocated(slots, index);
            slots[index] = STATE_FAILED;
            groups = collectGroups(slots);
        }
        if (groups != null) {
            onGroupsReady(groups.first, groups.second);
        }
    }

    /**
     * @param successSet  not null
     * @param failedSet  not null
     */
    @SuppressWarnings("unused")
    public void onGroupsReady(@NonNull ArraySet<Integer> successSet, @NonNull ArraySet<Integer> failedSet) {

    }
}
