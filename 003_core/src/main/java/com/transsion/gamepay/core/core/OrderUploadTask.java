/*
 * Stores payment order records in the local order table and uploads them through OrderUploadApi,
 * with each step running as an OrderUploadTask on the PayRuntime executor. A task built from an
 * OrderBundle hands it to the singleton OrderQueue. The queue encrypts the bundle, inserts a row,
 * marks it processing and schedules a second task built from that row. The second task sends the
 * stored ciphertext, and UploadCallback reports back through onUploadFinished. OrderQueue keeps
 * each order's state in orderStates under a write lock, picks another pending order after each
 * completed request, and watches the network state on the main thread while an order waits to be
 * retried.
 */
package com.transsion.gamepay.core.core;

import androidx.collection.SimpleArrayMap;
import androidx.lifecycle.Observer;

import com.transsion.game.datastore.DbHelper;
import com.transsion.game.datastore.table.OrderTable;
import com.transsion.game.datastore.util.MD5Utils;
import com.transsion.gamecore.bean.GcmEncryptResult;
import com.transsion.gamecore.bean.Key;
import com.transsion.gamecore.bean.RequestFormat;
import com.transsion.gamecore.httprequest.RetrofitHelper;
import com.transsion.gamecore.netstate.NetStateSync;
import com.transsion.gamecore.track.TrackerHelper;
import com.transsion.gamecore.util.DataParse;
import com.transsion.gamecore.util.GameSDKUtils;
import com.transsion.gamepay.core.PayRuntime;
import com.transsion.gamepay.core.jsonbean.OrderBundle;
import com.transsion.gamepay.core.proguard.OrderUploadApi;
import com.transsion.gamepay.core.proguard.PayOrderReporter;

import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 将支付订单写入本地数据库, 并将订单信息上传到服务端. 上传成功后删除本地缓存订单,
 * 上传失败的订单保留在本地数据库中并记录重试次数, 下次初始化时重新上传.
 * 请求未完成的订单在网络状态变化后重新尝试上传.
 */
public class OrderUploadTask implements Runnable {
    /**
     * Created lazily by getInstance; creating it reloads stored order ids and submits one pending
     * order.
     */
    private static volatile OrderQueue instance;
    /**
     * 需要写入数据库并上传的订单信息.
     */
    private final OrderBundle payOrder;
    final PayOrderReporter reporter;
    /**
     * Set only by the private constructor; when present, run uploads this stored row instead of
     * saving payOrder.
     */
    OrderTable orderTable;

    /**
     * Used for new orders: run passes payOrder to the queue, which encrypts, stores and uploads
     * it.
     */
    public OrderUploadTask(OrderBundle payOrder, PayOrderReporter reporter) {
        this.payOrder = payOrder;
        this.reporter = reporter;
    }

    /**
     * Used by the queue for stored rows: payOrder stays null and run resends the saved encrypted
     * params.
     */
    private OrderUploadTask(OrderTable pending, PayOrderReporter reporter) {
        payOrder = null;
        orderTable = pending;
        this.reporter = reporter;
    }

    /**
     * Forces the queue to exist, which loads orders left in the database and resubmits the first
     * pending one.
     */
    public static void prepare() {
        getInstance();
    }

    /**
     * Double-checked locking on the volatile field means concurrent first calls build a single
     * OrderQueue.
     */
    static OrderQueue getInstance() {
        if (instance == null) {
            synchronized (OrderUploadTask.class) {
                if (instance == null) {
                    instance = new OrderQueue();
                }
            }
        }
        return instance;
    }

