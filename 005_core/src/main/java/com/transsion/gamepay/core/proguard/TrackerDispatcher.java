/*
 * Fans tracker callbacks out to registered listeners. addTracker files each listener under one
 * flag, chosen by the first interface it matches. Each callback method collects, under a read
 * lock, every list whose flag shares a bit with that callback's flag, then calls the listeners
 * after the lock is released. Groups are visited in ascending flag order and each list in
 * registration order, and all calls run synchronously on the caller's thread. Registration and
 * removal take the write lock, and empty groups are dropped from the map.
 */
package com.transsion.gamepay.core.proguard;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.transsion.gamepay.core.PayParams;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Raw List casts in the dispatch methods let one map hold every tracker type. Each loop's element
 * cast relies on every object under an overlapping flag implementing that callback's interface.
 */
@SuppressWarnings({"unchecked","rawtypes"})
final class TrackerDispatcher implements Tracker {

    private static final boolean DEBUG = false;
    private static final String TAG = "TrackerImpl";

    // Bit flags grouping registered trackers by the interface they implement
    private static final int FLAG_GAME_CONFIG = 0x00000001;
    private static final int FLAG_BASE_CONFIG = 0x00000002;
    private static final int FLAG_ORDER = 0x00000004;
    private static final int FLAG_ACCOUNT = 0x00000008;
    private static final int FLAG_MCC = 0x00000010;
    private static final int FLAG_PERMISSION = 0x00000020;
    private static final int FLAG_INIT = 0x00000040;
    private static final int FLAG_PAY_PROCESS = 0x00000080;
    // The union of the game-config and base-config bits (0x01 | 0x02), so a ConfigTracker receives
    // both kinds of config event.
    private static final int FLAG_CONFIG = 0x00000003;
    // 0x80 | 0x08 | 0x04 | 0x03: the pay-process, account, order and both config bits, matching
    // the interfaces CompositeTracker extends; the init, MCC and permission bits are not set.
    private static final int FLAG_COMPOSITE = 0x0000008F;
    // All eight bits, so a full Tracker receives every callback.
    private static final int FLAG_ALL = 0x000000FF;

    // Keyed by the single flag flagOf returned for each tracker. SparseArray keeps its keys
    // sorted, which fixes the dispatch order between groups.
    private final SparseArray<List<Object>> trackersByFlag;
    // The read lock guards collecting and the write lock guards adding and removing; listeners are
    // never called while either lock is held.
    private final ReentrantReadWriteLock lock;
    private final ReentrantReadWriteLock.WriteLock writeLock;
    private final ReentrantReadWriteLock.ReadLock readLock;

    // Starts with room for four groups and grows as more flags are used.
    TrackerDispatcher() {
        this.trackersByFlag = new SparseArray<>(4);
        this.lock = new ReentrantReadWriteLock();
        this.writeLock = lock.writeLock();
        this.readLock = lock.readLock();
    }

    // Checks run in a fixed order and the first match wins, so an object implementing several
    // interfaces gets exactly one flag. For example, a tracker that is both an InitTracker and an
    // MccTracker is filed under FLAG_INIT only and gets no MCC callbacks. CompositeTracker is
    // checked before the interfaces it extends. An object matching none of them yields null and is
    // not registered.
    private static Integer flagOf(@NonNull Object tracker) {
        Integer result = null;
        if (tracker instanceof Tracker) {
            result = FLAG_ALL;
        } else if (tracker instanceof InitTracker) {
            result = FLAG_INIT;
        } else if (tracker instanceof MessageCallback) {
            result = FLAG_PERMISSION;
        } else if (tracker instanceof MccTracker) {
            result = FLAG_MCC;
        } else if (tracker instanceof CompositeTracker) {
            result = FLAG_COMPOSITE;
        } else if (tracker instanceof ConfigTracker) {
            result = FLAG_CONFIG;
        } else if (tracker instanceof AccountTracker) {
            result = FLAG_ACCOUNT;
        } else if (tracker instanceof OrderTracker) {
            result = FLAG_ORDER;
        } else if (tracker instanceof BaseConfigTracker) {
            result = FLAG_BASE_CONFIG;
        } else if (tracker instanceof GameConfigTracker) {
            result = FLAG_GAME_CONFIG;
        } else if (tracker instanceof PayProcessTracker) {
            result = FLAG_PAY_PROCESS;
        }
        return result;
    }

