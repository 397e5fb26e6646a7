/*
 * Fans every tracker callback out to registered listeners, grouped by the callback interfaces they
 * implement. flagOf reduces each listener to one bit mask, and the listener is stored under that
 * mask in a SparseArray guarded by a read-write lock. Each callback asks collectListeners for
 * every list whose mask shares a bit with the callback's own flag. It gets back a copy built under
 * the read lock and calls the listeners outside the lock, in ascending mask order and then in
 * registration order. Listeners registered as a full Tracker sit under the all-bits mask and
 * receive every callback.
 */
package com.transsion.gamepay.core.track;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.transsion.gamepay.core.PayParams;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Tracker 分发 支持标志位分发
 */
final class TrackerDispatcher implements Tracker {

    private static final String TAG = "TrackerImpl";
    private static final boolean DEBUG = false;

    // Flags
    private static final int FLAG_GAME_CONFIG = 0x0001;
    /**
     * Each group flag is a distinct single bit, starting with FLAG_GAME_CONFIG at 0x0001. Masks
     * therefore combine with or and are tested with and.
     */
    private static final int FLAG_BASE_CONFIG = 0x0002;
    private static final int FLAG_ORDER = 0x0004;
    private static final int FLAG_ACCOUNT = 0x0008;
    private static final int FLAG_MCC = 0x0010;
    private static final int FLAG_PERMISSION = 0x0020;
    private static final int FLAG_INIT = 0x0040;
    private static final int FLAG_PAY_PROCESS = 0x0080;

    // Combine
    private static final int FLAG_CONFIG = FLAG_GAME_CONFIG | FLAG_BASE_CONFIG;
    /**
     * FLAG_CORE works out to 0x8F: config 0x03, order 0x04, account 0x08 and pay process 0x80.
     * Init, mcc and permission are not part of it.
     */
    private static final int FLAG_CORE = FLAG_CONFIG | FLAG_ORDER | FLAG_ACCOUNT | FLAG_PAY_PROCESS;
    /**
     * FLAG_ALL sets all eight group bits, giving 0xFF, so its list matches the mask of every
     * callback.
     */
    private static final int FLAG_ALL = FLAG_CORE |
            FLAG_MCC |
            FLAG_PERMISSION |
            FLAG_INIT;

    /**
     * Keys are the masks returned by flagOf, not single groups. Values are the listeners
     * registered under exactly that mask, in registration order, and a key is dropped once its
     * list becomes empty.
     */
    private final SparseArray<List<Object>> listenersByFlag = new SparseArray<>(4);
    /**
     * addListener and removeListener take the write lock, while collectListeners takes the read
     * lock so that several dispatches can run at once.
     */
    private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    private final ReentrantReadWriteLock.WriteLock writeLock = rwLock.writeLock();
    private final ReentrantReadWriteLock.ReadLock readLock = rwLock.readLock();

    /**
     * Picks the first matching interface in the order below, so a listener implementing several
     * interfaces gets only one mask. For example, an object that is both an InitTracker and an
     * OrderTracker is stored under FLAG_INIT and receives no order callbacks. Returns null for an
     * object implementing none of these interfaces, and addListener then ignores it.
     */
    private static Integer flagOf(@NonNull Object listener) {
        Integer flag = null;
        if (listener instanceof Tracker) {
            flag = FLAG_ALL;
        } else if (listener instanceof InitTracker) {
            flag = FLAG_INIT;
        } else if (listener instanceof PermissionTracker) {
            flag = FLAG_PERMISSION;
        } else if (listener instanceof MccTracker) {
            flag = FLAG_MCC;
        } else if (listener instanceof CoreTracker) {
            flag = FLAG_CORE;
        } else if (listener instanceof ConfigTracker) {
            flag = FLAG_CONFIG;
        } else if (listener instanceof AccountTracker) {
            flag = FLAG_ACCOUNT;
        } else if (listener instanceof OrderTracker) {
            flag = FLAG_ORDER;
        } else if (listener instanceof BaseConfigTracker) {
            flag = FLAG_BASE_CONFIG;
        } else if (listener instanceof GameConfigTracker) {
            flag = FLAG_GAME_CONFIG;
        } else if (listener instanceof PayProcessTracker) {
            flag = FLAG_PAY_PROCESS;
        }
        return flag;
    }

