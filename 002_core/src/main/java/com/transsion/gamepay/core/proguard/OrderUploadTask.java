/*
 * Uploads pay orders in the background and keeps one process-wide queue that retries uploads which
 * fail. A task built from an OrderRequest hands it to the queue. The queue encrypts it, stores it
 * in the order table under the MD5 of the encrypted params, marks it processing and schedules a
 * second task built from the stored row. That task sends the stored ciphertext, key and iv through
 * OrderApi, and OrderUploadCallback reports back to finishOrder. finishOrder either drops the
 * order and starts the next pending one, or marks it pending again and watches network changes so
 * onChanged can resume it. The orderStates map is shared across threads and changed only under
 * writeLock.
 */
package com.transsion.gamepay.core.proguard;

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
import com.transsion.gamepay.core.jsonbean.OrderRequest;

import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 订单上传任务
 * 1.新订单：交给 OrderQueue 加密、入库并上传
 * 2.已入库订单：直接发起上传请求，结果由 OrderUploadCallback 交回 OrderQueue 处理
 */

public class OrderUploadTask implements Runnable {
    /**
     * Set only by the OrderRequest constructor; run() reads it only while orderTable is null.
     */
    public final OrderRequest bean;
    /**
     * Null for a new order. Set for a row already stored, whose encrypted params, key, iv and
     * retry count are resent as they are.
     */
    public OrderTable orderTable;
    public final PayStatusCallback callback;

    /**
     * Volatile so the double-checked locking in getQueue never hands another thread a queue that
     * is only half constructed.
     */
    public static volatile OrderQueue instance;//共享的订单队列

    public OrderUploadTask(OrderTable orderTable, PayStatusCallback callback) {
        this.bean = null;
        this.orderTable = orderTable;
        this.callback = callback;
    }

    public OrderUploadTask(OrderRequest bean, PayStatusCallback callback) {
        this.bean = bean;
        this.callback = callback;
    }

    /**
     * Building the queue marks every stored order id pending and starts one of them, so calling
     * this early resumes orders already in the order table.
     */
    public static void ensureQueue() {
        getQueue();
    }

    @Override
    public void run() {
        final OrderQueue queue = getQueue();
        // New order: the queue encrypts and stores it, then schedules a stored-row task, so
        // nothing is sent from this task.
        if (orderTable == null) {
            if (bean != null) {
                queue.submitOrder(bean);
            }
            return;
        }
        // gce supplies a fresh request format plus the clear key and iv that OrderUploadCallback
        // is built with for the response.
        GcmEncryptResult gce = DataParse.generatorResponseSecureKey();
        if (gce == null) {
            return;
        }
        // The stored key, iv and ciphertext replace the fresh ones, so every retry resends the
        // exact payload first stored.
        gce.requestFormat.decrypt = new Key(orderTable.key, orderTable.iv);
        gce.requestFormat.params = orderTable.encryptInfo;
        // A retry count is set only after a failed attempt; at zero the request format keeps its
        // own value.
        if (orderTable.retryCount > 0) {
            gce.requestFormat.retryCount = orderTable.retryCount;
        }
        if (callback != null) {
            callback.onUploadStart();
        }

        OrderApi orderApi = RetrofitHelper.create(OrderApi.class);
        orderApi.uploadOrder(gce.requestFormat).enqueue(new OrderUploadCallback(this, gce.clearKey, gce.clearIv));
    }

    /**
     * The constructor runs loadOrderIds and resumePending inside the synchronized block, so the
     * first caller also starts the first pending upload.
     */
    public static OrderQueue getQueue() {
        if (instance == null) {
            synchronized (OrderUploadTask.class) {
                if (instance == null) {
                    instance = new OrderQueue();
                }
            }
        }
        return instance;
    }

    // 支付单上传队列，上传失败的订单在网络变化时重试
    public static class OrderQueue implements Observer<Integer> {
        public static final boolean DEBUG = false;
        public static final String TAG = OrderQueue.class.getSimpleName();
        public static final int STATUS_PROCESSING = 1;//在队列中，正在执行
        public static final int STATUS_PENDING = 2;//等待上传

        public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
        public final ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();
        public final ReentrantReadWriteLock.ReadLock readLock = lock.readLock();

