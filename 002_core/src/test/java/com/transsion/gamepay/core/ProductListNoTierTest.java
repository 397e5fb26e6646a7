/*
 * Checks the product list for a SIM whose MCC has no tier on the server. The test starts the
 * server, grants the phone-state permission, initialises pay with MCC/MNC 62130, then waits on the
 * product callback and checks the converted amount and currency of gems_100.
 */
package com.transsion.gamepay.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.transsion.gamepay.core.bean.ProductConfig;
import com.transsion.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProductListNoTierTest {

    @Test
    public void aProductWithNoTierForTheMccGetsTheConvertedUsdPrice() throws Exception {
        StubServer server = PayTestSupport.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PayTestSupport.initPay("62130");

        PayTestSupport.Products products = new PayTestSupport.Products();
        PayHelper.getProductConfig(products);
        // await blocks until the callback delivers the map, which is keyed by product ID.
        Map<String, ProductConfig> list = products.await();

        // The server has no tier for MCC 621: gems_100's 0.99 USD is converted at 1500.
        assertEquals("1485.0", list.get("gems_100").amount);
        assertEquals("NGN", list.get("gems_100").currency);
        server.stop();
    }
}
