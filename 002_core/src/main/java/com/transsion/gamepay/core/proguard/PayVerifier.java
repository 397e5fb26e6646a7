/*
 * Asks the server for an order's payment status, one request at a time. requestVerify adds the
 * caller's PollListener to a shared set. It starts a request only when verifyState moves from idle
 * to verifying, so callers arriving during a request only join the set. The reply is decoded by
 * EncryptCB, classified by toResult and written into the OrderRecord. Each waiting listener is
 * then called and removed. The PayCallbackHub hears when a request is sent, and afterwards the
 * final state and error code.
 */
package com.transsion.gamepay.core.proguard;

import android.util.Base64;

import androidx.annotation.Nullable;

import com.transsion.gamecore.account.AccountHelper;
import com.transsion.gamecore.bean.EncryptCB;
import com.transsion.gamecore.bean.GcmEncryptResult;
import com.transsion.gamecore.httprequest.RetrofitHelper;
import com.transsion.gamecore.track.TrackerAccount;
import com.transsion.gamecore.track.TrackerHelper;
import com.transsion.gamepay.core.bean.PaymentVerifyResponse;
import com.transsion.gamepay.core.jsonbean.OrderRecord;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

public class PayVerifier {

    public static final int STATE_IDLE = 0;
    public static final int STATE_VERIFYING = 1;

    public static final int RESULT_UNKNOWN = 0;
    public static final int RESULT_PAYING = 1;
    public static final int RESULT_SUCCESS = 2;
    public static final int RESULT_FAIL = 3;

    public final AtomicInteger verifyState = new AtomicInteger(STATE_IDLE);
    public final CopyOnWriteArraySet<PollListener> listeners = new CopyOnWriteArraySet<>();

    public static volatile PayVerifier instance;

    /**
     * Lazy singleton with double-checked locking. The volatile field makes the constructed
     * instance visible to other threads.
     */
    public static PayVerifier getInstance() {
        PayVerifier inst = instance;
        if (inst == null) {
            synchronized (PayVerifier.class) {
                inst = instance;
                if (inst == null) {
                    instance = inst = new PayVerifier();
                }
            }
        }
        return inst;
    }

    public void requestVerify(final OrderRecord orderRecord, PollListener pollListener, final PayCallbackHub listener) {
        if (orderRecord == null) {
            return;
        }

        if (pollListener != null) {
            listeners.add(pollListener);
        }

        // While a request is running, a new call only registers its listener. That listener gets
        // the running request's result, for that request's order.
        if (!verifyState.compareAndSet(STATE_IDLE, STATE_VERIFYING)) {
            return;
        }

        String digest = getAccountDigest();
        verify(orderRecord, digest, listener);
    }