        /**
         * Maps order id to STATUS_PROCESSING or STATUS_PENDING. SimpleArrayMap keeps keys in
         * hash-code order, so the "first" pending order found by pickPendingOrder follows hash
         * order, not arrival order.
         */
        public final SimpleArrayMap<String, Integer> orderStates = new SimpleArrayMap<>(4);
        /**
         * Network state captured just before observing starts. onChanged uses it once to skip the
         * value LiveData replays, then clears it.
         */
        public Integer netState;
        /**
         * Changed only inside runnables posted to the main handler. The early checks on other
         * threads are a shortcut, and the posted code checks again.
         */
        public boolean startObserveNetState;

        public OrderQueue() {
            loadOrderIds();//初始化，去数据库，拿到所有订单号
            resumePending();//一开始就开始处理这个队列
        }

        /**
         * Each stored id enters as pending and existing entries keep their state. A null or empty
         * list returns without taking the lock.
         */
        private void loadOrderIds() {
            final List<String> orderIds = DbHelper.orderDao().getOrderIds();
            if (orderIds == null || orderIds.isEmpty()) {
                return;
            }
            writeLock.lock();
            for (String orderId : orderIds) {
                if (!orderStates.containsKey(orderId)) {
                    orderStates.put(orderId, STATUS_PENDING);
                }
            }
            writeLock.unlock();
        }

        // 将自己订阅网络变化
        private void registerNetObserver() {
            if (startObserveNetState) {
                return;
            }
            // Snapshot taken before observeForever so the replayed current value can be recognised
            // in onChanged.
            netState = NetStateSync.getNetState();
            ExecutorHolder.getInstance().mainHandler.post(new Runnable() {//将事情转移到主线程
                @Override
                public void run() {
                    if (startObserveNetState) {
                        return;
                    }
                    startObserveNetState = true;
                    // observeForever has no lifecycle owner, so only unregisterNetObserver ends
                    // the subscription.
                    NetStateSync.getNetStateLiveData().observeForever(OrderQueue.this);
                }
            });
        }

