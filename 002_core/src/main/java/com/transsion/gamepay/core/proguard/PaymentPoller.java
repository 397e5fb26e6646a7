/*
 * Polls an order's verification state through PayVerifier on the main handler, up to
 * MAX_POLL_COUNT requests spaced about POLL_DELAY_MS apart. running marks a request in flight or a
 * claimed poller, done marks that the final outcome was handled, and pendingCallback holds event
 * work that takes over from polling. schedule posts the first run, each run sends one request,
 * waiting or retry answers call pollNext to repost, and executeOrRun or runNow stop the cycle by
 * setting pendingCallback.
 */
package com.transsion.gamepay.core.proguard;

import android.os.Handler;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.transsion.gamepay.core.PayCallback;
import com.transsion.gamepay.core.PayParams;
import com.transsion.gamepay.core.jsonbean.OrderRecord;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 拉单核心，定时轮询校验订单状态
 */
public class PaymentPoller implements Runnable {

    public static final boolean LOG_ENABLED = false;
    public static final String TAG = "PaymentPolling";
    //固定间隔时间；
    public static final long POLL_DELAY_MS = 20000L;
    //最大轮询次数，不超过这个值每20s轮询
    public static final int MAX_POLL_COUNT = 30;

    public final WeakReference<FragmentActivity> activityRef;
    public final PayCallback callback;
    public final PayCallbackHub tracker;

    /**
     * compareAndSet on this flag gives exactly one path ownership: a poll request or an event
     * runnable.
     */
    public final AtomicBoolean running = new AtomicBoolean();

    /**
     * Holds the elapsedRealtime when the last request was sent, so the next poll is spaced from
     * its start.
     */
    public long lastPollTime;
    public int pollCount;
    public volatile boolean done;
    public PayParams params;
    /**
     * Written by schedule, executeOrRun and runNow; each run sends the most recent record.
     */
    public OrderRecord order;

    //保存pendingCallback 用于拉单失败逻辑触发时能获取最新的对象
    public volatile Runnable pendingCallback;

    public PaymentPoller(WeakReference<FragmentActivity> activityRef, PayCallback callback, PayCallbackHub tracker) {
        this.activityRef = activityRef;
        this.callback = callback;
        this.tracker = tracker;
    }

    //markDone 标志当前轮询是否已经结束，保证拉单逻辑是正常结束流程只被执行一次。
    private boolean markDone() {
        // Double-checked set of done that returns the previous value. Exactly one caller gets
        // false and handles the ending.
        boolean done = this.done;
        if (!done) {
            synchronized (this) {
                done = this.done;
                if (!done) {
                    this.done = true;
                }
            }
        }
        return done;
    }

    private void pollNext() {
        // 如果任务已经完成，就把待执行的任务执行掉返回，否则根据条件判断进行下一次轮询
        // Once done, executeOrRun has already run its failure report, so it is not run again.
        if (pendingCallback != null && running.get()) {
            if (!done) {
                pendingCallback.run();
            }
            return;
        }

        // Releases the in-flight flag so the reposted run can claim it. If the flag is already
        // clear, nothing is reposted.
        if (!running.compareAndSet(true, false)) {
            return;
        }

        // After 30 requests no further run is posted, and polling stops without a final report.
        if (pollCount >= MAX_POLL_COUNT) {
            return;
        }

        long elapsedMs = SystemClock.elapsedRealtime() - lastPollTime;
        // Counts from the last request's start. An answer after 5000 ms waits 15000 ms more, and
        // one after 20000 ms or more reposts at once.
        long delay = Math.max(0, POLL_DELAY_MS - elapsedMs);

        ExecutorHolder.getInstance().mainHandler.postDelayed(this, delay);
    }

    public void schedule(PayParams params, OrderRecord order) {
        this.params = params;
        this.order = order;
        if (callback != null) {
            // Without a callback nothing is polled. The first request goes out after the full 20
            // s.
            ExecutorHolder.getInstance().mainHandler.postDelayed(this, POLL_DELAY_MS);
        }
    }

    public void executeOrRun(PayParams params, OrderRecord order, @NonNull Runnable runnable) {
        this.pendingCallback = runnable;
        this.params = params;
        this.order = order;
        boolean done = markDone();
        // If no request is in flight, drop the queued poll and keep running true so no later run()
        // starts. If one is in flight, pendingCallback keeps its answer from polling again.
        if (running.compareAndSet(false, true)) {
            //如果轮询没有执行则直接移除上报重试
            Handler handler = ExecutorHolder.getInstance().mainHandler;
            handler.removeCallbacks(this);
        }
        // The runnable runs only for the first caller to mark done, so a close after a finished
        // poll reports nothing twice.
        if (!done) {
            runnable.run();
        }
    }

    public void runNow(PayParams params, OrderRecord order, @NonNull Runnable runnable) {
        this.pendingCallback = runnable;
        this.params = params;
        this.order = order;
        // With a request in flight, the runnable is not run here; pollNext runs it when that
        // request answers, provided done is still false.
        if (running.compareAndSet(false, true)) {
            Handler handler = ExecutorHolder.getInstance().mainHandler;
            handler.removeCallbacks(this);
            runnable.run();
        }
    }

    //实现轮询逻辑的方法
    @Override
    public void run() {
        // Once any event has set a runnable, queued polls exit without sending a request.
        if (pendingCallback != null) {
            return;
        }

        if (!running.compareAndSet(false, true)) {
            return;
        }

        PayVerifier.getInstance().requestVerify(order, new PollListener() {
            @Override
            public void onIgnored(OrderRecord orderRecord) {
            }

            @Override
            public void onWaiting(OrderRecord orderRecord) {
                pollNext();
            }

            @Override
            public void onRetry(OrderRecord orderRecord) {
                pollNext();
            }

            @Override
            public void onSuccess(OrderRecord orderRecord) {
                PayCallbackHub callbackTracker = tracker;
                PayCallback payCallback = callback;
                CallbackPayTask task = PaymentHandler.createTask(activityRef, payCallback, params, orderRecord, callbackTracker);
                // Success neither marks done nor reposts. running stays true, so later run and
                // runNow calls do nothing.
                task.onSuccess(orderRecord);
            }

            @Override
            public void onFinished(OrderRecord orderRecord) {
                // markDone lets the finish report happen once, and not at all if executeOrRun
                // already handled a close.
                if (!markDone()) {
                    CallbackPayTask task = new CallbackPayTask(null, params, null, tracker);
                    task.onFinished(orderRecord);
                    PaymentHandler.notifyFailure(params, orderRecord, PaymentPoller.this.callback);
                }
            }
        }, this.tracker);
        lastPollTime = SystemClock.elapsedRealtime();
        // pollCount counts requests sent; pollNext compares it with MAX_POLL_COUNT before
        // reposting.
        pollCount++;
    }
}
