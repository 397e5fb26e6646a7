/*
 * Polls an order's payment state every 20 s, up to 30 times, and hands one result to a
 * PayStateListener. start posts the first run; each run registers an inner listener with
 * PayOrderCache under orderId. A paying or unverified answer goes to finishPoll, which schedules
 * the next run; success or failure ends polling through dispatchResult. onStateChanged records a
 * state from PaymentFlow and may hand the callback straight to PayOrderCache or end polling.
 * polling, callback and state are shared under one read-write lock, and callback is nulled
 * whenever it is handed on.
 */
package com.transsion.gamepay.core.core;

import android.os.SystemClock;

import com.transsion.gamepay.core.PayParams;
import com.transsion.gamepay.core.PayRuntime;
import com.transsion.gamepay.core.jsonbean.OrderRecord;
import com.transsion.gamepay.core.proguard.PayCallbackConfig;
import com.transsion.gamepay.core.proguard.PayOrderCache;
import com.transsion.gamepay.core.proguard.PayStateListener;
import com.transsion.gamepay.core.proguard.PaymentReporter;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class PaymentPoller implements Runnable {

    static final String TAG = "PaymentPolling";

    static final boolean DEBUG = false;

    /**
     * Target gap from the start of one poll to the start of the next; finishPoll subtracts the
     * time the poll took.
     */
    private static final long POLL_INTERVAL_MS = 20 * 1000L;

    private static final int MAX_POLLS = 30; // 10 minutes

    private long orderId = -1L;

    private PayParams params;

    private OrderRecord result;

    /**
     * Null once delivered or handed to PayOrderCache; every such path clears it under the write
     * lock, so it goes out at most once.
     */
    private volatile PayStateListener callback;

    private volatile boolean polling;

    private final PaymentReporter config;

    private long startTime;

    private int pollCount;

    /**
     * Null until onStateChanged runs; finishPoll forwards paying or unverified answers only once
     * it is set.
     */
    private volatile Integer state;

    private final ReentrantReadWriteLock lock;

    private final ReentrantReadWriteLock.ReadLock readLock;

    private final ReentrantReadWriteLock.WriteLock writeLock;

    public PaymentPoller(PayStateListener callback, PaymentReporter config) {
        lock = new ReentrantReadWriteLock();
        readLock = lock.readLock();
        writeLock = lock.writeLock();

        this.callback = callback;
        this.config = config;
    }

    private void finishPoll(PayParams params, OrderRecord result, String isExists, boolean verified) {
        // 0. Clear polling status
        writeLock.lock();
        // Reading and clearing polling in one locked step means a repeated answer for the same
        // poll sees false and does not reschedule.
        boolean continuePolling = polling;
        PayStateListener callback = this.callback;
        Integer state = this.state;
        polling = false;
        boolean dispatch = callback != null && state != null;
        if (dispatch) {
            this.callback = null;
        }
        writeLock.unlock();

        // 1. Post callback if a payment state has been reported
        if (dispatch) {
            if (verified) {
                callback.onUnverified(params, result, isExists);
            } else {
                callback.onPaying(params, result, isExists);
            }
        }
        if (!continuePolling) {
            return;
        }
        // 2. Give up after the last poll, else continue polling
        if (pollCount >= MAX_POLLS) {
            dispatchResult(params, result, isExists, 3);
        } else {
            // Keeps polls 20 s apart from start to start: an answer after 5 s waits 15 s more, and
            // one after 25 s is posted at once.
            long elapsed = SystemClock.elapsedRealtime() - startTime;
            long time = Math.max(0, POLL_INTERVAL_MS - elapsed);
            PayRuntime.getInstance().handler.postDelayed(this, time);
        }
    }

    /**
     * Maps state 2 to onSuccess, 3 to onFailure, 0 to onUnverified and 1 to onPaying; any other
     * value clears the callback without calling it.
     */
    private void dispatchResult(PayParams params, OrderRecord result, String eventType, int state) {
        writeLock.lock();
        this.polling = false;
        PayStateListener callback = this.callback;
        this.callback = null;
        writeLock.unlock();

        if (callback != null) {
            if (state == 2) {
                callback.onSuccess(params, result, eventType);
            } else if (state == 3) {
                callback.onFailure(params, result, eventType);
            } else if (state == 0) {
                callback.onUnverified(params, result, eventType);
            } else if (state == 1) {
                callback.onPaying(params, result, eventType);
            }
        }
    }

    void start(long orderId, PayParams params, OrderRecord result) {
        this.orderId = orderId;
        this.params = params;
        this.result = result;
        boolean start;
        readLock.lock();
        // No first poll is posted if the callback was already handed off.
        start = callback != null;
        readLock.unlock();
        if (!start) {
            return;
        }
        PayRuntime.getInstance().handler.postDelayed(this, POLL_INTERVAL_MS);
    }

    void onStateChanged(PayParams params, OrderRecord result, int state) {
        // 1. Set state
        writeLock.lock();
        this.state = state;
        boolean polling = this.polling;
        PayStateListener callback = this.callback;
        boolean start;
        // With no poll in flight, state 1 or 2 hands the callback straight to PayOrderCache;
        // during a poll the state is only recorded, and finishPoll passes the callback on when
        // that poll answers.
        if ((start = !polling && callback != null && (state == 2 || state == 1))) {
            this.polling = true;
            this.callback = null;
        }
        writeLock.unlock();

        // 2. Cancel preceding polling if any
        if (!polling) {
            PayRuntime.getInstance().handler.removeCallbacks(this);
        }
        // 3. Start polling if needed
        if (start) {
            boolean showDialog = true;
            // No dialog for paymentType 2, which PaymentFlow.onPaid has already reported as a
            // success.
            if (result.paymentType != null && result.paymentType == 2) {
                showDialog = false;
            }
            PayCallbackConfig.Builder builder = new PayCallbackConfig.Builder(orderId)
                    .setReporter(config)
                    .setShowDialog(showDialog)
                    .setCallback(callback);
            PayOrderCache.getInstance().updateEntry(orderId, params, result, builder);
        }
        // 4. Dispatch the final result at once for state 3
        if (state == 3) {
            dispatchResult(params, result, null, state);
        }
        // Stored after dispatch so the next run polls with the latest params and record.
        this.params = params;
        this.result = result;
    }

    @Override
    public void run() {
        boolean start;
        PayStateListener callback;
        writeLock.lock();
        start = !(polling);
        if (start) {
            polling = true;
        }
        callback = this.callback;
        writeLock.unlock();
        if (start && callback != null) {
            PayStateListener listener = new PayStateListener() {

                @Override
                public void onPaying(PayParams params, OrderRecord result, String eventType) {
                    finishPoll(params, result, eventType, false);
                }

                @Override
                public void onUnverified(PayParams params, OrderRecord result, String eventType) {
                    finishPoll(params, result, eventType, true);
                }

                @Override
                public void onSuccess(PayParams params, OrderRecord result, String eventType) {
                    dispatchResult(params, result, eventType, 2);
                }

                @Override
                public void onFailure(PayParams params, OrderRecord result, String eventType) {
                    dispatchResult(params, result, eventType, 3);
                }
            };
            PayOrderCache manager = PayOrderCache.getInstance();
            manager.updateEntry(orderId, params, result, new PayCallbackConfig.Builder(orderId)
                    .setCallback(listener).setReporter(config));
            startTime = SystemClock.elapsedRealtime();
            pollCount++;
        }
    }
}
