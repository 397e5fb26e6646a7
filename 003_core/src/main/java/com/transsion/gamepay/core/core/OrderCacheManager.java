/*
 * Keeps pending payment orders in an encrypted database table and mirrors them in memory so
 * lookups need not query the database. Each record's pay params, order and optional extra are
 * encrypted with an AES key. That key is stored as JSON in the secure shared preferences under the
 * record's spKey, and getOrCreateKey creates it once. On first use the singleton loads every row,
 * drops rows that fail to decrypt or lack an ariesOrderId, and pushes the good ones to
 * PayOrderCache. Every change touches both the database and the three sparse arrays, and the
 * arrays are only changed under the write lock.
 */
package com.transsion.gamepay.core.core;

import android.annotation.SuppressLint;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.collection.LongSparseArray;

import com.google.gson.Gson;
import com.transsion.game.datastore.DbHelper;
import com.transsion.game.datastore.dao.OrderCacheDao;
import com.transsion.game.datastore.sp.EncryptedSpUtil;
import com.transsion.game.datastore.table.OrderCacheTable;
import com.transsion.gamecore.track.TrackerHelper;
import com.transsion.gamecore.util.DataParse;
import com.transsion.gamecore.util.GameSDKUtils;
import com.transsion.gamepay.core.PayParams;
import com.transsion.gamepay.core.PayRuntime;
import com.transsion.gamepay.core.bean.EncryptedKey;
import com.transsion.gamepay.core.bean.OrderCacheTableExtra;
import com.transsion.gamepay.core.jsonbean.OrderCache;
import com.transsion.gamepay.core.jsonbean.OrderRecord;
import com.transsion.gamepay.core.proguard.PayCallbackConfig;
import com.transsion.gamepay.core.proguard.PayOrderCache;
import com.transsion.gamepay.core.proguard.PaymentReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 目前没有做缓存过期处理
 */
public class OrderCacheManager {
    private static final boolean DEBUG = false;
    private static final String TAG = "OrderCacheManager";
    /**
     * Serialises key creation in getOrCreateKey so that only one generated key is ever written to
     * the preferences from this process.
     */
    private static final Object LOCK = new Object();

    /**
     * Used both as the preference name of the key JSON and as the spKey written into every new
     * row, so parseCacheRecord finds the key by reading the row's spKey.
     */
    private static final String KEY_DB_ENCRYPTED = "key_of_db_encrypted";

    /**
     * Holder idiom: the instance, and so the first database load, is created only on the first
     * getInstance call, and JVM class initialisation makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final OrderCacheManager INSTANCE = new OrderCacheManager();
    }

    public static OrderCacheManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Guards cacheById, secondaryTypeCache and supplementDbIds; database, preference and
     * PayOrderCache calls are mostly made outside it.
     */
    private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    private final ReentrantReadWriteLock.WriteLock writeLock = rwLock.writeLock();
    private final ReentrantReadWriteLock.ReadLock readLock = rwLock.readLock();

    /**
     * Ensures loadFromDb is scheduled at most once, even if scheduleLoad were called again.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * database id to database record
     */
    private final LongSparseArray<OrderCacheTable> cacheById = new LongSparseArray<>();
    /**
     * database id to database record
     */
    private final LongSparseArray<OrderCacheTable> secondaryTypeCache = new LongSparseArray<>();

    /**
     * database id to supplement order database id
     */
    private final LongSparseArray<Long> supplementDbIds = new LongSparseArray<>();

    private OrderCacheManager() {
        // When built on the main thread the load runs on the executor, so the constructor can
        // return before the arrays are filled.
        scheduleLoad();
    }

