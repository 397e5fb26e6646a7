/*
 * Turns a product purchase into a payment: it checks the product's stored config and price,
 * creates an order, and starts the SDK payment through PayCore. Whatever the SDK result, the
 * caller's PayCallback is answered first, and the order is then queued for upload through
 * PayRequestTask.
 */
package com.transsion.gamepay.core.core;

import android.util.Pair;

import androidx.fragment.app.FragmentActivity;

import com.transsion.gamepay.core.AdConfig;
import com.transsion.gamepay.core.PayCallback;
import com.transsion.gamepay.core.PayParams;
import com.transsion.gamepay.core.bean.OrderInfo;
import com.transsion.gamepay.core.config.ProductConfigManager;
import com.transsion.gamepay.core.db.table.BaseConfigTable;
import com.transsion.gamepay.core.db.table.GameConfigTable;
import com.transsion.gamepay.core.jsonbean.OrderInfo2;
import com.transsion.gamepay.core.jsonbean.OrderRequest;
import com.transsion.gamepay.core.track.CoreTracker;
import com.transsion.gamepay.core.track.OrderTracker;

import java.lang.ref.WeakReference;

public class PaymentStarter {
     /**
      * Missing base or game config fails with 4001 before any order is made. The amount must parse
      * as a non-negative number: blank text, "abc" (NumberFormatException, so amount stays -1) or
      * "-5" all fail with 4003, while "0" passes.
      */
     public static void startPayment(final WeakReference<FragmentActivity> activityRef, PayParams payParams,
            final String productLevel, final PayCallback callback, final CoreTracker tracker) {
        Pair<BaseConfigTable, GameConfigTable> pair = ProductConfigManager.queryConfig(payParams.productId, productLevel, tracker);
        BaseConfigTable baseConfig = pair.first;
        final GameConfigTable gameConfig = pair.second;
        if (baseConfig == null || gameConfig == null) {
            callback.payFailure(payParams, null, 4001);
            return;
        }

        double amount = -1;
        if (baseConfig.amount != null && baseConfig.amount.trim().length() > 0) {
            try {
                amount = Double.parseDouble(baseConfig.amount);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
        if (amount < 0) {
            callback.payFailure(payParams, null, 4003);
            return;
        }

        // OrderCreator receives the amount text from the config, not the parsed value.
        OrderCreator.CreateOrderResult orderResult = OrderCreator.createOrder(baseConfig.amount,
                baseConfig.level, productLevel, payParams.productId, payParams.extra, tracker);
        if (tracker != null) tracker.onOrderCreated(orderResult.request.order.orderId, orderResult.encodedKey);

        final OrderRequest request = orderResult.request;
        final OrderInfo2 orderInfo = request.order;
        // Only productName is taken from the game config, and it is set on the order before the
        // SDK payment starts.
        orderInfo.productName = gameConfig.productName;
        PayCore.startAriesPay(activityRef, payParams, orderInfo, amount, orderResult.token, orderResult.encodedKey,
                new PayCallback() {
                    @Override
                    public void paySuccess(PayParams params, OrderInfo orderInfo) {
                        callback.paySuccess(params, orderInfo);
                        reportOrder(request, tracker);
                    }

                    @Override
                    public void payFailure(PayParams params, OrderInfo orderInfo, int errorCode) {
                        callback.payFailure(params, orderInfo, errorCode);
                        reportOrder(request, tracker);
                    }
                }, tracker);
    }

    /**
     * Runs a PayRequestTask for the order on the executor; that task hands the order to
     * PendingOrderManager for encryption, storage and upload.
     */
    private static void reportOrder(OrderRequest request, OrderTracker tracker) {
        AdConfig.getGameInitializer().executor.execute(new PayRequestTask(request, tracker));
    }
}