    /**
     * Gives a readable label for a mask and falls back to its decimal text. FLAG_CORE has no label
     * here and yields "143", and null gives null.
     */
    private static String flagName(Integer flag) {
        if (flag == null) {
            return null;
        }
        if (flag == FLAG_GAME_CONFIG) {
            return "TRACKER_GAME_CONFIG";
        } else if (flag == FLAG_ALL) {
            return "TRACKER_ALL";
        } else if (flag == FLAG_INIT) {
            return "TRACKER_INIT";
        } else if (flag == FLAG_PERMISSION) {
            return "TRACKER_PERMISSION";
        } else if (flag == FLAG_MCC) {
            return "TRACKER_MCC";
        } else if (flag == FLAG_CONFIG) {
            return "TRACKER_CONFIG";
        } else if (flag == FLAG_ACCOUNT) {
            return "TRACKER_ACCOUNT";
        } else if (flag == FLAG_ORDER) {
            return "TRACKER_ORDER";
        } else if (flag == FLAG_BASE_CONFIG) {
            return "TRACKER_BASE_CONFIG";
        } else if (flag == FLAG_PAY_PROCESS) {
            return "TRACKER_PAY_PROCESS";
        }
        return flag.toString();
    }

    /**
     * Returns a new list holding every listener whose mask shares a bit with flagMask, or null
     * when none match. For example, a query for FLAG_ORDER 0x04 matches the keys FLAG_ORDER,
     * FLAG_CORE 0x8F and FLAG_ALL 0xFF. Because the list is copied under the read lock, callers
     * can iterate it while another thread adds or removes listeners.
     */
    private List<Object> collectListeners(int flagMask) {
        List<Object> result = null;
        readLock.lock();
        int size = listenersByFlag.size();
        if (size > 0) {
            Integer flag;
            List<Object> listeners;
            int flagSize;
            for (int i = 0; i < size; i++) {
                flag = listenersByFlag.keyAt(i);
                // Any shared bit counts, so a combined mask is included for each group it
                // contains.
                if ((flag & flagMask) != 0) {
                    listeners = listenersByFlag.valueAt(i);
                    flagSize = listeners == null ? 0 : listeners.size();
                    if (flagSize > 0) {
                        if (result == null) {
                            result = new ArrayList<>(listeners);
                        } else {
                            result.addAll(listeners);
                        }
                    }
                }
            }
        }
        readLock.unlock();
        return result;
    }

    /**
     * Files the listener under its flagOf mask and creates the list on first use. There is no
     * duplicate check, so adding the same object twice makes it receive every event twice.
     */
    void addListener(@NonNull Object listener) {
        Integer flag = flagOf(listener);
        if (flag == null) {
            return;
        }
        writeLock.lock();
        List<Object> listeners = listenersByFlag.get(flag);
        if (listeners == null) {
            listeners = new ArrayList<>(1);
            listenersByFlag.put(flag, listeners);
        }
        listeners.add(listener);
        writeLock.unlock();
    }

