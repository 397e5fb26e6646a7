/*
 * Tracks a fixed number of slots. allocate moves each slot from unset to free in ascending index
 * order, and markUsed or markReleased then moves it once more. Every change locks on the states
 * array. After each mark, whenever no slot is left free, the used and released index sets are
 * passed to onIndexesChanged.
 */
package com.transsion.gamepay.core.proguard;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.collection.ArraySet;

public class SlotPool {

    public static final int STATE_UNSET = 0;
    public static final int STATE_FREE = 1;
    public static final int STATE_USED = 2;
    public static final int STATE_RELEASED = 3;

    public final int[] states;
    public int freeCount;

    public SlotPool(int maxSlots) {
        states = new int[maxSlots];
        freeCount = maxSlots;
    }


    /**
     * Returns null as soon as any slot is free. Otherwise it returns the used and released
     * indexes, ignoring unset slots and giving empty sets in place of null. For [2,3,0] it gives
     * used {0} and released {1}; for [2,1,3] it stops at index 1 and returns null.
     */
    public static Pair<ArraySet<Integer>, ArraySet<Integer>> collectIndexes(int[] indexState) {
        boolean noFreeSlot = true;
        ArraySet<Integer> used = null;
        ArraySet<Integer> released = null;
        for (int i = 0, size = indexState.length; i < size; i++) {
            int value = indexState[i];
            if (value == STATE_FREE) {
                noFreeSlot = false;
                break;
            } else if (value == STATE_USED) {
                if (used == null) {
                    used = new ArraySet<>();
                }
                used.add(i);
            } else if (value == STATE_RELEASED) {
                if (released == null) {
                    released = new ArraySet<>();
                }
                released.add(i);
            }
        }
        if (noFreeSlot) {
            if (used == null) {
                used = new ArraySet<>(0);
            }
            if (released == null) {
                released = new ArraySet<>(0);
            }
            return Pair.create(used, released);
        }
        return null;
    }

    public static void checkFree(int[] indexState, int index) {
        if (index < indexState.length) {
            int value = indexState[index];
            if (value != STATE_FREE) {
                throw new IllegalStateException("index  " + index + " value must be as " + STATE_FREE + " , but current is " + indexState[index]);
            }
            return;
        }
        throw new IllegalArgumentException("index = " + index + " bigger than " + (indexState.length - 1));
    }

    /**
     * The index comes from how many slots are already taken: with maxSlots 3, calls return 0, 1
     * and 2, and a fourth throws.
     */
    public int allocate() {
        synchronized (states) {
            if (freeCount <= 0) {
                //控制在maxSlots内不超过
                throw new IllegalStateException("no enough count to allocate");
            }
            int newIndex = states.length - freeCount;
            freeCount--;
            states[newIndex] = STATE_FREE;
            return newIndex;
        }
    }

    public void markUsed(int index) {
        Pair<ArraySet<Integer>, ArraySet<Integer>> result;
        synchronized (states) {
            checkFree(states, index);
            states[index] = STATE_USED;
            result = collectIndexes(states);
        }
        // The callback runs outside the lock, on sets built inside it. Unset slots do not count as
        // free, so marking slot 0 of a 3-slot pool right after a single allocate already fires it.
        if (result != null) {
            onIndexesChanged(result.first, result.second);
        }
    }

    public void markReleased(int index) {
        Pair<ArraySet<Integer>, ArraySet<Integer>> result;
        synchronized (states) {
            checkFree(states, index);
            states[index] = STATE_RELEASED;
            result = collectIndexes(states);
        }
        if (result != null) {
            onIndexesChanged(result.first, result.second);
        }
    }


    /**
     * Does nothing in this class, so the notification has an effect only in a subclass that
     * overrides it.
     */
    public void onIndexesChanged(@NonNull ArraySet<Integer> used, @NonNull ArraySet<Integer> released) {
    }


}
