package com.transsion.example;

import android.content.Context;

import com.transsion.game.datastore.DbHelper;
import com.transsion.game.datastore.table.BaseConfigTable;
import com.transsion.game.datastore.table.GameConfigTable;
import com.transsion.gamepay.core.ConfigCallback;
import com.transsion.gamepay.core.PayHelper;
import com.transsion.gamepay.core.PayInitializer;
import com.transsion.gamepay.core.bean.ProductConfig;
import com.transsion.gamesdk.GameInitializer2;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The example's pay: init as a game does (debug mode, a test SIM operator), print the rows the SDK
 * seeded from its assets, then ask for the product list and print each product. The game's
 * executor is one thread, so the printing queued after init runs after the start-up seeding.
 */
public final class PayDemo {

    private static final Executor executor = Executors.newSingleThreadExecutor();

    public static void initPay(Context context, final String appKey, final String testMccMnc) {
        GameInitializer2.initPay(new PayInitializer.Builder(context, appKey)
                .setDebuggable(true).setTestMccMnc(testMccMnc).setExecutor(executor));
        System.out.println("Pay init done");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The database is read off the main thread.
                String mcc = testMccMnc.substring(0, 3);
                System.out.println("Seeded price tiers: " + DbHelper.baseConfigDao().count());
                List<GameConfigTable> rows = DbHelper.gameConfigDao().getGameConfig(appKey);
                for (GameConfigTable row : rows) {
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
                done.run();
            }
        });
    }
}
