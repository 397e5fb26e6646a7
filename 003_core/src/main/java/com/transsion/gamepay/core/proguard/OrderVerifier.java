/*
 * Verifies one stored order with the server and delivers the outcome to every callback submitted
 * for it while a check is in progress. submit adds the caller's callback to an OrderStateQueue.
 * Only a submit that finds pendingCount at NOT_STARTED builds the wrapper chain ending at that
 * queue and starts verifyAndNotify. verifyAndNotify encrypts the order, sends it through
 * OrderQueryApi and, when the call ends, maps the reply to UNVERIFIED, PAYING, SUCCESS or FAILURE.
 * It then updates the shared OrderRecord and calls the chain, whose last link drains the queue.
 * The queue reports each size change through onCountChanged, which keeps pendingCount.
 */
package com.transsion.gamepay.core.proguard;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.transsion.gamecore.bean.EncryptCB;
import com.transsion.gamecore.bean.EncryptResponseFormat;
import com.transsion.gamecore.bean.GcmEncryptResult;
import com.transsion.gamecore.httprequest.RetrofitHelper;
import com.transsion.gamecore.track.TrackerAccount;
import com.transsion.gamecore.track.TrackerHelper;
import com.transsion.gamecore.util.GameSDKUtils;
import com.transsion.gamepay.core.PayParams;
import com.transsion.gamepay.core.bean.PaymentVerifyResponse;
import com.transsion.gamepay.core.core.AriesPayManager;
import com.transsion.gamepay.core.core.OrderInfoBuilder;
import com.transsion.gamepay.core.jsonbean.OrderRecord;

import retrofit2.Call;

/**
 * 校验并通知外层
 *
 */
public class OrderVerifier implements OrderStateQueue.CountListener {

    private static final String TAG = "OrderVerifier";
    private static final boolean DEBUG_ENABLED = false;

    /**
     * pendingCount equals the number of queued entries minus one, so -1 means nothing is queued.
     * For example, a first submit gives 0 and a second gives 1. Draining both brings it back to
     * -1, and the next submit starts a new verification.
     */
    private static final int NOT_STARTED = -1;
    /** 订单缓存DB数据主键 */
    private final long dbId;
    @NonNull
    private final PayParams payParams;
    @NonNull
    private final OrderRecord orderRecord;
    /** 异步回调队列 */
    private final OrderStateQueue stateQueue;
    /** 队列中异步callback计数 */
    private int pendingCount = NOT_STARTED;

    public OrderVerifier(long dbId, @NonNull PayParams payParams, @NonNull OrderRecord orderRecord) {
        // The queue receives this verifier as its CountListener, so every enqueue and removal
        // updates pendingCount.
        this.stateQueue = new OrderStateQueue(this);
        this.dbId = dbId;
        this.payParams = payParams;
        this.orderRecord = orderRecord;
    }

    private PayStateListener buildPipeline(PaymentReporter paymentReporter) {
        // The chain is built inside out. stateQueue is innermost, SupplementPayCallback and
        // CacheClearingPayCallback wrap it, and TrackedPayCallback wraps them only when a reporter
        // is given. verifyAndNotify is handed the outermost link.
        PayStateListener listener = stateQueue;
        listener = new SupplementPayCallback(dbId, listener);
        listener = new CacheClearingPayCallback(dbId, listener);
        if (paymentReporter != null) {
            listener = new TrackedPayCallback(listener, paymentReporter);
        }
        return listener;
    }