        // 取消订阅网络变化
        private void unregisterNetObserver() {
            if (!startObserveNetState) {
                return;
            }
            ExecutorHolder.getInstance().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // An order put back to pending after this was posted still needs the watch.
                    writeLock.lock();
                    // Re-checked on the main thread under the lock; between posting and running,
                    // finishOrder may have put an order back.
                    boolean idle = orderStates.size() == 0;
                    writeLock.unlock();
                    if (!startObserveNetState || !idle) {
                        return;
                    }
                    startObserveNetState = false;
                    NetStateSync.getNetStateLiveData().removeObserver(OrderQueue.this);
                }
            });
        }

        /**
         * @param isContinue 参数１：是否移出队列并执行下一个任务
         * @param isSucceeded 参数２：是否清除数据库记录
         * @param orderTable 参数３：当前订单记录
         */
        private void finishOrder(boolean isContinue, boolean isSucceeded, OrderTable orderTable) {
            // Example: state 3 gives isContinue false, so the id becomes pending, retryCount goes
            // up by 1 and the network watch starts. Success gives true/true, so the id is removed,
            // the row is deleted and the next pending order starts. Continue without success
            // removes the id but keeps the row with a higher retry count. It comes back only when
            // loadOrderIds runs, at queue construction.
            OrderTable nextOrder = null;//下一个
            boolean shouldRegister = false;//是否注册
            boolean shouldUnregister = false;//是否取消注册
            writeLock.lock();//其他类会调用，为了队列安全，加锁
            if (isContinue) {
                orderStates.remove(orderTable.id);//本次任务移出队列
                if (orderStates.size() == 0) {
                    shouldUnregister = true;//队列为空，取消网络订阅
                }
                // pickPendingOrder needs the write lock, which is held here; it also marks the
                // pick processing before the lock drops.
                nextOrder = pickPendingOrder(); //获得队列中的下一个任务
            } else {
                orderStates.put(orderTable.id, STATUS_PENDING);//标记为待上传，等待网络变化后重试
                shouldRegister = true;
            }
            // Database writes and scheduling run after unlocking, so other threads can reach the
            // map meanwhile.
            writeLock.unlock();
            if(isSucceeded) {
                DbHelper.orderDao().deleteById(orderTable.id);//清除数据库记录
            } else {
                DbHelper.orderDao().updateRetryCount(orderTable.id, orderTable.retryCount + 1);//更新重试次数
            }
            if (nextOrder != null) {//执行下一个任务
                uploadOrder(nextOrder);
            }
            if (shouldRegister) {//注册
                registerNetObserver();
            }
            if (shouldUnregister) {//取消注册
                unregisterNetObserver();
            }
        }

        //新订单：加密、入库并上传
        private void submitOrder(OrderRequest order) {
            GcmEncryptResult gce = DataParse.requestFormat(order, false);
            if (gce == null || gce.requestFormat == null || gce.requestFormat.params == null) {
                return;
            }
            // The MD5 of the encrypted params is the order id both in the table and in
            // orderStates.
            final String md5 = MD5Utils.md5(gce.requestFormat.params);
            OrderTable orderTable = new OrderTable(md5);
            orderTable.encryptInfo = gce.requestFormat.params;
            orderTable.key = gce.requestFormat.decrypt.key;
            orderTable.iv = gce.requestFormat.decrypt.iv;

            // The row exists before the upload starts, so finishOrder can delete it or raise its
            // retry count.
            DbHelper.orderDao().insertOrder(orderTable);

            writeLock.lock();
            // Marked processing so pickPendingOrder will not start this order a second time.
            orderStates.put(md5, STATUS_PROCESSING);//保存到内存，添加进队列
            writeLock.unlock();
            uploadOrder(orderTable);
        }

        // 提交上传任务到线程池
        private void uploadOrder(OrderTable orderTable) {
            // Stored-row uploads report to the tracker's PayStatusCallback, not to the caller's
            // callback.
            OrderUploadTask task = new OrderUploadTask(orderTable, TrackerHelper.getTracker(PayStatusCallback.class));
            ExecutorHolder.getInstance().executor.execute(task);
        }

        /**
         * 查找队列中第一条非processing状态的订单，在数据库中有记录则将其状态设置为processing并返回，否则返回null。
         * 调用方需持有写锁。
         */
        private OrderTable pickPendingOrder() {
            // Example: {a: PROCESSING, b: PENDING} picks b, loads its row and marks it processing.
            // If b has no row, null is returned and b stays pending.
            int size = orderStates.size();//本次队列记录的订单号
            if (size <= 0) {
                return null;
            }
            String pendingOrderId = null;
            for (int i = 0; i < size; i++) {
                Integer status = orderStates.valueAt(i);
                if (status != null && status != STATUS_PROCESSING) {
                    pendingOrderId = orderStates.keyAt(i);//队列第一个STATUS_PENDING订单号
                    break;
                }
            }
            if (pendingOrderId == null) {
                return null;
            }
            OrderTable orderTable = DbHelper.orderDao().getOrderById(pendingOrderId);//数据库查询该订单号记录
            if (orderTable == null) {
                return null;
            }
            orderStates.put(pendingOrderId, STATUS_PROCESSING);//存入内存
            return orderTable;
        }

        /**
         * 网络状态变化时，尝试上传待处理的订单
         * @param netState 状态
         */
        @Override
        public void onChanged(Integer netState) {
            // A value of -1 is skipped like null, so it neither resumes uploads nor clears the
            // snapshot.
            if (netState == null || netState == -1) {
                // ignore null and unknown values
                return;
            }
            // Only the first value equal to the snapshot is skipped. Example: snapshot 1, replay 1
            // is ignored and cleared; then 2 resumes, and a later 1 resumes too.
            if (this.netState != null && this.netState.equals(netState)) {
                // 忽略订阅时 LiveData 重放的、与订阅前相同的状态
                this.netState = null;
                return;
            }
            // LiveData delivers on the main thread, and resumePending reads the database, so it
            // moves to the executor.
            ExecutorHolder.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    resumePending();
                }
            });
        }

        // 取出一条待上传订单并上传
        private void resumePending() {
            // Picking and marking processing under one lock stops two callers from taking the same
            // order.
            writeLock.lock();//check and execute need is atomic
            OrderTable orderTable = pickPendingOrder();
            writeLock.unlock();
            if (orderTable != null) {
                uploadOrder(orderTable);
            }
        }

        /**
         * Static entry point used by OrderUploadCallback.end to reach the private finishOrder.
         */
        public static void finishOrderFrom(OrderQueue queue, boolean isContinue, boolean isSucceeded, OrderTable orderTable) {
            queue.finishOrder(isContinue, isSucceeded, orderTable);
        }
    }

    /**
     * Accessors that let OrderUploadCallback read a task's row and callback.
     */
    public static OrderTable getOrderTable(OrderUploadTask task) {
        return task.orderTable;
    }

    public static OrderQueue getSharedQueue() {
        return getQueue();
    }

    public static PayStatusCallback getCallback(OrderUploadTask task) {
        return task.callback;
    }
}