    @Override
    public void run() {
        final OrderQueue queue = getInstance();
        // Tasks built by the queue carry a row; a task with neither a row nor a payOrder does
        // nothing.
        if (orderTable == null) {
            if (payOrder != null) {
                queue.saveAndUpload(payOrder);
            }
            return;
        }

        final GcmEncryptResult result = DataParse.generatorResponseSecureKey();
        if (result == null) {
            return;
        }
        // The stored key and iv replace the request's decrypt key, and the stored ciphertext
        // becomes params, so a retry resends exactly what was saved.
        result.requestFormat.decrypt = new Key(orderTable.key, orderTable.iv);
        result.requestFormat.params = orderTable.encryptInfo;
        // A count of 0 leaves the request's own retryCount as generated; a row that failed twice
        // sends 2.
        if (orderTable.retryCount > 0) {
            result.requestFormat.retryCount = orderTable.retryCount;
        }
        if (reporter != null) {
            reporter.reportUploadOrder();
        }

        GameSDKUtils.LOG.i("Upload order: " + (orderTable == null ? "" : orderTable.id));

        OrderUploadApi api = RetrofitHelper.create(OrderUploadApi.class);

        // The clear key and iv from the freshly generated result, not the stored ones, are handed
        // to UploadCallback's EncryptCB base.
        api.uploadOrder(result.requestFormat).enqueue(new UploadCallback(this, result.clearKey, result.clearIv));
    }

    /**
     * Tracks which stored orders are uploading or waiting, and observes the network state to retry
     * waiting ones; orderStates changes only with writeLock held.
     */
    static class OrderQueue implements Observer<Integer> {
        private final static String TAG = OrderQueue.class.getSimpleName();
        private static final boolean DEBUG = false;

        private final SimpleArrayMap<String, Integer> orderStates = new SimpleArrayMap<>(4); // 表示订单缓存状态, 1=已经拉取缓存已被提交且未返回, 2=订单待提交
        private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();

        private final ReentrantReadWriteLock.WriteLock writeLock = rwLock.writeLock();
        private final ReentrantReadWriteLock.ReadLock readLock = rwLock.readLock();

        private static final int STATE_PROCESSING = 1;
        private static final int STATE_PENDING = 2;

        /**
         * Flipped only on the main thread; startObserving and stopObserving also read it on the
         * calling thread to skip a redundant post.
         */
        private boolean observing;
        /**
         * Net state seen when observation was requested; onChanged ignores one matching delivery
         * and then clears it.
         */
        private Integer lastNetState;

        /**
         * Stored orders are marked pending first, so resumeNextOrder has one to pick.
         */
        private OrderQueue() {
            loadPendingOrders();
            resumeNextOrder();
        }

        private void loadPendingOrders() {
            List<String> execQueue = DbHelper.orderDao().getOrderIds();
            if (execQueue == null || execQueue.isEmpty()) {
                return;
            }

            writeLock.lock();
            for (String orderId : execQueue) {
                // Ids already tracked keep their state, so an order being uploaded is not reset to
                // pending.
                if (!orderStates.containsKey(orderId)) {
                    orderStates.put(orderId, STATE_PENDING);
                }
            }
            writeLock.unlock();
        }

