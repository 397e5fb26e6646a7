/*
 * Robolectric tests of the order upload queue. The first test makes pays fail while the server is
 * down and checks that their records are stored and held pending while the queue watches the
 * network. It then brings the server back on the same port and joins Wi-Fi, and waits until every
 * stored record has been uploaded and deleted. The second test calls OrderQueue.finishOrderFrom
 * directly on a new queue to show that a network watch whose stop is already queued survives a
 * later failure.
 */
package com.transsion.gamepay.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.transsion.game.datastore.DbHelper;
import com.transsion.game.datastore.table.OrderTable;
import com.transsion.gamepay.core.proguard.OrderUploadTask;
import com.transsion.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class OrderUploadTest {

    @Test
    public void uploadsFailingOfflineGoOutWhenTheNetworkReturns() throws Exception {
        StubServer server = PayTestSupport.startServer();
        FragmentActivity game = PayTestSupport.initPayWithProducts("40445");
        int port = server.port();
        // The port is read before stopping, so the later restart can reuse it, and the app's
        // meta-data already points at that address.
        server.stop();

        PayTestSupport.Result result = new PayTestSupport.Result();
        PayTestSupport.pay(game, "gems_100", result);
        assertEquals(ErrorCodes.ERROR_PAY_FAILURE, result.await().code);
        // The order's four records (created, started, billing order, failed) stay stored and
        // pending, and the queue watches the network.
        final OrderUploadTask.OrderQueue queue = OrderUploadTask.getQueue();
        assertTrue(PayTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                // orderStates is read under the queue's readLock, and the lock is released in
                // finally even if the count throws.
                queue.readLock.lock();
                try {
                    int pending = 0;
                    for (int i = 0; i < queue.orderStates.size(); i++) {
                        if (queue.orderStates.valueAt(i) == OrderUploadTask.OrderQueue.STATUS_PENDING) {
                            pending++;
                        }
                    }
                    // The four pending records and the watch flag must hold at the same time.
                    // await keeps running the main looper until they do, or until 20 s pass.
                    return pending == 4 && queue.startObserveNetState;
                } finally {
                    queue.readLock.unlock();
                }
            }
        }));
        // The database holds exactly the four records that the queue tracks.
        assertEquals(4, storedOrders());

        // A pay whose screen is destroyed before billing starts stores two more records: created,
        // and failed once.
        FragmentActivity gone = Robolectric.buildActivity(FragmentActivity.class).setup().pause().stop().destroy().get();
        PayTestSupport.Result destroyed = new PayTestSupport.Result();
        PayHelper.payInBackground(new WeakReference<FragmentActivity>(gone),
                new PayParams.Builder("gems_100").build(), destroyed);
        assertEquals(ErrorCodes.ERROR_ACTIVITY_DESTROY, destroyed.await().code);
        assertTrue(PayTestSupport.await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // This uses >= rather than ==, because any extra record arriving later is caught
                // by the exact check after the settle loop.
                return storedOrders() >= 6;
            }
        }));
        // The main looper runs for a further second so late writes can land, and an exact count of
        // 6 then shows that no extra record was stored.
        long settled = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < settled) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(6, storedOrders());

        // Restarting on the saved port lets the stored base URL reach the server again.
        server = StubServer.start(port);
        // Joining Wi-Fi calls every registered network callback, which is how the news that the
        // network is back reaches the queue's watch.
        PayTestSupport.connectWifi();
        // Each upload that the server takes is deleted.
        assertTrue(PayTestSupport.await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return storedOrders() == 0;
            }
        }));
        server.stop();
    }

    @Test
    public void anOrderBackToPendingKeepsTheWatchWhoseStopWasQueued() throws Exception {
        PayTestSupport.initPay("40445");
        // This is a new queue, not the one getQueue returns, so the test sets its state by hand.
        final OrderUploadTask.OrderQueue queue = PayTestSupport.offMain(new Callable<OrderUploadTask.OrderQueue>() {
            public OrderUploadTask.OrderQueue call() {
                return new OrderUploadTask.OrderQueue();
            }
        });
        // One order is in progress and the watch is on, which is the state of a queue while its
        // last order uploads.
        queue.orderStates.put("last", OrderUploadTask.OrderQueue.STATUS_PROCESSING);
        queue.startObserveNetState = true;
        // The last order is done, which queues the stop of the watch; before it runs, another
        // order fails and waits for the network.
        PayTestSupport.offMain(new Callable<Void>() {
            public Void call() {
                // Both calls run on the worker one after the other, so the failure lands before
                // the main looper runs the queued stop.
                OrderUploadTask.OrderQueue.finishOrderFrom(queue, true, true, new OrderTable("last"));
                OrderUploadTask.OrderQueue.finishOrderFrom(queue, false, false, new OrderTable("failed"));
                return null;
            }
        });
        // Idling runs the queued stop, and the flag still being true shows the watch was kept once
        // an order was pending again.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(queue.startObserveNetState);
    }

    /**
     * Counts the stored order ids on the worker thread.
     */
    private static int storedOrders() throws Exception {
        return PayTestSupport.offMain(new Callable<Integer>() {
            public Integer call() {
                return DbHelper.orderDao().getOrderIds().size();
            }
        });
    }
}
