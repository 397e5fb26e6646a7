/*
 * Uploads finished orders to the server and keeps each one in the local database until an upload
 * succeeds. A task built from an OrderRequest only hands it to the singleton PendingOrderManager,
 * which encrypts it, stores it, marks it uploading and submits a second task built from the stored
 * record. That task rebuilds the request from the stored ciphertext, key and iv, uploads it, and
 * reports to onOrderFinished. onOrderFinished deletes the row or raises its retry count, removes
 * the map entry or marks it pending, and may submit the next pending record. After a failure the
 * manager starts watching network LiveData for retries, and it stops once its map is empty.
 */
package com.transsion.gamepay.core.core;

import androidx.annotation.Nullable;
import androidx.collection.SimpleArrayMap;
import androidx.lifecycle.Observer;

import com.transsion.gamepay.core.AdConfig;
import com.transsion.gamepay.core.api.OrderUploadApi;
import com.transsion.gamepay.core.bean.GcmEncryptResult;
import com.transsion.gamepay.core.db.ConfigDatabase;
import com.transsion.gamepay.core.db.table.OrderTable;
import com.transsion.gamepay.core.httprequest.ServiceFactory;
import com.transsion.gamepay.core.jsonbean.ApiCallback;
import com.transsion.gamepay.core.jsonbean.DecryptInfo;
import com.transsion.gamepay.core.jsonbean.OrderRequest;
import com.transsion.gamepay.core.netstate.NetworkMonitor;
import com.transsion.gamepay.core.track.OrderTracker;
import com.transsion.gamepay.core.track.TrackerRegistry;
import com.transsion.gamepay.core.util.ByteArrayUtil;
import com.transsion.gamepay.core.util.RequestSigner;