        private void startObserving() {
            if (observing) {
                return;
            }
            // Taken before registering because observeForever delivers the LiveData's current
            // value to a new observer at once; onChanged drops that replay.
            lastNetState = NetStateSync.getNetState();
            // Registration is posted because observeForever must be called on the main thread; the
            // flag is checked again there because several posts can be queued.
            PayRuntime.getInstance().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (observing) {
                        return;
                    }
                    observing = true;
                    NetStateSync.getNetStateLiveData().observeForever(OrderQueue.this);
                }
            });
        }

        private void stopObserving() {
            if (!observing) {
                return;
            }
            PayRuntime.getInstance().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // An order put back to pending after this was posted still needs the watch.
                    writeLock.lock();
                    boolean idle = orderStates.size() == 0;
                    writeLock.unlock();
                    if (!observing || !idle) return;
                    observing = false;
                    NetStateSync.getNetStateLiveData().removeObserver(OrderQueue.this);
                }
            });
        }

        /**
         * A completed false means the request did not finish: the order goes back to pending and
         * the network watch starts. A completed true removes the order from the map whatever
         * uploaded says, and picks another pending order. If uploaded is true the row is deleted;
         * otherwise its retryCount rises by one (2 becomes 3), and the row is sent again on a
         * later net change or when the queue is next created.
         */
        final void onUploadFinished(boolean completed, boolean uploaded, OrderTable order) {
            boolean resendRecord = false;
            boolean stopObserve = false;
            OrderTable nextOrder = null;
            writeLock.lock();
            if (completed) {
                orderStates.remove(order.id);
                stopObserve = orderStates.size() == 0;
                nextOrder = pickNextOrder();
            } else {
                /*
                 * 未完成的订单重新标记为待提交, 检测到网络状态变化之后, 重新尝试发送.
                 */
                orderStates.put(order.id, STATE_PENDING);
                resendRecord = true;
            }
            // Database work and scheduling run after unlocking, so the lock covers only the map.
            writeLock.unlock();

            if (uploaded) {
                DbHelper.orderDao().deleteById(order.id);
            } else {
                DbHelper.orderDao().updateRetryCount(order.id, order.retryCount + 1);
            }

            if (nextOrder != null) {
                submitUpload(nextOrder);
            }
            if (resendRecord) {
                startObserving();
            }
            if (stopObserve) {
                stopObserving();
            }
        }

        /**
         * A null result or missing params means nothing is stored or uploaded.
         */
        private void saveAndUpload(OrderBundle payOrder) {
            GcmEncryptResult result = DataParse.requestFormat(payOrder, false);
            if (result != null && result.requestFormat != null && result.requestFormat.params != null) {
                // The row id is the MD5 of the ciphertext, so equal params map to one row and one
                // map key.
                String dbId = MD5Utils.md5(result.requestFormat.params);
                OrderTable order = new OrderTable(dbId);
                order.encryptInfo = result.requestFormat.params;
                order.key = result.requestFormat.decrypt.key;
                order.iv = result.requestFormat.decrypt.iv;
                // The row, including its key and iv, is inserted before the upload is scheduled,
                // so it exists when onUploadFinished deletes or counts it.
                DbHelper.orderDao().insertOrder(order);

                writeLock.lock();
                // Marked processing so pickNextOrder does not schedule it a second time.
                orderStates.put(dbId, STATE_PROCESSING);
                writeLock.unlock();

                submitUpload(order);
            }
        }

        /**
         * Each upload runs on the PayRuntime executor with a reporter fetched from TrackerHelper.
         */
        private void submitUpload(OrderTable order) {
            OrderUploadTask uploadTask = new OrderUploadTask(order, TrackerHelper.getTracker(PayOrderReporter.class));
            PayRuntime.getInstance().executor.execute(uploadTask);
        }

        private void resumeNextOrder() {
            writeLock.lock();
            OrderTable order = pickNextOrder();
            writeLock.unlock();

            if (order != null) {
                submitUpload(order);
            }
        }

        /**
         * Must be called with writeLock held because it changes orderStates. Returns the first
         * entry in map order that is not processing; with states {a:1, b:2} it returns b and sets
         * b to 1. If the row is missing it returns null and leaves the entry pending.
         */
        private OrderTable pickNextOrder() {
            int size = orderStates.size();
            if (size <= 0) {
                return null;
            }
            Integer status;
            String id = null;
            for (int i = 0; i < size; i++) {
                status = orderStates.valueAt(i);
                if (status != null && status != OrderQueue.STATE_PROCESSING) {
                    id = orderStates.keyAt(i);
                    break;
                }
            }
            if (id == null) {
                return null;
            }
            OrderTable order = DbHelper.orderDao().getOrderById(id);
            if (order == null) {
                return null;
            }

            orderStates.put(id, OrderQueue.STATE_PROCESSING);
            return order;
        }

        /**
         * Ignores null and -1, then the one delivery equal to lastNetState; any other state
         * resumes the next pending order on the executor, off the main thread. If the state is 1
         * at start, the replayed 1 is skipped and a later 2 triggers a resume.
         */
        @Override
        public void onChanged(final Integer type) {
            if (type == null || type == -1) {
                return;
            }
            if (lastNetState != null && lastNetState.equals(type)) {
                lastNetState = null;
                return;
            }
            PayRuntime.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    resumeNextOrder();
                }
            });
        }
    }
}
