/*
 * Follows an unpaid left order through the supplement dialog. payAndLeave leaves a gems_100 order
 * that was not paid, and the next pay of season_pass shows a dialog naming that order with APPEAL
 * and PAYMENT buttons. APPEAL opens a view intent to the server's appeal page with mcc, uid,
 * orderId and appKey as query parameters, and it ends the purchase with ERROR_LAST_MSG_PAY_FAIL.
 * PAYMENT, with the next payment marked paid, replays gems_100 and reports it to the Supplements
 * callback. Last, PayFlow.requestSupplement is called directly for a product that is not in the
 * list.
 */
package com.transsion.gamepay.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.transsion.gamecore.account.AccountHelper;
import com.transsion.gamepay.core.jsonbean.OrderRecord;
import com.transsion.gamepay.core.proguard.PayFlow;
import com.transsion.pay.paysdk.manager.PaySDKManager;
import com.transsion.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SupplementDialogTest {

    @Test
    public void failedSmsOrderOffersAppealAndPayment() throws Exception {
        StubServer server = PayTestSupport.startServer();
        final PayTestSupport.Supplements supplements = new PayTestSupport.Supplements();
        // The Supplements object is passed to init, so supplement outcomes of later pays are
        // written into its fields.
        FragmentActivity game = PayTestSupport.initPayWithProducts("demo-app-key", "40445", supplements);
        // Not paid by SMS, and the user left before the game heard it.
        OrderRecord left = PayTestSupport.payAndLeave(game, "gems_100");

        PayTestSupport.Result appealed = new PayTestSupport.Result();
        PayProgressActivity screen = PayTestSupport.pay(game, "season_pass", appealed).get();
        Dialog dialog = PayTestSupport.awaitDialog();
        // The expected text is pay_supplement_content filled in with the left order's ID, taken
        // from the screen's resources.
        assertEquals(screen.getString(R.string.pay_supplement_content, left.orderId),
                ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        ViewGroup buttons = dialog.findViewById(R.id.layout_button);
        assertEquals(2, buttons.getChildCount());
        TextView appeal = (TextView) buttons.getChildAt(0);
        assertEquals("APPEAL", appeal.getText().toString());
        appeal.performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        Uri url = opened.getData();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The query is cleared before comparing, so only the base URL plus appeal is checked here;
        // each parameter is checked on its own below.
        assertEquals(server.baseUrl() + "appeal", url.buildUpon().clearQuery().build().toString());
        assertEquals("404", url.getQueryParameter("mcc"));
        // Checked for null first, so a missing uid fails here instead of matching a null account
        // uid.
        assertNotNull(url.getQueryParameter("uid"));
        assertEquals(AccountHelper.getAccountInfo().uid, url.getQueryParameter("uid"));
        assertEquals(left.orderId, url.getQueryParameter("orderId"));
        assertEquals("demo-app-key", url.getQueryParameter("appKey"));
        // Appeal still completes the season_pass purchase, and its code is
        // ERROR_LAST_MSG_PAY_FAIL.
        assertEquals(ErrorCodes.ERROR_LAST_MSG_PAY_FAIL, appealed.await().code);

        // The order is still unpaid, so the next pay offers it again; PAYMENT pays it (paid here).
        PayTestSupport.Result supplemented = new PayTestSupport.Result();
        PayTestSupport.pay(game, "season_pass", supplemented);
        buttons = PayTestSupport.awaitDialog().findViewById(R.id.layout_button);
        TextView payment = (TextView) buttons.getChildAt(1);
        assertEquals("PAYMENT", payment.getText().toString());
        // Set before the click so the replayed gems_100 order is billed as paid.
        PaySDKManager.setNextPaymentPaid(true);
        payment.performClick();
        // The purchase that showed the dialog still ends with ERROR_LAST_MSG_PAY_FAIL; the paid
        // replay is seen only through the Supplements callback, polled for below.
        assertEquals(ErrorCodes.ERROR_LAST_MSG_PAY_FAIL, supplemented.await().code);
        assertTrue(PayTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return supplements.supplemented != null;
            }
        }));
        assertEquals("gems_100", supplements.params.productId);
        assertEquals(left.orderId, supplements.supplemented.supplementId);
        assertNull(supplements.failureCode);

        // A replay that fails before its order is made (its product is not in the list here) ends
        // the purchase with 6006 all the same; with no order, the SupplementCallback is not told.
        OrderRecord unpriced = new OrderRecord();
        unpriced.orderId = "unpriced-order";
        unpriced.productId = "no_such_product";
        PayTestSupport.Result replayed = new PayTestSupport.Result();
        // Cleared so the null check below proves this replay made no report.
        supplements.supplemented = null;
        PayFlow.requestSupplement(new PayParams.Builder("no_such_product").build(), unpriced,
                new WeakReference<FragmentActivity>(game), new PayParams.Builder("season_pass").build(), replayed, null, null);
        assertEquals(ErrorCodes.ERROR_LAST_MSG_PAY_FAIL, replayed.await().code);
        // Drains the main looper so any callback posted there has run before the null checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(supplements.supplemented);
        assertNull(supplements.failureCode);
        server.stop();
    }
}