import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class PayRequestTask implements Runnable {
    private final OrderRequest pendingOrder;
    private final OrderTracker trackReporter;
    private OrderTable pendingRecord;

    /**
     * Entry point for a new order; run passes it to the manager, which encrypts and stores it on
     * the executor thread running this task.
     */
    public PayRequestTask(OrderRequest pendingOrder, OrderTracker trackReporter) {
        this.pendingOrder = pendingOrder;
        this.trackReporter = trackReporter;
    }

    /**
     * Used only by the manager for a stored record; pendingOrder stays null, so run takes the
     * upload path.
     */
    private PayRequestTask(OrderTable pendingRecord, OrderTracker trackReporter) {
        this.pendingOrder = null;
        this.pendingRecord = pendingRecord;
        this.trackReporter = trackReporter;
    }

    /**
     * Creating the manager loads the stored order ids and submits the first pending one, so
     * calling this early resumes uploads left in the database.
     */
    public static void init() {
        getManager();
    }

    /**
     * Keeps stored orders that still have to be uploaded and retries them when the network changes.
     */
    private static class PendingOrderManager implements Observer<Integer> {
        private static final boolean DEBUG = false;
        private static final String TAG = PendingOrderManager.class.getSimpleName();

        // Order is currently being uploaded
        private static final int STATE_UPLOADING = 1;
        // Order waits for the next upload attempt
        private static final int STATE_PENDING = 2;

        /**
         * Maps order id to upload state for the orders the manager is tracking; it is read and
         * written only under rwLock, and an empty map means nothing is left to upload.
         */
        private final SimpleArrayMap<String, Integer> statusMap = new SimpleArrayMap<>(4);
        private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
        private final ReentrantReadWriteLock.WriteLock writeLock = rwLock.writeLock();
        private final ReentrantReadWriteLock.ReadLock readLock = rwLock.readLock();
        /**
         * Set and cleared only inside tasks posted to the main thread; the off-thread checks in
         * startObserving and stopObserving only skip posts that are not needed.
         */
        private boolean observing;
        /**
         * Transport seen when observing starts, used by onChanged to drop the first notification
         * that matches it.
         */
        private Integer lastState;

        private PendingOrderManager() {
            loadStoredOrders();
            processNext();
        }

        /**
         * Adds stored ids not already in the map as pending; ids already present keep their state,
         * so an order that is mid-upload is not queued twice.
         */
        private void loadStoredOrders() {
            List<String> storedKeys = ConfigDatabase.getInstance().getOrderIds();
            if (storedKeys == null || storedKeys.isEmpty()) {
                return;
            }
            writeLock.lock();
            for (String key : storedKeys) {
                if (!statusMap.containsKey(key)) statusMap.put(key, STATE_PENDING);
            }
            writeLock.unlock();
        }

        /**
         * lastState is taken before the post, so the value delivered on registration can be
         * matched against it.
         */
        private void startObserving() {
            if (observing) return;
            lastState = NetworkMonitor.getTransport();
            AdConfig.getGameInitializer().mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (observing) return;
                    observing = true;
                    NetworkMonitor.getNetworkTypeLiveData().observeForever(PendingOrderManager.this);
                }
            });
        }

        /**
         * Uses the same double check as startObserving. The observer is also removed on the main
         * thread, and kept if a record went into the map after the stop was posted: that record's
         * startObserving saw the flag still set and returned.
         */
        private void stopObserving() {
            if (!observing) return;
            AdConfig.getGameInitializer().mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!observing) return;
                    readLock.lock();
                    boolean empty = statusMap.size() == 0;
                    readLock.unlock();
                    if (!empty) return;
                    observing = false;
                    NetworkMonitor.getNetworkTypeLiveData().removeObserver(PendingOrderManager.this);
                }
            });
        }

        /**
         * The map is changed under the write lock, while database writes, submitting and observer
         * changes happen after the lock is released. When removeRecord is true, the entry leaves
         * the map and at most one next pending record is submitted. When it is false, the entry
         * goes back to pending and waits for a network change, and no next record is polled.
         */
        private void onOrderFinished(boolean removeRecord, boolean succeeded, OrderTable record) {
            OrderTable nextRecord = null;
            boolean stopObserving = false;
            boolean startObserving = false;
            writeLock.lock();
            if (removeRecord) {
                statusMap.remove(record.id);
                if (statusMap.size() == 0) {
                    stopObserving = true;
                }
                nextRecord = pollNextRecord();
            } else {
                statusMap.put(record.id, STATE_PENDING);
                startObserving = true;
            }
            writeLock.unlock();

            // succeeded and removeRecord are separate. An upload that ends in a state other than
            // failure but without a true result leaves the map, yet stays in the database with
            // retryCount raised by one, so it is picked up again only when loadStoredOrders runs.
            if (succeeded) {
                ConfigDatabase.getInstance().deleteOrder(record.id);
            } else {
                ConfigDatabase.getInstance().updateRetryCount(record.id, record.retryCount + 1);
            }

            if (nextRecord != null) submitRecord(nextRecord);
            if (startObserving) startObserving();
            if (stopObserving) stopObserving();
        }

        /**
         * If encryption yields no result or no params, the order is dropped without being stored
         * or reported. The stored id is a hash of the encrypted params. The row is written before
         * the upload is submitted, so the order stays stored until a success deletes it.
         */
        private void enqueueOrder(OrderRequest order) {
            GcmEncryptResult encryptResult = RequestSigner.encryptOrder(order, false);
            if (encryptResult == null || encryptResult.requestFormat == null) return;
            if (encryptResult.requestFormat.params == null) return;

            String storedId = ByteArrayUtil.hashString(encryptResult.requestFormat.params);
            OrderTable record = new OrderTable(storedId);
            record.encryptInfo = encryptResult.requestFormat.params;
            record.key = encryptResult.requestFormat.decrypt.key;
            record.iv = encryptResult.requestFormat.decrypt.iv;

            ConfigDatabase.getInstance().insertOrder(record);

            writeLock.lock();
            // Marked uploading rather than pending, so pollNextRecord cannot hand this record to a
            // second task while the first is still running.
            statusMap.put(storedId, STATE_UPLOADING);
            writeLock.unlock();
            submitRecord(record);
        }

        private void submitRecord(OrderTable record) {
            PayRequestTask requestTask = new PayRequestTask(record, TrackerRegistry.getTracker());
            AdConfig.getGameInitializer().executor.execute(requestTask);
        }

        /**
         * Takes the write lock because pollNextRecord changes the state of the entry it picks.
         */
        private void processNext() {
            writeLock.lock();
            OrderTable nextRecord = pollNextRecord();
            writeLock.unlock();
            if (nextRecord != null) submitRecord(nextRecord);
        }

        // Must be called while holding the write lock
        private OrderTable pollNextRecord() {
            // Picks the first entry, in the map's own order (SimpleArrayMap orders keys by hash,
            // not by insertion), that is not uploading. It loads that entry's row under the write
            // lock and marks it uploading, so each call yields at most one record.
            int size = statusMap.size();
            if (size <= 0) return null;
            String nextKey = null;
            for (int i = 0; i < size; ++i) {
                Integer state = statusMap.valueAt(i);
                if (state == null || state == STATE_UPLOADING) continue;
                nextKey = statusMap.keyAt(i);
                break;
            }
            if (nextKey == null) return null;

            OrderTable record = ConfigDatabase.getInstance().getOrder(nextKey);
            // With no row for that id, nothing is returned and the entry keeps its pending state.
            if (record == null) return null;
            statusMap.put(nextKey, STATE_UPLOADING);
            return record;
        }

        /**
         * LiveData calls this on the main thread. Null and -1 are skipped, and processNext runs on
         * the executor, so the lock and the database read stay off the main thread.
         */
        @Override
        public void onChanged(Integer newType) {
            if (newType == null || newType == -1) return;
            // Ignore the first notification that only repeats the state seen when observing started
            if (lastState != null && lastState.equals(newType)) {
                lastState = null;
                return;
            }

            AdConfig.getGameInitializer().executor.execute(new Runnable() {
                @Override
                public void run() {
                    processNext();
                }
            });
        }
    }

    private volatile static PendingOrderManager sManager;

    /**
     * Double-checked lazy creation. The volatile field makes a fully built manager visible to
     * threads that skip the lock, and the class lock ensures there is one manager and one
     * loadStoredOrders pass.
     */
    private static PendingOrderManager getManager() {
        if (sManager == null) {
            synchronized (PayRequestTask.class) {
                if (sManager == null) {
                    sManager = new PendingOrderManager();
                }
            }
        }
        return sManager;
    }

    /**
     * A task holding only an order enqueues it and returns; a task holding a stored record uploads
     * it. The request fields come from the stored row, and retryCount is sent only when it is
     * above zero.
     */
    @Override
    public void run() {
        final PendingOrderManager manager = getManager();
        if (pendingRecord == null) {
            if (pendingOrder != null) manager.enqueueOrder(pendingOrder);
            return;
        }

        GcmEncryptResult encryptResult = RequestSigner.newEncryptResult();
        if (encryptResult == null) return;
        encryptResult.requestFormat.decrypt = new DecryptInfo(pendingRecord.key, pendingRecord.iv);
        encryptResult.requestFormat.params = pendingRecord.encryptInfo;
        if (pendingRecord.retryCount > 0) encryptResult.requestFormat.retryCount = pendingRecord.retryCount;

        if (trackReporter != null) trackReporter.onOrderUploadStart();
        ServiceFactory.create3(OrderUploadApi.class)
                .uploadOrder(encryptResult.requestFormat)
                .enqueue(new ApiCallback<String>(encryptResult.clearKey, encryptResult.clearIv) {
                    private boolean succeeded;

                    @Override
                    public void handleResult(boolean result, int code, @Nullable String body) {
                        // succeeded stays false unless handleResult runs with result true.
                        succeeded = result;
                    }

                    @Override
                    public void onFinished(int state, boolean result) {
                        // Only STATE_FAILURE keeps the record in the map as pending, to be retried on
                        // the next network change. Any other code removes it from the map.
                        manager.onOrderFinished(state != STATE_FAILURE, succeeded, pendingRecord);
                        if (trackReporter != null) trackReporter.onOrderUploadResult(succeeded);
                    }
                });
    }
}
