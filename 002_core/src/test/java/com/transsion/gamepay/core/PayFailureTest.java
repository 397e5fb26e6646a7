package com.transsion.gamepay.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import androidx.fragment.app.FragmentActivity;

import com.transsion.gamepay.core.bean.OrderInfo;
import com.transsion.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayFailureTest {

    @Test
    public void unpaidPurchaseAndUnknownProductFail() throws Exception {
        StubServer server = PayTestSupport.startServer();
        FragmentActivity game = PayTestSupport.initPayWithProducts("40445");

        // Billing answers 104003 (not paid), which the flow maps to 6002.
        PayTestSupport.Result unpaid = new PayTestSupport.Result();
        PayTestSupport.pay(game, "gems_100", unpaid);
        assertFalse(unpaid.await().success);
        assertEquals(ErrorCodes.ERROR_PAY_FAILURE, unpaid.code);
        assertEquals("gems_100", unpaid.orderInfo.productId);
        assertEquals(OrderInfo.STATE_PAY_FAILURE, unpaid.orderInfo.payStatus);

        PayTestSupport.Result unknown = new PayTestSupport.Result();
        PayTestSupport.pay(game, "no_such_product", unknown);
        assertFalse(unknown.await().success);
        assertEquals(ErrorCodes.ERROR_NOT_FOUND_PRODUCT_CONFIG, unknown.code);
        assertNull(unknown.orderInfo);
        server.stop();
    }
}