    private void scheduleLoad() {
        if (!initialized.compareAndSet(false, true)) {
            return;
        }
        // Database reads are kept off the main thread; on any other thread the load runs
        // synchronously.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            PayRuntime.getInitializer().executor.execute(new Runnable() {
                @Override
                public void run() {
                    loadFromDb();
                }
            });
        } else {
            loadFromDb();
        }
    }

    /**
     * Builds an unsaved row (id not set) with every part encrypted under the shared key. For
     * example, a null supplementId leaves encryptedExtra null, so decryptRecord later yields a
     * null extra.
     */
    @NonNull
    public static OrderCacheTable toTable(OrderRecord orderRecord, PayParams payParams, Long supplementId) {
        EncryptedKey key = getOrCreateKey();
        final String encryptedPayParams = encryptObject(key, payParams);
        final String encryptedOrder = encryptObject(key, orderRecord);
        String encryptedExtra = null;
        if (supplementId != null) {
            OrderCacheTableExtra extra = new OrderCacheTableExtra(supplementId);
            encryptedExtra = encryptObject(key, extra);
        }
        // The key's preference name, not the key itself, is stored in the row.
        OrderCacheTable table = new OrderCacheTable(encryptedPayParams, encryptedOrder, KEY_DB_ENCRYPTED);
        table.encryptedExtra = encryptedExtra;
        return table;
    }

    private static String encryptObject(@NonNull EncryptedKey key, @NonNull Object object) {
        return DataParse.requestFormat(object, key.key, key.iv);
    }

    /**
     * Returns the stored key, or generates, persists and returns a new one.
     */
    @SuppressLint("ApplySharedPref")
    @NonNull
    private static EncryptedKey getOrCreateKey() {
        EncryptedKey encryptedKey = readEncryptedKey(KEY_DB_ENCRYPTED);
        if (encryptedKey != null) {
            return encryptedKey;
        }
        // The key is generated before taking the lock to keep the lock short; if another thread
        // stored a key first, the recheck below discards this one.
        Pair<String, String> aesKeyIv = DataParse.generateGcmSecretKeyAndBase64Encode();
        synchronized (LOCK) {
            encryptedKey = readEncryptedKey(KEY_DB_ENCRYPTED);
            if (encryptedKey == null) {
                encryptedKey = new EncryptedKey(aesKeyIv.first, aesKeyIv.second);
                // commit is synchronous, so the key is on disk before any row encrypted with it
                // can be inserted.
                EncryptedSpUtil.getSecuritySp().edit()
                        .putString(KEY_DB_ENCRYPTED, new Gson().toJson(encryptedKey))
                        .commit();
            }
        }
        return encryptedKey;
    }

    /**
     * 插入一个订单缓存记录并返回该记录的数据库id
     * param {@link OrderCacheTable#encryptedPayParams}
     * param {@link OrderCacheTable#encryptedInfo}
     * param {@link OrderCacheTable#spKey}
     *
     * @return 插入的记录的数据库id，小于0代表未插入
     */
    public long saveOrder(PayParams payParams, OrderRecord orderRecord, Long supplementId) {
        OrderCacheTable table = toTable(orderRecord, payParams, supplementId);
        long rowId = DbHelper.orderCacheDao().insertRecord(table);
        GameSDKUtils.LOG.i("save the order cache, db id = " + rowId + " supplementDbId = " + supplementId);
        // A negative row id leaves memory untouched, so the cache never holds a row the database
        // lacks.
        if (rowId >= 0) {
            // Setting the id makes the cached table report its database id, which getPendingOrder
            // returns as dbId.
            table.id = rowId;
            writeLock.lock();
            cacheRecord(rowId, table, orderRecord, supplementId);
            writeLock.unlock();
        }
        return rowId;
    }

    public void updateOrder(long id, OrderRecord orderRecord) {
        // Only the order part is re-encrypted; params and extra keep their stored ciphertext.
        String encrypted = encryptObject(getOrCreateKey(), orderRecord);
        int updateLine = DbHelper.orderCacheDao().update(id, encrypted);
        GameSDKUtils.LOG.i("update order cache, db id = " + id);
        // Memory is changed only if the database row existed, and only if that id is already
        // cached.
        if (updateLine > 0) {
            writeLock.lock();
            OrderCacheTable cacheTable = cacheById.get(id);
            if (cacheTable != null) {
                OrderCacheTable newTable = new OrderCacheTable(cacheTable.encryptedPayParams, encrypted, cacheTable.spKey);
                newTable.id = cacheTable.id;
                newTable.encryptedExtra = cacheTable.encryptedExtra;
                // A null supplementId leaves any existing supplement mapping in place, because
                // cacheRecord only puts non-null ids.
                cacheRecord(id, newTable, orderRecord, null);
            }
            writeLock.unlock();
        }
    }

    public void removeWithSupplement(long id) {
        removeOrder(id, true);
    }

    public void removeWithoutSupplement(long id) {
        removeOrder(id, false);
    }

    /**
     * LongSparseArray keeps keys sorted, so valueAt(0) is the lowest database id among paymentType
     * 2 orders. Returns null when there are none or that one fails to decrypt.
     */
    public OrderCache getPendingOrder() {
        readLock.lock();
        OrderCache result = null;
        if (secondaryTypeCache.size() > 0) {
            OrderCacheTable table = secondaryTypeCache.valueAt(0);
            ParsedDbData recordLocked = parseCacheRecord(table);
            if (recordLocked != null) {
                result = new OrderCache();
                result.orderRecord = recordLocked.orderRecord;
                result.payParams = recordLocked.payParams;
                result.dbId = table.id;
            }
        }
        readLock.unlock();
        return result;
    }

    /**
     * Memory is cleared under the write lock first; the database and PayOrderCache removals follow
     * outside it.
     */
    private void removeOrder(long id, boolean autoRemoveSupplementOrder) {
        writeLock.lock();
        cacheById.remove(id);
        secondaryTypeCache.remove(id);
        Long supplementId = null;
        if (autoRemoveSupplementOrder) {
            int index = supplementDbIds.indexOfKey(id);
            if (index >= 0) {
                supplementId = supplementDbIds.valueAt(index);
                supplementDbIds.removeAt(index);
            }
        }
        writeLock.unlock();
        DbHelper.orderCacheDao().remove(id);
        PayOrderCache.getInstance().removeEntry(id);
        GameSDKUtils.LOG.i("remove cached order, db id = " + id + " supplementDbId = " + supplementId);
        // Follows the supplement chain, for example 5→8→12 removes all three. Each mapping is
        // removed before recursing, so the chain always ends.
        if (supplementId != null) removeOrder(supplementId, true);
    }

    /**
     * Linear scan that decrypts every cached record until the first orderId match; null or empty
     * ids do nothing.
     */
    public void removeByOrderId(String orderId) {
        if (orderId == null || orderId.length() == 0) return;
        Long targetId = null;
        readLock.lock();
        final int size = cacheById.size();
        for (int index = 0; index < size; index++) {
            OrderCacheTable recordLocked = cacheById.valueAt(index);
            ParsedDbData record = parseCacheRecord(recordLocked);
            if (record != null && orderId.equals(record.orderRecord.orderId)) {
                targetId = cacheById.keyAt(index);
                break;
            }
        }

        // The read lock must be released first: removeWithSupplement takes the write lock, and a
        // ReentrantReadWriteLock cannot upgrade a held read lock.
        readLock.unlock();
        if (targetId != null) {
            removeWithSupplement(targetId);
        }
    }

    /**
     * Fills the arrays from every stored row while holding the write lock, which parseAndCache
     * requires.
     */
    private void loadFromDb() {
        writeLock.lock();
        LongSparseArray<ParsedDbData> parsedDbDataList = null;
        List<OrderCacheTable> rawDataList = DbHelper.orderCacheDao().getAll();
        int rawDataSize = rawDataList == null ? 0 : rawDataList.size();
        if (rawDataSize > 0) {
            List<Long> badRecords = null;
            for (OrderCacheTable cacheTable : rawDataList) {
                ParsedDbData parsedDbData = parseAndCache(cacheTable);
                // A row that decrypts but has an empty ariesOrderId is also treated as bad.
                if (parsedDbData == null || TextUtils.isEmpty(parsedDbData.orderRecord.ariesOrderId)) {
                    // parseAndCache has cached a record that decrypts; a bad one leaves memory too.
                    cacheById.remove(cacheTable.id);
                    secondaryTypeCache.remove(cacheTable.id);
                    supplementDbIds.remove(cacheTable.id);
                    if (badRecords == null) {
                        badRecords = new ArrayList<>(1);
                    }
                    badRecords.add(cacheTable.id);
                    continue;
                }
                if (parsedDbDataList == null) {
                    parsedDbDataList = new LongSparseArray<>(rawDataSize);
                }
                parsedDbDataList.put(cacheTable.id, parsedDbData);
            }

            // Bad rows are deleted after the loop rather than during iteration over the fetched
            // list.
            if (badRecords != null) {
                OrderCacheDao dao = DbHelper.orderCacheDao();
                for (Long badRecord : badRecords)
                    dao.remove(badRecord);
            }
        }
        // The lock is released before reporting, so PayOrderCache and tracker calls never run
        // while holding it.
        writeLock.unlock();
        if (parsedDbDataList != null) {
            PaymentReporter tracker = TrackerHelper.getTracker(PaymentReporter.class);
            final int length = parsedDbDataList.size();
            for (int index = 0; index < length; index++) {
                final long id = parsedDbDataList.keyAt(index);
                ParsedDbData dbData = parsedDbDataList.valueAt(index);
                PayOrderCache.getInstance().updateEntry(id, dbData.payParams, dbData.orderRecord, buildReport(id, tracker));
            }
        }
    }

    private PayCallbackConfig.Builder buildReport(long id, PaymentReporter tracker) {
        return new PayCallbackConfig.Builder(id).setReporter(tracker);
    }

    /**
     * Returns null for a null table, a missing or malformed key, or a failed decryption; callers
     * treat all of these as unreadable.
     */
    private ParsedDbData parseCacheRecord(OrderCacheTable cacheTable) {
        if (cacheTable == null) return null;
        EncryptedKey key = readEncryptedKey(cacheTable.spKey);
        if (key == null) return null;
        return decryptRecord(cacheTable, key);
    }

    /**
     * 解析记录并放入内存缓存，调用方需持有写锁
     */
    private ParsedDbData parseAndCache(OrderCacheTable cacheTable) {
        ParsedDbData dbData = parseCacheRecord(cacheTable);
        if (dbData != null) {
            cacheRecord(cacheTable.id, cacheTable, dbData.orderRecord, dbData.extra == null ? null : dbData.extra.supplementDbId);
        }
        return dbData;
    }

    /**
     * The order and pay params are both required. The extra is parsed only when stored non-empty,
     * so a row with no extra gives a null extra.
     */
    private ParsedDbData decryptRecord(OrderCacheTable cacheTable, EncryptedKey key) {
        OrderRecord orderRecord = DataParse.responseParse(OrderRecord.class, cacheTable.encryptedInfo, key.key, key.iv);
        PayParams payParams = DataParse.responseParse(PayParams.class, cacheTable.encryptedPayParams, key.key, key.iv);
        if (orderRecord == null || payParams == null) return null;
        OrderCacheTableExtra extra = null;
        if (!TextUtils.isEmpty(cacheTable.encryptedExtra)) {
            extra = DataParse.responseParse(OrderCacheTableExtra.class, cacheTable.encryptedExtra, key.key, key.iv);
        }
        return new ParsedDbData(orderRecord, payParams, extra);
    }

    /**
     * True when the record has no extra or rightsIssued is false. False for an unknown id or a row
     * that does not decrypt.
     */
    public boolean needsRights(long id) {
        readLock.lock();
        OrderCacheTable table = cacheById.get(id);
        readLock.unlock();
        if (table == null) return false;
        ParsedDbData dbData = parseCacheRecord(table);
        if (dbData == null) return false;
        return dbData.extra == null || !dbData.extra.rightsIssued;
    }

    public void issueRights(long id) {
        markRightsIssued(id, true);
    }

    /**
     * With isOpt true, a read-locked check skips the write lock when rights were already issued.
     * The false branch repeats the check under the write lock before writing.
     */
    private void markRightsIssued(long id, boolean isOpt) {
        if (isOpt) {
            readLock.lock();
            OrderCacheTable table = cacheById.get(id);
            readLock.unlock();
            if (table == null) return;
            ParsedDbData recordLocked = parseCacheRecord(table);
            if (recordLocked == null) return;
            if (recordLocked.extra == null || !recordLocked.extra.rightsIssued) {
                markRightsIssued(id, false);
            }
        } else {
            writeLock.lock();
            String encription = null;
            OrderCacheTable table = cacheById.get(id);
            if (table != null) {
                ParsedDbData data = parseCacheRecord(table);
                if (data == null) {
                    writeLock.unlock();
                    return;
                }
                if (data.extra == null || !data.extra.rightsIssued) {
                    // A missing extra is created with a null supplement id, so only the rights
                    // flag is added.
                    OrderCacheTableExtra extra = data.extra == null ? new OrderCacheTableExtra(null) : data.extra;
                    extra.rightsIssued = true;
                    encription = encryptObject(getOrCreateKey(), extra);
                    // Changes the cached table object in place; the put stores the same object
                    // again.
                    table.encryptedExtra = encription;
                    cacheById.put(id, table);
                }
            }
            writeLock.unlock();
            // The database is updated after unlocking, and only when a new extra was encrypted.
            if (encription != null) {
                DbHelper.orderCacheDao().updateEncryptedExtra(id, encription);
            }
        }
    }

    /**
     * Caller must hold the write lock. The method only adds entries: paymentType 2 orders also go
     * to secondaryTypeCache, and a non-null supplementId is recorded.
     */
    private void cacheRecord(long id, OrderCacheTable table, OrderRecord orderRecord, Long supplementId) {
        cacheById.put(id, table);
        // paymentType 为 2 的订单单独缓存
        if (orderRecord.paymentType != null && orderRecord.paymentType == 2) {
            secondaryTypeCache.put(id, table);
        }
        if (supplementId != null) {
            supplementDbIds.put(id, supplementId);
        }
    }

    /**
     * Copies cacheById under the read lock, then decrypts and reports each record on the copy so
     * writers are not blocked. Records that fail to decrypt are skipped.
     */
    public void reportAll() {
        readLock.lock();
        final LongSparseArray<OrderCacheTable> clone = cacheById.clone();
        readLock.unlock();

        final int size = clone.size();
        if (size <= 0) return;
        PaymentReporter tracker = TrackerHelper.getTracker(PaymentReporter.class);
        for (int index = 0; index < size; index++) {
            OrderCacheTable cacheTable = clone.valueAt(index);
            ParsedDbData dbData = parseCacheRecord(cacheTable);
            if (dbData != null) {
                PayOrderCache.getInstance().updateEntry(cacheTable.id, dbData.payParams, dbData.orderRecord, buildReport(cacheTable.id, tracker));
            }
        }
    }

    /**
     * Holds one row's decrypted parts; extra may be null.
     */
    private static class ParsedDbData {
        @NonNull
        private final OrderRecord orderRecord;
        @NonNull
        private final PayParams payParams;
        private final OrderCacheTableExtra extra;

        public ParsedDbData(@NonNull OrderRecord orderRecord, @NonNull PayParams payParams, OrderCacheTableExtra extra) {
            this.orderRecord = orderRecord;
            this.payParams = payParams;
            this.extra = extra;
        }

        @NonNull
        @Override
        public String toString() {
            return "ParsedDbData{" +
                    "orderRecord=" + orderRecord +
                    ", payParams=" + payParams +
                    ", extra=" + extra +
                    '}';
        }
    }

    /**
     * Empty input or JSON that Gson cannot parse yields null instead of an exception.
     */
    private static EncryptedKey parseEncryptedKey(String key) {
        if (TextUtils.isEmpty(key)) return null;
        try {
            return new Gson().fromJson(key, EncryptedKey.class);
        } catch (Exception e) {
            //ignore
        }
        return null;
    }

    /**
     * Missing preference entries pass null on, which parseEncryptedKey turns into null.
     */
    private static EncryptedKey readEncryptedKey(String spKey) {
        return parseEncryptedKey(EncryptedSpUtil.getSecuritySp().getString(spKey, null));
    }

}
