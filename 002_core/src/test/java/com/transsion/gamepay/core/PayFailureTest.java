/*
 * One Robolectric test of pay failures. Two full pays through PayTestSupport.pay check the code
 * and OrderInfo that a failed pay reports: an unpaid order carries its product and failure state,
 * while an unknown product fails before any order exists. Then, with the server stopped, a
 * PaymentPoller is driven by hand to check that a billing failure arriving during a status check
 * is reported only once.
 */
package com.transsion.gamepay.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.transsion.gamepay.core.bean.OrderInfo;
import com.transsion.gamepay.core.jsonbean.OrderRecord;
import com.transsion.gamepay.core.proguard.PayVerifier;
import com.transsion.gamepay.core.proguard.PaymentPoller;
import com.transsion.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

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
        // No order is made for a product that is missing from the config, so the callback gets a
        // null orderInfo.
        assertNull(unknown.orderInfo);

        // Billing's failure that comes while a status check is in flight is reported once, and not
        // again when that check answers "try again" (the server is down here).
        server.stop();
        PayParams params = new PayParams.Builder("gems_100").build();
        OrderRecord order = new OrderRecord();
        order.orderId = "checked-order";
        final AtomicInteger reports = new AtomicInteger();
        // The poller reports to a throwaway Result and gets null as its third argument, and only
        // the runnable's count is checked.
        PaymentPoller poller = new PaymentPoller(new WeakReference<FragmentActivity>(game), new PayTestSupport.Result(), null);
        poller.schedule(params, order);
        // run starts the status check, which cannot reach the stopped server, so the runnable
        // passed next arrives while that check is in flight.
        poller.run();
        poller.executeOrRun(params, order, new Runnable() {
            public void run() {
                reports.incrementAndGet();
            }
        });
        // Waiting for the verifier to return to STATE_IDLE means the check has answered before the
        // count is read.
        assertTrue(PayTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return PayVerifier.getInstance().verifyState.get() == PayVerifier.STATE_IDLE;
            }
        }));
        assertEquals(1, reports.get());
    }
}
