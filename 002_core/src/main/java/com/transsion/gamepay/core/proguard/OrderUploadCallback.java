/*
 * Carries the result of one order upload back to the shared order queue. successful() keeps only
 * the success flag, so succeeded stays false unless it ran with true before end(). end() then has
 * the queue drop the order unless the state is STATE_FAILURE, and delete its stored row only when
 * succeeded. It also reports succeeded to the task's status callback.
 */
package com.transsion.gamepay.core.proguard;

import androidx.annotation.Nullable;

import com.transsion.gamecore.bean.EncryptCB;

/**
 * 订单上传请求的回调
 */

public class OrderUploadCallback extends EncryptCB<String> {
    public boolean succeeded;
    public final OrderUploadTask task;

    public OrderUploadCallback(OrderUploadTask task, byte[] clearKey, byte[] clearIv) {
        super(clearKey, clearIv);
        this.task = task;
    }

    @Override
    public void successful(boolean successful, int code, @Nullable String data) {
        // succeeded takes the successful flag; code and data are not examined.
        this.succeeded = successful;
    }

    public void end(int state, boolean successful) {
        OrderUploadTask.OrderQueue queue = OrderUploadTask.getSharedQueue();// 操作缓存记录并执行下一个任务
        // 状态码为3时订单保持待上传，等待网络变化后重试
        OrderUploadTask.OrderQueue.finishOrderFrom(queue, state != STATE_FAILURE, succeeded, OrderUploadTask.getOrderTable(task));
        if (OrderUploadTask.getCallback(task) != null) {
            OrderUploadTask.getCallback(task).onUploadFinished(succeeded);
        }
    }
}
