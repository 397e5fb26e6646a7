/*
 * Wraps the pay SDK calls the example makes. initPay registers the single-thread executor and the
 * supplement callback, then queues a dump of the seeded database rows. showProducts and buy print
 * what the SDK returns, then run a done callback the caller uses to chain the next step.
 * answerSupplementDialog stores its done in supplementDone before tapping, and the supplement
 * callback later runs whichever done was stored last.
 */
package com.transsion.example;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.transsion.game.datastore.DbHelper;
import com.transsion.game.datastore.table.BaseConfigTable;
import com.transsion.game.datastore.table.GameConfigTable;
import com.transsion.gamepay.core.ConfigCallback;
import com.transsion.gamepay.core.PayCallback;
import com.transsion.gamepay.core.PayHelper;
import com.transsion.gamepay.core.PayInitializer;
import com.transsion.gamepay.core.PayParams;
import com.transsion.gamepay.core.R;
import com.transsion.gamepay.core.SupplementCallback;
import com.transsion.gamepay.core.bean.OrderInfo;
import com.transsion.gamepay.core.bean.ProductConfig;
import com.transsion.gamepay.core.jsonbean.OrderCache;
import com.transsion.gamepay.core.proguard.OrderCacheManager;
import com.transsion.gamesdk.GameInitializer2;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The example's pay: init as a game does (debug mode, a test SIM operator), print the rows the SDK
 * seeded from its assets, then ask for the product list and print each product; buy a product and
 * print the callback; and, after a purchase the user left before billing answered, answer the
 * supplement dialog that the next purchase shows. The game's executor is one thread, so the
 * printing queued after init runs after the start-up seeding.
 */
public final class PayDemo {

    /**
     * One thread, so the tasks given to it run one at a time in submission order; the SDK receives
     * it through setExecutor.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();

    public static void initPay(Context context, final String appKey, final String testMccMnc) {
        GameInitializer2.initPay(new PayInitializer.Builder(context, appKey)
                .setDebuggable(true).setTestMccMnc(testMccMnc).setExecutor(executor)
                .setSupplementCallback(supplementCallback));
        System.out.println("Pay init done");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The database is read off the main thread.
                String mcc = testMccMnc.substring(0, 3);
                System.out.println("Seeded price tiers: " + DbHelper.baseConfigDao().count());
                List<GameConfigTable> rows = DbHelper.gameConfigDao().getGameConfig(appKey);
                for (GameConfigTable row : rows) {
                    // Each product's level and the MCC pick its price tier; when no tier matches,
                    // "none" is printed.
                    BaseConfigTable tier = DbHelper.baseConfigDao().getConfig(row.level, mcc);
                    System.out.println("Seeded product " + row.productId + " '" + row.productName + "' tier "
                            + row.level + " (MCC " + mcc + ": " + (tier == null ? "none" : tier.amount)
                            + "), USD " + row.onlineAmount);
                }
            }
        });
    }

    /** Prints the product list, then runs done. */
    public static void showProducts(final Runnable done) {
        PayHelper.getProductConfig(new ConfigCallback() {
            @Override
            public void response(List<ProductConfig> products) {
                System.out.println("Products: " + products.size());
                for (ProductConfig product : products) {
                    System.out.println("  " + product.id + " '" + product.name + "' " + product.amount
                            + " " + product.currency);
                }
                // done runs only after every product has been printed.
                done.run();
            }
        });
    }

    /**
     * Starts a purchase from the game's screen (PayHelper opens its pay screen) and prints the
     * result, then runs done.
     */
    public static void buy(Activity game, String productId, final Runnable done) {
        System.out.println("Buying " + productId);
        // Both outcomes run done once, so the caller's next step starts whichever way the purchase
        // ends.
        PayHelper.pay(game, new PayParams.Builder(productId), new PayCallback() {
            @Override
            public void paySuccess(PayParams params, OrderInfo orderInfo) {
                System.out.println("Pay success: " + describe(orderInfo));
                done.run();
            }

            @Override
            public void payFailure(PayParams params, OrderInfo orderInfo, int code) {
                System.out.println("Pay failure " + code + ": " + describe(orderInfo));
                done.run();
            }
        });
    }

    /** The order the SDK keeps to re-check at the next purchase, or null; printed when there is one. */
    public static String unfinishedOrderId() {
        // Returns null without printing when nothing is cached; otherwise prints the cached order
        // id and product id.
        OrderCache unfinished = OrderCacheManager.getCachedOrder();
        if (unfinished == null) {
            return null;
        }
        System.out.println("Unfinished order kept: " + unfinished.orderRecord.orderId + " ("
                + unfinished.payParams.productId + ")");
        return unfinished.orderRecord.orderId;
    }

    /** Runs once the supplement callback has printed. */
    private static volatile Runnable supplementDone;

    /**
     * Prints the supplement dialog's text and buttons, then taps PAYMENT as the user would; done
     * runs after the supplement callback.
     */
    public static void answerSupplementDialog(Dialog dialog, Runnable done) {
        supplementDone = done;
        System.out.println("Dialog: " + ((TextView) dialog.findViewById(R.id.content)).getText());
        ViewGroup buttons = dialog.findViewById(R.id.layout_button);
        TextView payment = null;
        // Every button's label is printed. If several read PAYMENT, the last one is tapped.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            TextView button = (TextView) buttons.getChildAt(i);
            System.out.println("  button " + button.getText());
            // contentEquals compares the CharSequence characters directly, so styled text with the
            // same characters still matches.
            if ("PAYMENT".contentEquals(button.getText())) {
                payment = button;
            }
        }
        System.out.println("Tapping PAYMENT");
        payment.performClick();
    }

    private static final SupplementCallback supplementCallback = new SupplementCallback() {
        @Override
        public void reissueProduct(PayParams params, OrderInfo orderInfo) {
            // Reissue only prints and does not run supplementDone, so a waiting chain continues
            // only after success or failure.
            System.out.println("Reissue " + params.productId + ": " + describe(orderInfo));
        }

        @Override
        public void supplementOrderSuccess(PayParams params, OrderInfo orderInfo) {
            System.out.println("Supplement success: " + describe(orderInfo));
            supplementDone.run();
        }

        @Override
        public void supplementOrderFail(PayParams params, OrderInfo orderInfo, int code) {
            System.out.println("Supplement failure " + code + ": " + describe(orderInfo));
            supplementDone.run();
        }
    };

    /**
     * A null order prints "no order". The supplement part is added only when supplementId is set,
     * e.g. ", supplement of s1".
     */
    private static String describe(OrderInfo order) {
        if (order == null) {
            return "no order";
        }
        return "order " + order.orderId + " " + order.productId + " '" + order.productName + "' "
                + order.paymentAmount + " (MCC " + order.paymentMcc + ") pay status " + order.payStatus
                + (order.supplementId == null ? "" : ", supplement of " + order.supplementId);
    }
}
