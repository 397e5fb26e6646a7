/*
 * Checks that when the game's config turns appeal off, the supplement dialog shown after a left
 * unpaid order has only the PAYMENT button. No Supplements callback is given, because only the
 * dialog's buttons are inspected.
 */
package com.transsion.gamepay.core;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.transsion.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SupplementNoAppealTest {

    @Test
    public void appealIsOfferedOnlyWhenTheGameConfigEnablesIt() throws Exception {
        StubServer server = PayTestSupport.startServer();
        // This game's config has appeal_status 2 (off).
        FragmentActivity game = PayTestSupport.initPayWithProducts("no-appeal-app-key", "40445", null);
        PayTestSupport.payAndLeave(game, "gems_100");

        // A fresh Result is passed and never awaited; only the dialog matters here.
        PayTestSupport.pay(game, "gems_100", new PayTestSupport.Result());
        ViewGroup buttons = PayTestSupport.awaitDialog().findViewById(R.id.layout_button);
        assertEquals(1, buttons.getChildCount());
        assertEquals("PAYMENT", ((TextView) buttons.getChildAt(0)).getText().toString());
        server.stop();
    }
}
