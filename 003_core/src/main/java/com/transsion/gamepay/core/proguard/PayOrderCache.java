/*
 * Keeps one OrderVerifier per order id in a single process-wide cache and sends each callback
 * config built for that order to it. An entry is created on its first update and dropped by
 * removeEntry; a read-write lock guards the map.
 */
package com.transsion.gamepay.core.proguard;

import androidx.annotation.NonNull;
import androidx.collection.LongSparseArray;

import com.transsion.gamepay.core.PayParams;
import com.transsion.gamepay.core.jsonbean.OrderRecord;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class PayOrderCache {

    private static volatile PayOrderCache instance;
    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static PayOrderCache getInstance() {
        if (instance == null){
            synchronized (PayOrderCache.class){
                if (instance == null){
                    instance = new PayOrderCache();
                }
            }
        }
        return instance;
    }

    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
    private final ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();
    private final LongSparseArray<OrderVerifier> entries;

    private PayOrderCache() {
        entries = new LongSparseArray<>();
    }


    public void removeEntry(long id) {
        if (id < 0) {
            return;
        }
        writeLock.lock();
        entries.remove(id);
        writeLock.unlock();
    }

    /**
     * Reads under the read lock, then checks again under the write lock before creating, so
     * concurrent first updates for one id share one verifier. Later calls reuse it and ignore
     * their payParams and orderRecord; submit runs outside both locks, and negative ids are
     * ignored.
     */
    public void updateEntry(long id
            , @NonNull PayParams payParams
            , @NonNull OrderRecord orderRecord
            , @NonNull PayCallbackConfig.Builder builder) {
        if (id < 0) {
            return;
        }
        readLock.lock();
        OrderVerifier verifier = entries.get(id);
        readLock.unlock();
        if (verifier == null) {
            writeLock.lock();
            verifier = entries.get(id);
            if (verifier == null) {
                verifier = new OrderVerifier(id, payParams, orderRecord);
                entries.put(id, verifier);
            }
            writeLock.unlock();
        }
        verifier.submit(builder.build());
    }
}