    private void verifyAndNotify(PayStateListener callback) {
        // A callback that also implements PayEventListener gets onResult with the unverified order
        // before any request is made.
        if (callback instanceof PayEventListener) {
            ((PayEventListener) callback).onResult(payParams, orderRecord);
        }

        TrackerAccount tracker = TrackerHelper.getTracker(TrackerAccount.class);
        GcmEncryptResult encryptResult = OrderInfoBuilder.formatRequest(orderRecord, tracker);
        // When the order cannot be formatted into an encrypted request, no network call is made
        // and the chain gets onUnverified with a null result.
        if (encryptResult == null) {
            callback.onUnverified(payParams, orderRecord, null);
            return;
        }
        Call<EncryptResponseFormat> orderVerifyCall = RetrofitHelper.create(OrderQueryApi.class).queryOrder(encryptResult.requestFormat);
        // The anonymous callback keeps the response values in its own fields. They stay null
        // unless successful() receives a non-null response, and end() decides the outcome from
        // whatever was stored.
        orderVerifyCall.enqueue(new EncryptCB<PaymentVerifyResponse>(encryptResult.clearKey, encryptResult.clearIv) {

            private Integer status;
            private String paymentChannel;
            private String statusCode;
            private Integer paymentType;

            @Override
            public void successful(boolean reEnterLogin, int code, @Nullable PaymentVerifyResponse response) {
                if (response != null) {
                    status = response.status;
                    paymentChannel = response.paymentChannel;
                    statusCode = response.statusCode;
                    paymentType = response.paymentType;
                }
            }

            public void end(int code, boolean canceled) {
                // If no response was stored, status and statusCode are null and the result is
                // UNVERIFIED. errorCode is the number toErrorCode maps statusCode to, as a string,
                // or the raw statusCode when no mapping exists.
                int verifyResult = mapVerifyStatus(status, this.statusCode);
                Integer errorCodeInt = AriesPayManager.toErrorCode(this.statusCode);
                String errorCode = errorCodeInt == null ? this.statusCode : String.valueOf(errorCodeInt);

                GameSDKUtils.LOG.i("Order verify result is " + verifyResult + " (0:unable verify, 1:paying, 2: success, 3 failed)");
                if (verifyResult == PayStateListener.UNVERIFIED) {
                    callback.onUnverified(payParams, orderRecord, "unableVerify");
                } else if (verifyResult == PayStateListener.PAYING) {
                    callback.onPaying(payParams, orderRecord, errorCode);
                } else if (verifyResult == PayStateListener.SUCCESS) {
                    // On success the server's channel and type replace the record's values, even
                    // when they are null, and the status becomes PAY_STATE_PAY_SUCCESS.
                    orderRecord.paymentChannel = paymentChannel;
                    orderRecord.paymentType = paymentType;
                    // changed payment status to succeed.
                    orderRecord.paymentStatus = OrderRecord.PAY_STATE_PAY_SUCCESS;
                    callback.onSuccess(payParams, orderRecord, errorCode);
                } else {
                    // On failure paymentType changes only when the server sent one. errorCode is
                    // cleared to null when statusCode does not map, which PayResultNotifier then
                    // reports as 6002.
                    if (paymentType != null) {
                        orderRecord.paymentType = paymentType;
                    }
                    orderRecord.paymentStatus = OrderRecord.PAY_STATE_PAY_FAILURE;
                    orderRecord.errorCode = errorCodeInt == null ? null : String.valueOf(errorCodeInt);
                    callback.onFailure(payParams, orderRecord, errorCode);
                }
            }
        });
    }

    /**
     * 根据后台返回详细code获取支付状态
     */
    private static int mapVerifyStatus(Integer status, String statusCode) {
        // Traced cases: status null with statusCode "203404" or "104003" gives FAILURE. Status
        // null with any other or null code gives UNVERIFIED. Status 3 gives PAYING, 2 gives
        // SUCCESS, and any other value, such as 1, gives FAILURE.
        int verifyResult;
        if (status == null) {
            // 配置id不存在   参数缺失等，直接当做失败
            if ("203404".equals(statusCode) || "104003".equals(statusCode)) {
                verifyResult = PayStateListener.FAILURE;
            } else {
                verifyResult = PayStateListener.UNVERIFIED;
            }
        } else {
            if (status == 3) { // ORDER_QUERY_STATUS_PROCESS
                verifyResult = PayStateListener.PAYING;
            } else if (status == 2) {
                verifyResult = PayStateListener.SUCCESS;
            } else {
                verifyResult = PayStateListener.FAILURE;
            }
        }
        return verifyResult;
    }

    public void submit(PayCallbackConfig config) {
        PayStateListener callback = config.createCallback();
        boolean requireRun;
        // Holding the queue's write lock across the check and the enqueue means two concurrent
        // submits cannot both see NOT_STARTED. The verification itself then runs outside the lock.
        stateQueue.lock();
        requireRun = pendingCount == NOT_STARTED;
        stateQueue.enqueue(callback);
        stateQueue.unlock();
        if (!requireRun) {
            return;
        }
        // From here on, the caller's own callback is reached only through the queue at the end of
        // the chain, not called directly.
        callback = buildPipeline(config.reporter);
        verifyAndNotify(callback);
    }

    @Override
    public void onCountChanged(int value) {
        pendingCount += value;
    }

}