    // Maps a flag to a readable label. Combinations without a constant of their own, such as
    // FLAG_COMPOSITE, fall through to the number, so 0x8F prints as 143; null gives null.
    private static String flagName(Integer flag) {
        String result;
        if (flag == null) {
            result = null;
        } else if (flag.intValue() == FLAG_GAME_CONFIG) {
            result = "TRACKER_GAME_CONFIG";
        } else if (flag.intValue() == FLAG_ALL) {
            result = "TRACKER_ALL";
        } else if (flag.intValue() == FLAG_INIT) {
            result = "TRACKER_INIT";
        } else if (flag.intValue() == FLAG_PERMISSION) {
            result = "TRACKER_PERMISSION";
        } else if (flag.intValue() == FLAG_MCC) {
            result = "TRACKER_MCC";
        } else if (flag.intValue() == FLAG_CONFIG) {
            result = "TRACKER_CONFIG";
        } else if (flag.intValue() == FLAG_ACCOUNT) {
            result = "TRACKER_ACCOUNT";
        } else if (flag.intValue() == FLAG_ORDER) {
            result = "TRACKER_ORDER";
        } else if (flag.intValue() == FLAG_BASE_CONFIG) {
            result = "TRACKER_BASE_CONFIG";
        } else if (flag.intValue() == FLAG_PAY_PROCESS) {
            result = "TRACKER_PAY_PROCESS";
        } else {
            result = flag.toString();
        }
        return result;
    }

    // Collects every tracker registered under a group whose flag bits overlap the given flag
    private List<Object> collectTrackers(int flag) {
        // Returns null, not an empty list, when nothing matches; callers test for both.
        List<Object> result = null;
        readLock.lock();
        int size;
        if ((size = this.trackersByFlag.size()) > 0) {
            for (int i = 0; i < size; ++i) {
                // Selects groups by shared bits. For FLAG_ACCOUNT (0x08), keys 0x08, 0x8F (0x8F &
                // 0x08 = 0x08) and 0xFF match, while 0x03 (0x03 & 0x08 = 0) is skipped.
                if ((this.trackersByFlag.keyAt(i) & flag) == 0) {
                    continue;
                }
                List<Object> trackers;
                if (((trackers = this.trackersByFlag.valueAt(i)) == null ? 0 : trackers.size()) > 0) {
                    if (result == null) {
                        // The first match is copied and later matches are appended to that copy,
                        // so the result never aliases a stored list and can be iterated after the
                        // lock is released.
                        result = new ArrayList<>(trackers);
                    } else {
                        result.addAll(trackers);
                    }
                }
            }
        }
        // Released before returning so listeners run without the lock. A listener may call
        // addTracker or removeTracker, which take the write lock, and those changes apply from the
        // next dispatch.
        readLock.unlock();
        return result;
    }

    // Null, or an object matching no interface, is ignored. Adding the same tracker twice stores
    // it twice, and it is then called twice for every event.
    void addTracker(@NonNull Object tracker) {
        Integer flag;
        if ((flag = flagOf(tracker)) == null) {
            return;
        }
        writeLock.lock();
        List<Object> trackers;
        // A group is created on first use with room for one tracker.
        if ((trackers = this.trackersByFlag.get(flag)) == null) {
            trackers = new ArrayList<>(1);
            this.trackersByFlag.put(flag, trackers);
        }
        trackers.add(tracker);
        writeLock.unlock();
    }

    // Looks the tracker up under the same flag flagOf gave it at registration, which is stable
    // because it depends only on the object's type.
    void removeTracker(Object tracker) {
        if (tracker == null) {
            return;
        }
        Integer flag;
        if ((flag = flagOf(tracker)) == null) {
            return;
        }
        writeLock.lock();
        List<Object> trackers;
        if ((trackers = this.trackersByFlag.get(flag)) == null) {
            writeLock.unlock();
            return;
        }
        // Removes only the first equal entry, so a tracker added twice must be removed twice.
        trackers.remove(tracker);
        // Empty groups are dropped so collectTrackers does not visit them.
        if (trackers.isEmpty()) {
            this.trackersByFlag.remove(flag);
        }
        writeLock.unlock();
    }

    // Account events reach the trackers under 0x08, 0x8F and 0xFF, in that order. An exception
    // from one listener propagates and skips the rest.
    @Override
    public void onAccountStart() {
        List<AccountTracker> trackers;
        if ((trackers = (List) collectTrackers(FLAG_ACCOUNT)) == null || trackers.isEmpty()) {
            return;
        }
        for (AccountTracker tracker : trackers) {
            tracker.onAccountStart();
        }
    }

    @Override
    public void onAccountStop() {
        List<AccountTracker> trackers;
        if ((trackers = (List) collectTrackers(FLAG_ACCOUNT)) == null || trackers.isEmpty()) {
            return;
        }
        for (AccountTracker tracker : trackers) {
            tracker.onAccountStop();
        }
    }