    // Encrypts the order and asks the server for its payment status
    private void verify(final OrderRecord orderRecord,
                        final String digest,
                        final PayCallbackHub listener) {

        TrackerAccount tracker = TrackerHelper.getTracker(TrackerAccount.class);
        GcmEncryptResult encrypted = OrderBuilder.encryptOrder(orderRecord, tracker);
        // If encryption gives nothing, the state goes back to idle and listeners get onRetry
        // without the server being contacted.
        if (encrypted == null) {
            if (verifyState.compareAndSet(STATE_VERIFYING, STATE_IDLE)) {
                notifyListeners(RESULT_UNKNOWN, orderRecord);
            }
            return;
        }

        if (listener != null) {
            listener.onPaySuccess(orderRecord, digest);
        }

        PayVerifyApi api = RetrofitHelper.create(PayVerifyApi.class);
        api.verifyPayment(encrypted.requestFormat).enqueue(new EncryptCB<PaymentVerifyResponse>(encrypted.clearKey, encrypted.clearIv) {

            // Filled only by successful with a non-null response. If they stay null and statusCode
            // is not one of the two fail codes, toResult gives unknown.
            public Integer status;
            public String paymentChannel;
            public String statusCode;
            public Integer paymentType;

            @Override
            public void successful(boolean isDecrypted, int customizeError, @Nullable PaymentVerifyResponse response) {
                if (response != null) {
                    status = response.status;
                    paymentChannel = response.paymentChannel;
                    statusCode = response.statusCode;
                    paymentType = response.paymentType;
                }
            }

            @Override
            public void end(int customizeError, boolean success) {
                // Example: no status and statusCode "104003" gives RESULT_FAIL, errorCode "6002"
                // for the hub, and "6002" stored in the record.
                int result = toResult(status, statusCode);
                String errorCode;

                Integer payErrorCode = PayManager.parseErrorCode(statusCode);
                errorCode = payErrorCode == null ? statusCode : String.valueOf(payErrorCode);

                String payState;
                if (result == RESULT_UNKNOWN) {
                    PayVerifier.this.notifyListeners(RESULT_UNKNOWN, orderRecord);
                    payState = "unknown";
                    errorCode = "unableVerify";
                } else {
                    if (result == RESULT_PAYING) {
                        PayVerifier.this.notifyListeners(RESULT_PAYING, orderRecord);
                        payState = "paying";
                    } else if (result == RESULT_SUCCESS) {
                        orderRecord.paymentChannel = paymentChannel;
                        orderRecord.paymentType = paymentType;
                        orderRecord.paymentStatus = 2;
                        PayVerifier.this.notifyListeners(RESULT_SUCCESS, orderRecord);
                        payState = "success";
                    } else {
                        if (paymentType != null) {
                            orderRecord.paymentType = paymentType;
                        }
                        orderRecord.paymentStatus = 1;
                        orderRecord.errorCode = payErrorCode == null ? null : String.valueOf(payErrorCode);

                        PayVerifier.this.notifyListeners(RESULT_FAIL, orderRecord);
                        payState = "fail";
                    }
                }

                // Reset only after the listeners have been called, so a requestVerify made inside
                // a listener callback only registers its listener.
                PayVerifier.this.verifyState.compareAndSet(STATE_VERIFYING, STATE_IDLE);

                if (listener != null) {
                    listener.onPayError(orderRecord, digest, payState, errorCode);
                }
            }
        });
    }

    private void notifyListeners(int status, OrderRecord orderRecord) {
        if (listeners.isEmpty()) {
            return;
        }
        // Each listener is removed as it is called, so it hears one result and must register again
        // to hear another.
        for (final PollListener listener : listeners) {
            listeners.remove(listener);
            if (status == RESULT_SUCCESS) {
                listener.onSuccess(orderRecord);
            } else if (status == RESULT_FAIL) {
                listener.onFinished(orderRecord);
            } else if (status == RESULT_PAYING) {
                listener.onWaiting(orderRecord);
            } else {
                listener.onRetry(orderRecord);
            }
        }
    }

    /**
     * Status 3 is paying and 2 is success; any other non-null status is fail. Without a status,
     * only codes "203404" and "104003" count as fail, and anything else is unknown.
     */
    public static int toResult(Integer status, String statusCode) {
        if (status == null) {
            if ("203404".equals(statusCode) || "104003".equals(statusCode)) {
                return RESULT_FAIL;
            }
            return RESULT_UNKNOWN;
        } else {
            if (status == 3) {
                return RESULT_PAYING;
            }
            if (status == 2) {
                return RESULT_SUCCESS;
            }
            return RESULT_FAIL;
        }
    }

    /**
     * Base64-encodes, without line breaks, the byte array held in the second element of
     * AccountHelper's digest pair.
     */
    public static String getAccountDigest() {
        final TrackerAccount tracker = TrackerHelper.getTracker(TrackerAccount.class);
        return Base64.encodeToString((byte[]) AccountHelper.getAccountDigest(tracker).second, Base64.NO_WRAP);
    }

}
