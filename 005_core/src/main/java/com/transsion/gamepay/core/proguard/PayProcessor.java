/*
 * Runs one purchase: loads the product config for the product and SIM operator, checks its amount,
 * creates an order, then hands the order to PayCore.postPayTask with a wrapping callback. On
 * either pay outcome the caller's callback is notified first, and the order is then reported
 * through the executor held by GameInitializerProvider. A missing config or a bad amount ends
 * early through payFailure with a null order.
 */
package com.transsion.gamepay.core.proguard;

import androidx.fragment.app.FragmentActivity;

import com.transsion.gamepay.core.GameInitializerProvider;
import com.transsion.gamepay.core.PayCallback;
import com.transsion.gamepay.core.PayParams;
import com.transsion.gamepay.core.bean.OrderInfo;
import com.transsion.gamepay.core.jsonbean.OrderAndUser;

import java.lang.ref.WeakReference;

public class PayProcessor {
    public static void startPay(final WeakReference<FragmentActivity> activityReference, final PayParams params, final String simOperator, final PayCallback callback, final CompositeTracker tracker) {
        // 1.配置数据
        BaseConfigEntity config = ProductConfigLoader.getProductConfig(params.productId, simOperator, tracker);
        if (config == null) {
            callback.payFailure(params, null, PayCallback.ERROR_NOT_FOUND_PRODUCT_CONFIG);
            return;
        }

        // -1 marks "no valid amount" and stays negative when amountString is null, blank or
        // unparsable, e.g. "abc" throws NumberFormatException, keeps -1 and fails with
        // ERROR_INCORRECT_PRODUCT_AMOUNT, while "0" passes.
        double amount = -1;
        String amountString = config.amount;
        if (amountString != null && amountString.trim().length() > 0) {
            try {
                amount = Double.parseDouble(config.amount);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        if (amount < 0) {
            callback.payFailure(params, null, PayCallback.ERROR_INCORRECT_PRODUCT_AMOUNT);
            return;
        }

        // 2.产生订单
        OrderFactory.OrderResult result = OrderFactory.createOrder(config.amount, config.level, simOperator, params.productId, params.extra, tracker);

        // tracker is optional here and is passed on unchanged to OrderFactory, PayCore and the
        // report task.
        if (tracker != null) {
            tracker.orderCreated(result.request.order.orderId, result.encodedKey);
        }

        // 3.开始支付
        final OrderAndUser request = result.request;
        PayCore.postPayTask(activityReference, params, request.order, amount, result.orderId, result.encodedKey, new PayCallback() {
            @Override
            public void paySuccess(PayParams data, OrderInfo order) {
                callback.paySuccess(data, order);
                // The report is queued on the executor only after the caller's callback has
                // returned, for success and failure alike.
                reportOrderAsync(request, tracker);
            }

            @Override
            public void payFailure(PayParams data, OrderInfo order, int errorCode) {
                callback.payFailure(data, order, errorCode);
                reportOrderAsync(request, tracker);
            }
        }, tracker);
    }

    private static void reportOrderAsync(OrderAndUser request, OrderTracker tracker) {
        GameInitializerProvider.get().executor.execute(new OrderReportTask(request, tracker));
    }
}
