/*
 * Checks that a granted phone-state permission and MCC/MNC 40445 give a two-item product list
 * mixing a tier price and a USD-converted price. It also checks that a later loadConfig call with
 * a null first argument, run off the main thread, still gets the tier price from what the first
 * request stored.
 */
package com.transsion.gamepay.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.transsion.gamepay.core.bean.ProductConfig;
import com.transsion.gamepay.core.proguard.ChannelConfigManager;
import com.transsion.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ProductListTest {

    @Test
    public void productListHasTheTierPriceAndTheConvertedUsdPrice() throws Exception {
        StubServer server = PayTestSupport.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PayTestSupport.initPay("40445");

        PayTestSupport.Products products = new PayTestSupport.Products();
        PayHelper.getProductConfig(products);
        Map<String, ProductConfig> list = products.await();

        // gems_100 has tier 1, whose local price for MCC 404 is 79; season_pass has no tier, so its
        // 4.99 USD is converted at the billing rate of 404 (83).
        assertEquals(2, list.size());
        assertEquals("79", list.get("gems_100").amount);
        // 4.99 × 83 = 414.17.
        assertEquals("414.17", list.get("season_pass").amount);
        assertEquals("INR", list.get("gems_100").currency);
        assertEquals("IN", list.get("season_pass").countryCode);
        assertEquals("100 Gems", list.get("gems_100").name);

        // A later caller with no MCC still gets the tier price of the MCC already stored.
        final PayTestSupport.Products again = new PayTestSupport.Products();
        // offMain runs the call away from the test thread; again.await then waits for the callback
        // that loadConfig hands its result to.
        PayTestSupport.offMain(new Callable<Void>() {
            public Void call() {
                ChannelConfigManager.loadConfig(null, again, null);
                return null;
            }
        });
        assertEquals("79", again.await().get("gems_100").amount);
        server.stop();
    }
}
