/*
 * Receives the result of one order upload and, when the request ends, reports it to the OrderQueue
 * and to the task's reporter.
 */
package com.transsion.gamepay.core.core;

import androidx.annotation.Nullable;

import com.transsion.gamecore.bean.EncryptCB;

class UploadCallback extends EncryptCB<String> {
    final OrderUploadTask task;
    /**
     * Stays false if successful() never runs, so the row's retry count is raised.
     */
    private boolean success;

    UploadCallback(OrderUploadTask task, byte[] key, byte[] iv) {
        super(key, iv);
        this.task = task;
    }

    @Override
    public void successful(boolean successful, int code, @Nullable String data) {
        success = successful;
    }

    public void end(int state, boolean successful) {
        // 状态码为 3 时请求未完成, 订单重新等待上传.
        OrderUploadTask.getInstance().onUploadFinished(state != STATE_FAILURE, success, task.orderTable);
        if (task.reporter != null) {
            task.reporter.reportUploadOrderResult(success);
        }
    }
}
