/*
 * One end-to-end Robolectric test of a paid purchase. PaySDKManager is told that its next payment
 * is paid, the pay goes through the pay screen, and the OrderInfo given to paySuccess is checked
 * field by field against the seeded product and price.
 */
package com.transsion.gamepay.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.transsion.gamepay.core.bean.OrderInfo;
import com.transsion.pay.paysdk.manager.PaySDKManager;
import com.transsion.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @Test
    public void paidPurchaseReachesPaySuccessWithItsOrder() throws Exception {
        StubServer server = PayTestSupport.startServer();
        FragmentActivity game = PayTestSupport.initPayWithProducts("40445");

        PaySDKManager.setNextPaymentPaid(true);
        PayTestSupport.Result result = new PayTestSupport.Result();
        PayTestSupport.pay(game, "gems_100", result);

        // await returns once paySuccess or payFailure has been called, and success being true
        // rules out a failure.
        assertTrue(result.await().success);
        OrderInfo order = result.orderInfo;
        assertEquals("gems_100", order.productId);
        assertEquals("100 Gems", order.productName);
        // Tier 1 at MCC 404, charged by SMS (the game has both pay types on).
        assertEquals("79", order.paymentAmount);
        assertEquals("404", order.paymentMcc);
        assertEquals(Integer.valueOf(OrderInfo.PAY_TYPE_MSG), order.paymentType);
        assertEquals(OrderInfo.STATE_PAY_SUCCESS, order.payStatus);
        server.stop();
    }
}
