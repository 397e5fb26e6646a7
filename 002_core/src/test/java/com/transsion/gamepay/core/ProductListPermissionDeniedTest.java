/*
 * Drives the product request through a denied phone-state permission. The first test never grants
 * the permission, so getProductConfig starts PermissionActivity. The test polls for that intent,
 * builds the screen from it and feeds it a denial, after which the product callback still arrives
 * with USD-converted prices. The second test calls PermissionActivity.requestPermission directly,
 * recreates the screen before answering, and checks that the listener still hears false. Methods
 * run in name order.
 */
package com.transsion.gamepay.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.transsion.gamepay.core.bean.ProductConfig;
import com.transsion.gamepay.core.core.PermissionActivity;
import com.transsion.stub.server.StubServer;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class ProductListPermissionDeniedTest {

    @Test
    public void deniedPhonePermissionStillAnswersWithoutAnMcc() throws Exception {
        StubServer server = PayTestSupport.startServer();
        PayTestSupport.initPay("40445");

        PayTestSupport.Products products = new PayTestSupport.Products();
        PayHelper.getProductConfig(products);

        // The permission screen opens; the user denies.
        final Intent[] started = new Intent[1];
        // The screen is started asynchronously after getProductConfig returns, so the test polls
        // until the shadow application reports a started activity; the assignment inside the
        // condition keeps that intent for the checks below.
        PayTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
            }
        });
        assertEquals(PermissionActivity.class.getName(), started[0].getComponent().getClassName());
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, started[0]).setup().get();
        // Calls the result method directly with request code 1 and PERMISSION_DENIED for the
        // single phone-state permission.
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        Map<String, ProductConfig> list = products.await();

        // No MCC, so no tier price: both products are converted from USD.
        assertEquals("82.17", list.get("gems_100").amount);
        assertEquals("414.17", list.get("season_pass").amount);
        server.stop();
    }

    // Runs after the plain denial, which leaves pay initialised for the process (its executor
    // carries the screen's result).
    @Test
    public void recreatedPermissionScreenStillAnswers() throws Exception {
        // Stays null until the listener runs, so the poll below can tell "no answer yet" from a
        // false answer.
        final AtomicReference<Boolean> granted = new AtomicReference<>();
        PermissionActivity.requestPermission(RuntimeEnvironment.getApplication(), Manifest.permission.READ_PHONE_STATE,
                new PermissionActivity.PermissionListener() {
                    public void onResult(String permission, boolean allowed) {
                        granted.set(allowed);
                    }
                }, null);

        // The screen is recreated (e.g. rotated) while the permission dialog shows; the user then
        // denies on the new screen.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<PermissionActivity> screen = Robolectric.buildActivity(PermissionActivity.class, started).setup();
        // recreate replaces the first instance with a new one, and screen.get() below returns the
        // new instance, so the denial reaches the recreated screen.
        screen.recreate();
        screen.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        PayTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return granted.get() != null;
            }
        });
        // Boolean.FALSE rather than null shows the listener was called and was told the permission
        // was denied.
        assertEquals(Boolean.FALSE, granted.get());
    }
}
