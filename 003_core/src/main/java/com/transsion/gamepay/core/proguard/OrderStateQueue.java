/*
 * A queue of PayStateListener callbacks that is itself a PayStateListener. When any state arrives,
 * it drains the queue and forwards that same state to each queued listener in order. A null entry
 * acts as a marker: enqueue(null) adds one only while the dispatching flag is clear, and removing
 * it clears the flag again. Each add or removal is reported to the CountListener as +1, 0 or -1,
 * so the owner can track the queue size. Queue access is meant to happen under the write lock:
 * dispatch takes it per entry, enqueueSafe wraps enqueue, and lock()/unlock() let OrderVerifier
 * hold it across its own check and enqueue.
 */
package com.transsion.gamepay.core.proguard;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.transsion.gamepay.core.PayParams;
import com.transsion.gamepay.core.jsonbean.OrderRecord;

import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class OrderStateQueue implements PayStateListener {

    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();
    private final LinkedList<PayStateListener> queue = new LinkedList<>();
    private final CountListener countListener;

    private volatile boolean dispatching;

    public OrderStateQueue(CountListener countListener) {
        this.countListener = countListener;
    }

    /**
     * Takes and releases the write lock once per removed entry until it finds the queue empty. A
     * listener added by another thread while the loop runs therefore receives the same state too.
     * For example, with [A, B] queued, A is called (count -1), then B (count -1), then the empty
     * check ends the loop. The listener runs while the lock is held; the lock is reentrant, so a
     * listener that enqueues on the same thread does not deadlock.
     */
    private void dispatchQueueState(int status, PayParams payParams, OrderRecord orderRecord, String result) {
        boolean empty;
        do {
            writeLock.lock();
            try {
                if (queue.isEmpty()) {
                    empty = true;
                } else {
                    PayStateListener listener = queue.removeFirst();
                    if (listener == null) {
                        // the null placeholder was reached
                        dispatching = false;
                    } else {
                        dispatchTo(listener, status, payParams, orderRecord, result);
                    }
                    if (countListener != null) {
                        // Decrements for every removed entry, the null marker included, to match
                        // the +1 reported when it was added.
                        countListener.onCountChanged(-1);
                    }
                    empty = false;
                }
            } finally {
                // Released even when a listener throws, so other threads can still enqueue and
                // dispatch.
                writeLock.unlock();
            }
        } while (!empty);
    }

    /**
     * Any status other than SUCCESS, FAILURE or PAYING, including UNVERIFIED (0), is sent to
     * onUnverified.
     */
    private void dispatchTo(@NonNull PayStateListener listener, int status, PayParams payParams, OrderRecord orderRecord, String result) {
        if (status == SUCCESS) {
            listener.onSuccess(payParams, orderRecord, result);
        } else if (status == FAILURE) {
            listener.onFailure(payParams, orderRecord, result);
        } else if (status == PAYING) {
            listener.onPaying(payParams, orderRecord, result);
        } else {
            listener.onUnverified(payParams, orderRecord, result);
        }
    }

    /**
     * Package-private so OrderVerifier can read its pending count and enqueue as one step under
     * the same lock that dispatch uses.
     */
    void lock() {
        writeLock.lock();
    }

    void unlock() {
        writeLock.unlock();
    }

    /**
     * Does not lock by itself, so the caller must hold the write lock through lock() or
     * enqueueSafe. A non-null listener always reports +1. A null while a marker is still queued is
     * dropped and reports 0, so only one marker is queued at a time.
     */
    public void enqueue(@Nullable PayStateListener listener) {
        boolean effective;
        if (listener != null) {
            queue.addLast(listener);
            effective = true;
        } else if (dispatching) {
            effective = false;
        } else {
            dispatching = true;
            queue.addLast(null);
            effective = true;
        }
        if (countListener != null) {
            countListener.onCountChanged(effective ? 1 : 0);
        }
    }

    public void enqueueSafe(@Nullable PayStateListener listener) {
        // Because the write lock is reentrant, calling this while already holding lock() also
        // works.
        writeLock.lock();
        enqueue(listener);
        writeLock.unlock();
    }

    @Override
    public void onPaying(PayParams payParams, OrderRecord orderRecord, String result) {
        // Each of the four callbacks drains the whole queue with its own state. A later state
        // finds only the listeners queued after the earlier drain.
        dispatchQueueState(PAYING, payParams, orderRecord, result);
    }

    @Override
    public void onUnverified(PayParams payParams, OrderRecord orderRecord, String result) {
        dispatchQueueState(UNVERIFIED, payParams, orderRecord, result);
    }

    @Override
    public void onSuccess(PayParams payParams, OrderRecord orderRecord, String result) {
        dispatchQueueState(SUCCESS, payParams, orderRecord, result);
    }

    @Override
    public void onFailure(PayParams payParams, OrderRecord orderRecord, String result) {
        dispatchQueueState(FAILURE, payParams, orderRecord, result);
    }

    /**
     * Receives the size deltas +1, 0 or -1, always called while the queue's write lock is held.
     */
    public interface CountListener {
        void onCountChanged(int value);
    }
}