    /**
     * Finds the list by recomputing the mask, so the object must still map to the same mask it was
     * added under. ArrayList.remove drops only the first equal entry, and an emptied list is
     * removed together with its key.
     */
    void removeListener(Object listener) {
        if (listener == null) {
            return;
        }
        Integer flag = flagOf(listener);
        if (flag == null) {
            return;
        }
        writeLock.lock();
        List<Object> listeners = listenersByFlag.get(flag);
        if (listeners == null) {
            // Unlocks before this early return, because this path never reaches the unlock at the
            // end of the method.
            writeLock.unlock();
            return;
        }
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            listenersByFlag.remove(flag);
        }
        writeLock.unlock();
    }

    @Override
    public void onCreateAccountStart() {
        // Account callbacks reach the lists under FLAG_ACCOUNT, FLAG_CORE and FLAG_ALL. The cast
        // depends on flagOf having given a mask with this bit only to listeners that take these
        // calls.
        List<Object> listeners = collectListeners(FLAG_ACCOUNT);
        // A null or empty copy means no listener is registered for this group, so the call ends
        // without work.
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        // Listeners run on the caller's thread; an exception from one propagates and skips the
        // listeners after it.
        for (Object value : listeners) {
            ((AccountTracker)value).onCreateAccountStart();
        }
    }

    @Override
    public void onCreateAccountSuccess() {
        List<Object> listeners = collectListeners(FLAG_ACCOUNT);
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (Object value : listeners) {
            ((AccountTracker)value).onCreateAccountSuccess();
        }
    }

    @Override
    public void onLoginStart() {
        List<Object> listeners = collectListeners(FLAG_ACCOUNT);
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (Object value : listeners) {
            ((AccountTracker)value).onLoginStart();
        }
    }

    @Override
    public void onLoginResult(boolean success) {
        List<Object> listeners = collectListeners(FLAG_ACCOUNT);
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (Object value : listeners) {
            ((AccountTracker)value).onLoginResult(success);
        }
    }

    @Override
    public void onLevelConfigStart() {
        // Level config callbacks use FLAG_BASE_CONFIG, which matches BaseConfigTracker,
        // ConfigTracker, CoreTracker and full Tracker listeners.
        List<Object> listeners = collectListeners(FLAG_BASE_CONFIG);
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (Object value : listeners) {
            ((BaseConfigTracker)value).onLevelConfigStart();
        }
    }

    @Override
    public void onLevelConfigResult(boolean success) {
        List<Object> listeners = collectListeners(FLAG_BASE_CONFIG);
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (Object value : listeners) {
            ((BaseConfigTracker)value).onLevelConfigResult(success);
        }
    }

    @Override
    public void onLevelRead(String levelId, String showNode) {
        List<Object> listeners = collectListeners(FLAG_BASE_CONFIG);
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (Object value : listeners) {
            ((BaseConfigTracker)value).onLevelRead(levelId, showNode);
        }
    }

    @Override
    public void onLevelResult(String levelId, String showNode, boolean success) {
        List<Object> listeners = collectListeners(FLAG_BASE_CONFIG);
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (Object value : listeners) {
            ((BaseConfigTracker)value).onLevelResult(levelId, showNode, success);
        }
    }

    @Override
    public void onGameConfigStart() {
        // Game config callbacks use FLAG_GAME_CONFIG, which matches GameConfigTracker,
        // ConfigTracker, CoreTracker and full Tracker listeners.
        List<Object> listeners = collectListeners(FLAG_GAME_CONFIG);
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (Object value : listeners) {
            ((GameConfigTracker)value).onGameConfigStart();
        }
    }

    @Override
    public void onGameConfigResult(boolean success) {
        List<Object> listeners = collectListeners(FLAG_GAME_CONFIG);
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (Object value : listeners) {
            ((GameConfigTracker)value).onGameConfigResult(success);
        }
    }

    @Override
    public void onGameRead(String configKey) {
        List<Object> listeners = collectListeners(FLAG_GAME_CONFIG);
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (Object value : listeners) {
            ((GameConfigTracker)value).onGameRead(configKey);
        }
    }

    @Override
    public void onGameResult(String configKey, boolean success) {
        List<Object> listeners = collectListeners(FLAG_GAME_CONFIG);
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (Object value : listeners) {
            ((GameConfigTracker)value).onGameResult(configKey, success);
        }
    }

    @Override
    public void onGameInit() {
        // FLAG_INIT lies outside FLAG_CORE, so only InitTracker and full Tracker listeners receive
        // init callbacks.
        List<Object> listeners = collectListeners(FLAG_INIT);
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (Object value : listeners) {
            ((InitTracker)value).onGameInit();
        }
    }

    @Override
    public void onAriesInitStart() {
        List<Object> listeners = collectListeners(FLAG_INIT);
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (Object value : listeners) {
            ((InitTracker)value).onAriesInitStart();
        }
    }

    @Override
    public void onAriesInitResult(boolean success, int errorCode) {
        List<Object> listeners = collectListeners(FLAG_INIT);
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (Object value : listeners) {
            ((InitTracker)value).onAriesInitResult(success, errorCode);
        }
    }

    @Override
    public void onMccStart() {
        // Mcc callbacks match only MccTracker and full Tracker listeners, and both arguments pass
        // through as received.
        List<Object> listeners = collectListeners(FLAG_MCC);
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (Object value : listeners) {
            ((MccTracker)value).onMccStart();
        }
    }

    @Override
    public void onMccResult(boolean success, String errorCode) {
        List<Object> listeners = collectListeners(FLAG_MCC);
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (Object value : listeners) {
            ((MccTracker)value).onMccResult(success, errorCode);
        }
    }

    @Override
    public void onPermissionStart(String permission) {
        // Permission callbacks match only PermissionTracker and full Tracker listeners, and the
        // permission string is forwarded unchanged, including null.
        List<Object> listeners = collectListeners(FLAG_PERMISSION);
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (Object value : listeners) {
            ((PermissionTracker)value).onPermissionStart(permission);
        }
    }

    @Override
    public void onPermissionResult(String permission, boolean granted) {
        List<Object> listeners = collectListeners(FLAG_PERMISSION);
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (Object value : listeners) {
            ((PermissionTracker)value).onPermissionResult(permission, granted);
        }
    }

    @Override
    public void onOrderCreated(String marketOrderId, String productId) {
        // Order callbacks match OrderTracker, CoreTracker and full Tracker listeners, and all
        // arguments pass through unchanged.
        List<Object> listeners = collectListeners(FLAG_ORDER);
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (Object value : listeners) {
            ((OrderTracker)value).onOrderCreated(marketOrderId, productId);
        }
    }

    @Override
    public void onOrderPayStart(String marketOrderId, String productId, String ariesOrderId) {
        List<Object> listeners = collectListeners(FLAG_ORDER);
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (Object value : listeners) {
            ((OrderTracker)value).onOrderPayStart(marketOrderId, productId, ariesOrderId);
        }
    }

    @Override
    public void onOrderPayResult(String marketOrderId, String productId, String ariesOrderId, boolean
            success, int errCode) {
        List<Object> listeners = collectListeners(FLAG_ORDER);
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (Object value : listeners) {
            ((OrderTracker)value).onOrderPayResult(marketOrderId, productId, ariesOrderId, success, errCode);
        }
    }

    @Override
    public void onOrderUploadStart() {
        List<Object> listeners = collectListeners(FLAG_ORDER);
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (Object value : listeners) {
            ((OrderTracker)value).onOrderUploadStart();
        }
    }

    @Override
    public void onOrderUploadResult(boolean success) {
        List<Object> listeners = collectListeners(FLAG_ORDER);
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (Object value : listeners) {
            ((OrderTracker)value).onOrderUploadResult(success);
        }
    }

    @Override
    public void onPayProcessStart(PayParams payParams) {
        // Pay process callbacks match PayProcessTracker, CoreTracker and full Tracker listeners,
        // and the same PayParams object is handed to each of them.
        List<Object> listeners = collectListeners(FLAG_PAY_PROCESS);
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (Object value : listeners) {
            ((PayProcessTracker)value).onPayProcessStart(payParams);
        }
    }

    @Override
    public void onPayProcessResult(PayParams payParams, boolean success, int errorCode) {
        List<Object> listeners = collectListeners(FLAG_PAY_PROCESS);
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (Object value : listeners) {
            ((PayProcessTracker)value).onPayProcessResult(payParams, success, errorCode);
        }
    }
}