    @Override
    public void onAccountClear() {
        List<AccountTracker> trackers;
        if ((trackers = (List) collectTrackers(FLAG_ACCOUNT)) == null || trackers.isEmpty()) {
            return;
        }
        for (AccountTracker tracker : trackers) {
            tracker.onAccountClear();
        }
    }

    @Override
    public void onAccountChanged(boolean login) {
        List<AccountTracker> trackers;
        if ((trackers = (List) collectTrackers(FLAG_ACCOUNT)) == null || trackers.isEmpty()) {
            return;
        }
        for (AccountTracker tracker : trackers) {
            tracker.onAccountChanged(login);
        }
    }

    // Base-config events reach groups 0x02, 0x03, 0x8F and 0xFF, so ConfigTracker and
    // CompositeTracker listeners get them too.
    @Override
    public void onBaseConfigLoad() {
        List<BaseConfigTracker> trackers;
        if ((trackers = (List) collectTrackers(FLAG_BASE_CONFIG)) == null || trackers.isEmpty()) {
            return;
        }
        for (BaseConfigTracker tracker : trackers) {
            tracker.onBaseConfigLoad();
        }
    }

    @Override
    public void onBaseConfigUpdate(boolean cancelled) {
        List<BaseConfigTracker> trackers;
        if ((trackers = (List) collectTrackers(FLAG_BASE_CONFIG)) == null || trackers.isEmpty()) {
            return;
        }
        for (BaseConfigTracker tracker : trackers) {
            tracker.onBaseConfigUpdate(cancelled);
        }
    }

    @Override
    public void onBaseConfigError(String code, String message) {
        List<BaseConfigTracker> trackers;
        if ((trackers = (List) collectTrackers(FLAG_BASE_CONFIG)) == null || trackers.isEmpty()) {
            return;
        }
        for (BaseConfigTracker tracker : trackers) {
            tracker.onBaseConfigError(code, message);
        }
    }

    @Override
    public void onBaseConfigStale(String code, String message, boolean cancelled) {
        List<BaseConfigTracker> trackers;
        if ((trackers = (List) collectTrackers(FLAG_BASE_CONFIG)) == null || trackers.isEmpty()) {
            return;
        }
        for (BaseConfigTracker tracker : trackers) {
            tracker.onBaseConfigStale(code, message, cancelled);
        }
    }

    // Game-config events use FLAG_GAME_CONFIG and reach groups 0x01, 0x03, 0x8F and 0xFF.
    @Override
    public void onConfigLoad() {
        List<GameConfigTracker> trackers;
        if ((trackers = (List) collectTrackers(FLAG_GAME_CONFIG)) == null || trackers.isEmpty()) {
            return;
        }
        for (GameConfigTracker tracker : trackers) {
            tracker.onConfigLoad();
        }
    }

    @Override
    public void onConfigUpdate(boolean cancelled) {
        List<GameConfigTracker> trackers;
        if ((trackers = (List) collectTrackers(FLAG_GAME_CONFIG)) == null || trackers.isEmpty()) {
            return;
        }
        for (GameConfigTracker tracker : trackers) {
            tracker.onConfigUpdate(cancelled);
        }
    }

    @Override
    public void onConfigError(String cause) {
        List<GameConfigTracker> trackers;
        if ((trackers = (List) collectTrackers(FLAG_GAME_CONFIG)) == null || trackers.isEmpty()) {
            return;
        }
        for (GameConfigTracker tracker : trackers) {
            tracker.onConfigError(cause);
        }
    }

    @Override
    public void onConfigStale(String cause, boolean cancelled) {
        List<GameConfigTracker> trackers;
        if ((trackers = (List) collectTrackers(FLAG_GAME_CONFIG)) == null || trackers.isEmpty()) {
            return;
        }
        for (GameConfigTracker tracker : trackers) {
            tracker.onConfigStale(cause, cancelled);
        }
    }

    // Init events reach only groups 0x40 and 0xFF, so a CompositeTracker does not receive them.
    @Override
    public void onInitStart() {
        List<InitTracker> trackers;
        if ((trackers = (List) collectTrackers(FLAG_INIT)) == null || trackers.isEmpty()) {
            return;
        }
        for (InitTracker tracker : trackers) {
            tracker.onInitStart();
        }
    }

    @Override
    public void onInitEnd() {
        List<InitTracker> trackers;
        if ((trackers = (List) collectTrackers(FLAG_INIT)) == null || trackers.isEmpty()) {
            return;
        }
        for (InitTracker tracker : trackers) {
            tracker.onInitEnd();
        }
    }

