/*
 * Wraps a PayStateListener so that paying and unverified results for the current order first show
 * a dialog on the current PayProgressActivity, while success and failure pass straight through.
 * When the dialog is dismissed it either forwards the original result to the delegate or, if retry
 * was picked, hands the order to PayOrderCache with a Builder copied from the config.
 */
package com.transsion.gamepay.core.proguard;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.transsion.gamepay.core.PayParams;
import com.transsion.gamepay.core.PayProgressActivity;
import com.transsion.gamepay.core.PayRuntime;
import com.transsion.gamepay.core.R;
import com.transsion.gamepay.core.core.PayManager;
import com.transsion.gamepay.core.jsonbean.OrderRecord;
import com.transsion.gamepay.core.view.PayAlertDialogBuilder;
import com.transsion.gamepay.core.view.ValueHolder;

public class RetryDialogCallback implements PayStateListener {

    /**
     * Taken from config.orderId at construction; retryPayment keys the cache entry by this id, not
     * by record.orderId.
     */
    private final long orderId;
    private final PayStateListener delegate;
    private final PayCallbackConfig config;

    public RetryDialogCallback(PayCallbackConfig config, PayStateListener delegate) {
        this.config = config;
        this.orderId = config.orderId;
        this.delegate = delegate;
    }


    /**
     * A non-current order, or no current PayProgressActivity, sends the result to the delegate at
     * once: onUnverified when isError is true and onPaying otherwise. A null delegate drops it.
     */
    private void dispatchResult(final PayParams params, final OrderRecord record, final boolean isError, final String message) {
        if (!PayManager.isCurrentOrder(record.orderId)) {
            if (delegate != null) {
                if (isError) {
                    delegate.onUnverified(params, record, message);
                } else {
                    delegate.onPaying(params, record, message);
                }
            }
            return;
        } else if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            PayRuntime.getInitializer().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchResult(params, record, isError, message);
                }
            });
            return;
        }

        FragmentActivity activity = PayProgressActivity.getCurrentActivity();
        if (activity == null) {
            if (delegate != null) {
                if (isError) {
                    delegate.onUnverified(params, record, message);
                } else {
                    delegate.onPaying(params, record, message);
                }
            }
            return;
        }

        Resources resources = activity.getResources();
        final String msg;
        // The text comes from two choices: isError picks the error or being-processed string, and
        // whether the order is current picks the cur or recent variant.
        final boolean isCurrent = PayManager.isCurrentOrder(record.orderId);
        if (isError) {
            if (isCurrent) {
                msg = resources.getString(R.string.pay_cur_order_error);
            } else {
                msg = resources.getString(R.string.pay_recent_order_error);
            }
        } else {
            if (isCurrent) {
                msg = resources.getString(R.string.pay_cur_order_being_processed);
            } else {
                msg = resources.getString(R.string.pay_recent_order_being_processed);
            }
        }
        String retry = resources.getString(R.string.pay_uppercase_retry);
        String ok = resources.getString(R.string.ok);
        // Holds 1 once the user picked retry
        final ValueHolder valueHolder = new ValueHolder();

        PayAlertDialogBuilder builder = new PayAlertDialogBuilder(activity)
                .applyDefaultStyle()
                .setMessage(msg).addButton(retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        valueHolder.value = 1;
                        dialog.dismiss();
                    }
                }).addButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // Both buttons only dismiss, so the outcome is settled here: a value of 1 means retry, and
        // any other dismissal forwards the original result to the delegate instead.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (valueHolder.value != null && valueHolder.value == 1) {
                    retryPayment(params, record);
                } else {
                    if (delegate != null) {
                        if (isError) {
                            delegate.onUnverified(params, record, message);
                        } else {
                            delegate.onPaying(params, record, message);
                        }
                    }
                }
            }
        });
        final AlertDialog dialog = builder.create();
        // Taps outside the dialog do not dismiss it, so a stray touch cannot pass the result on.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onPaying(final PayParams params, final OrderRecord record, final String message) {
        dispatchResult(params, record, false, message);
    }

    @Override
    public void onUnverified(final PayParams params, final OrderRecord record, final String message) {
        dispatchResult(params, record, true, message);
    }

    /**
     * Success and failure are never intercepted; they go straight to the delegate when one is set.
     */
    @Override
    public void onSuccess(PayParams params, OrderRecord record, String message) {
        if (delegate != null) {
            delegate.onSuccess(params, record, message);
        }
    }

    @Override
    public void onFailure(PayParams params, OrderRecord record, String message) {
        if (delegate != null) {
            delegate.onFailure(params, record, message);
        }
    }

    /**
     * Passes the stored orderId, the result's params and record, and a fresh Builder copied from
     * config to PayOrderCache.updateEntry; the delegate is not called on this path.
     */
    public void retryPayment(final PayParams params, final OrderRecord record) {
        PayOrderCache.getInstance().updateEntry(orderId, params, record, config.toBuilder());
    }
}
