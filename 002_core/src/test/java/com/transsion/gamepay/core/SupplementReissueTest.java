/*
 * Checks a left order that was billed paid. The next pay reissues it to the Supplements callback
 * with STATE_PAY_SUCCESS and then carries on with its own purchase. The test polls for
 * supplements.reissued, checks the reissued order against the one payAndLeave returned, then
 * awaits the new pay's result.
 */
package com.transsion.gamepay.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.transsion.gamepay.core.bean.OrderInfo;
import com.transsion.gamepay.core.jsonbean.OrderRecord;
import com.transsion.pay.paysdk.manager.PaySDKManager;
import com.transsion.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SupplementReissueTest {

    @Test
    public void cachedOrderPaidMeanwhileIsReissuedAndTheNewPayGoesOn() throws Exception {
        StubServer server = PayTestSupport.startServer();
        final PayTestSupport.Supplements supplements = new PayTestSupport.Supplements();
        FragmentActivity game = PayTestSupport.initPayWithProducts("demo-app-key", "40445", supplements);

        // Billed paid, but the user left before the game heard it.
        PaySDKManager.setNextPaymentPaid(true);
        OrderRecord left = PayTestSupport.payAndLeave(game, "gems_100");

        PayTestSupport.Result next = new PayTestSupport.Result();
        PayTestSupport.pay(game, "season_pass", next);
        assertTrue(PayTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return supplements.reissued != null;
            }
        }));
        assertEquals("gems_100", supplements.params.productId);
        assertEquals(left.orderId, supplements.reissued.orderId);
        assertEquals(OrderInfo.STATE_PAY_SUCCESS, supplements.reissued.payStatus);
        // The new pay then runs as usual (unpaid here).
        assertEquals(ErrorCodes.ERROR_PAY_FAILURE, next.await().code);
        assertEquals("season_pass", next.orderInfo.productId);
        server.stop();
    }
}