    @Override
    public void onInitResult(boolean success, int errorCode) {
        List<InitTracker> trackers;
        if ((trackers = (List) collectTrackers(FLAG_INIT)) == null || trackers.isEmpty()) {
            return;
        }
        for (InitTracker tracker : trackers) {
            tracker.onInitResult(success, errorCode);
        }
    }

    // MCC events reach only groups 0x10 and 0xFF.
    @Override
    public void onMccChanged() {
        List<MccTracker> trackers;
        if ((trackers = (List) collectTrackers(FLAG_MCC)) == null || trackers.isEmpty()) {
            return;
        }
        for (MccTracker tracker : trackers) {
            tracker.onMccChanged();
        }
    }

    @Override
    public void onMccResult(boolean available,String productId) {
        List<MccTracker> trackers;
        if ((trackers = (List) collectTrackers(FLAG_MCC)) == null || trackers.isEmpty()) {
            return;
        }
        for (MccTracker tracker : trackers) {
            tracker.onMccResult(available,productId);
        }
    }

    // Messages go to trackers filed under FLAG_PERMISSION, which are MessageCallback listeners,
    // plus full Trackers.
    @Override
    public void onMessage(String message) {
        List<MessageCallback> trackers;
        if ((trackers = (List) collectTrackers(FLAG_PERMISSION)) == null || trackers.isEmpty()) {
            return;
        }
        for (MessageCallback tracker : trackers) {
            tracker.onMessage(message);
        }
    }

    // The two-argument form, with the same recipients as the one-argument onMessage.
    @Override
    public void onMessage(String message, boolean success) {
        List<MessageCallback> trackers;
        if ((trackers = (List) collectTrackers(FLAG_PERMISSION)) == null || trackers.isEmpty()) {
            return;
        }
        for (MessageCallback tracker : trackers) {
            tracker.onMessage(message,success);
        }
    }

    // Order events reach groups 0x04, 0x8F and 0xFF.
    @Override
    public void onOrderCreated(String orderNo, String trxId) {
        List<OrderTracker> trackers;
        if ((trackers = (List) collectTrackers(FLAG_ORDER)) == null || trackers.isEmpty()) {
            return;
        }
        for (OrderTracker tracker : trackers) {
            tracker.onOrderCreated(orderNo, trxId);
        }
    }

    @Override
    public void onOrderUpdated(String orderNo, String status, String message) {
        List<OrderTracker> trackers;
        if ((trackers = (List) collectTrackers(FLAG_ORDER)) == null || trackers.isEmpty()) {
            return;
        }
        for (OrderTracker tracker : trackers) {
            tracker.onOrderUpdated(orderNo, status, message);
        }
    }

    @Override
    public void onOrderResult(String orderNo, String trxId, String status, boolean success, int errorCode) {
        List<OrderTracker> trackers;
        if ((trackers = (List) collectTrackers(FLAG_ORDER)) == null || trackers.isEmpty()) {
            return;
        }
        for (OrderTracker tracker : trackers) {
            tracker.onOrderResult(orderNo, trxId, status, success, errorCode);
        }
    }

    @Override
    public void onOrderCancel() {
        List<OrderTracker> trackers;
        if ((trackers = (List) collectTrackers(FLAG_ORDER)) == null || trackers.isEmpty()) {
            return;
        }
        for (OrderTracker tracker : trackers) {
            tracker.onOrderCancel();
        }
    }

    @Override
    public void onOrderStatus(boolean cancelled) {
        List<OrderTracker> trackers;
        if ((trackers = (List) collectTrackers(FLAG_ORDER)) == null || trackers.isEmpty()) {
            return;
        }
        for (OrderTracker tracker : trackers) {
            tracker.onOrderStatus(cancelled);
        }
    }

    // Pay-process events reach groups 0x80, 0x8F and 0xFF.
    @Override
    public void onPayStart(PayParams params) {
        List<PayProcessTracker> trackers;
        if ((trackers = (List) collectTrackers(FLAG_PAY_PROCESS)) == null || trackers.isEmpty()) {
            return;
        }
        for (PayProcessTracker tracker : trackers) {
            tracker.onPayStart(params);
        }
    }

    @Override
    public void onPayResult(PayParams params, boolean success, int errorCode) {
        List<PayProcessTracker> trackers;
        if ((trackers = (List) collectTrackers(FLAG_PAY_PROCESS)) == null || trackers.isEmpty()) {
            return;
        }
        for (PayProcessTracker tracker : trackers) {
            tracker.onPayResult(params, success, errorCode);
        }
    }
}
