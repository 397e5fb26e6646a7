/*
 * Keeps one persisted account record per install in encrypted shared preferences and logs that
 * record in against the backend. getAccountInfo loads or creates the record and then starts an
 * asynchronous login only while none is running or has succeeded. On success, the callback reloads
 * the stored record and writes back uid and token. getAccountDigest packs the record's device
 * identifiers, uid and app key into one binary payload. loadOrCreateUser and saveLoginResult are
 * synchronized on the class, so a load never interleaves with the write of a login result. The
 * volatile loginState is shared between callers and the network callback.
 */
package com.transsion.gamecore.account;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.bean.AccountInfo;
import com.transsion.gamecore.bean.EncryptCB;
import com.transsion.gamecore.bean.LoginResult;
import com.transsion.gamecore.track.TrackerAccount;
import com.transsion.gamecore.httprequest.RetrofitHelper;
import com.transsion.gamecore.util.DeviceParams;
import com.transsion.gamecore.util.DataParse;
import com.transsion.gamecore.bean.GcmEncryptResult;
import com.transsion.gamecore.util.HexUtil;
import com.transsion.gamecore.util.NetworkInterfaceInfo;
import com.transsion.game.datastore.sp.EncryptedSpUtil;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * 用户账号辅助类
 *
 */
@SuppressLint("ApplySharedPref")
public class AccountHelper {

    private static final String TAG = "UserHelper";
    private static final boolean DEBUG = false;

    /**
     * The whole AccountInfo is stored under this one key as a single Gson JSON string.
     */
    private static final String USER_INFO_KEY = "sp.key.user.info";

    /**
     * Only requestLogin and its callback write this. A login starts only from STATE_IDLE, and
     * nothing resets STATE_SUCCESS, so after one success no further login runs in this process.
     */
    private static volatile int loginState;

    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_SUCCESS = 2;

    /**
     * 获得当前用户，如果用户登录状态无效会自动登录
     *
     * @return 当前用户
     */
    public static AccountInfo getAccountInfo() {
        // Passes no tracker, so no create or login events are reported.
        return getAccountInfo(null);
    }

    public static AccountInfo getAccountInfo(TrackerAccount accountTracker) {
        // Returns at once. The login runs asynchronously, so uid and token may be null or may
        // still be the values from an earlier login.
        AccountInfo accountInfo = loadOrCreateUser(accountTracker);
        requestLogin(accountInfo, accountTracker);
        return accountInfo;
    }

    /**
     * 获得当前用户和payload
     *
     * @param accountTracker 跟踪器
     * @return first是user，second是payload
     */
    public static Pair<AccountInfo, byte[]> getAccountDigest(TrackerAccount accountTracker) {
        // This may start a login, but the digest uses whatever uid is stored now. A freshly
        // created record has no uid, so the first digest after install carries a uid length of 0.
        AccountInfo accountInfo = getAccountInfo(accountTracker);
        String id = accountInfo.uid;
        // Encoded with the platform default charset. A null uid writes a length of 0 with no
        // bytes.
        byte[] idBytes = id == null ? null : id.getBytes();
        // The app key is also encoded with the platform default charset, and a null appKey throws
        // here.
        byte[] key = GameCoreInitializer.get().appKey.getBytes();
        // The fixed part is 16+16+8+6 = 46 bytes. The variable part is a big-endian int length
        // plus the uid, then an int length plus the key. Example: a 3-byte uid and a 10-byte key
        // give p = 4+3+4+10 = 21, so 67 bytes in all.
        int p = 4 + (idBytes == null ? 0 : idBytes.length) + (4 + key.length);
        ByteBuffer buffer = ByteBuffer.allocate(46 + p);
        // The four fixed slots are written in order: gAID 16 bytes, uuid 16, androidId 8, wlan0 6.
        // toFixedLength zero-fills any slot whose value is missing or that HexUtil cannot parse.
        buffer.put(toFixedLength(accountInfo.gAID, 16));
        buffer.put(toFixedLength(accountInfo.uuid, 16));
        buffer.put(toFixedLength(accountInfo.androidId, 8));
        buffer.put(toFixedLength(accountInfo.wlan0, 6));
        if (idBytes == null) {
            buffer.putInt(0);
        } else {
            buffer.putInt(idBytes.length);
            buffer.put(idBytes);
        }
        buffer.putInt(key.length);
        buffer.put(key);
        // Every byte of the allocated buffer has been written, so the backing array is exactly the
        // payload.
        return Pair.create(accountInfo, buffer.array());
    }

    /**
     * Turns a hex string into exactly len bytes. Null or unparsable input gives zeros. Longer
     * input keeps its leading len bytes. Shorter input is zero-padded on the left, so 4 bytes into
     * 8 gives 4 zeros followed by the data.
     */
    private static byte[] toFixedLength(String hex, int len) {
        if (hex == null) {
            return new byte[len];
        }
        byte[] bytes = HexUtil.hexToBytes(hex);
        if (bytes == null) {
            return new byte[len];
        }
        if (bytes.length == len) {
            // On an exact length, the parsed array itself is returned without copying.
            return bytes;
        }
        byte[] fixed = new byte[len];
        if (bytes.length > len) {
            // Example: 20 bytes into a 16-byte slot keeps bytes 0 to 15 and drops the last 4.
            System.arraycopy(bytes, 0, fixed, 0, len);
        } else {
            System.arraycopy(bytes, 0, fixed, len - bytes.length, bytes.length);
        }
        return fixed;
    }

    private static void requestLogin(AccountInfo accountInfo, TrackerAccount accountTracker) {
        if (loginState != STATE_IDLE) {
            return;
        }
        // Set before the request so that calls arriving while it is in flight return early.
        loginState = STATE_LOADING;
        // Set on the shared instance so that the app key is included in what requestFormat
        // receives.
        accountInfo.appKey = GameCoreInitializer.get().appKey;
        // requestFormat builds the encrypted request body and also returns the plain key and iv
        // that EncryptCB later needs to decrypt the response.
        GcmEncryptResult encryptCache = DataParse.requestFormat(accountInfo);
        if (encryptCache == null) {
            // Back to idle so the next getAccountInfo tries again. The tracker hears nothing about this
            // attempt.
            loginState = STATE_IDLE;
            return;
        }
        // onLoginStart fires only once a request body exists and the call is about to be enqueued.
        if (accountTracker != null) {
            accountTracker.onLoginStart();
        }
        // enqueue runs the call asynchronously, so requestLogin returns with loginState still
        // LOADING and the callback methods run later.
        RetrofitHelper.create(LoginApi.class)
                .login(encryptCache.requestFormat)
                .enqueue(new EncryptCB<LoginResult>(encryptCache.clearKey, encryptCache.clearIv) {
                    // EncryptCB calls successful before end, so this flag is settled when
                    // end reads it.
                    private boolean loggedIn;

                    @Override
                    public void successful(boolean successful, int code, @Nullable LoginResult data) {
                        // A login counts only when both HTTP and business codes succeed and the
                        // decrypted payload is non-null.
                        if (successful && data != null) {
                            loggedIn = true;
                            saveLoginResult(data, accountTracker);
                        }
                    }

                    @Override
                    public void end(int state, boolean successful) {
                        // A failed or rejected login returns to idle, so the next getAccountInfo
                        // retries.
                        loginState = loggedIn ? STATE_SUCCESS : STATE_IDLE;
                        if (accountTracker != null) {
                            accountTracker.onLoginResult(loggedIn);
                        }
                    }
                });
    }

    /**
     * Reloads the persisted record instead of using the caller's instance and changes only uid and
     * token. It is synchronized with loadOrCreateUser on the class.
     */
    private static synchronized void saveLoginResult(LoginResult data, TrackerAccount accountTracker) {
        // If the stored record has vanished, this creates a fresh user and reports it to the
        // tracker before uid and token are set on it.
        AccountInfo user = loadOrCreateUser(accountTracker);
        user.uid = data.uid;
        user.token = data.token;
        SharedPreferences preferences = EncryptedSpUtil.getSecuritySp();
        String userJson = new Gson().toJson(user);
        // commit writes synchronously, so a load right after this returns the new uid and token.
        preferences.edit().putString(USER_INFO_KEY, userJson).commit();
    }

    private static synchronized AccountInfo loadOrCreateUser(TrackerAccount accountTracker) {
        SharedPreferences preferences = EncryptedSpUtil.getSecuritySp();
        // The null default marks a first run, which the branch below handles by creating the user.
        String userJson = preferences.getString(USER_INFO_KEY, null);
        Gson gson = new Gson();
        AccountInfo accountInfo;
        boolean dirty = false;
        // A missing or empty record creates a user with a fresh random uuid. The record is
        // committed synchronously, so later loads see the same uuid.
        if (userJson == null || userJson.length() <= 0) {
            if (accountTracker != null) {
                accountTracker.onCreateAccountStart();
            }
            accountInfo = createDefaultUser();
            if (accountTracker != null) {
                accountTracker.onCreateAccountSuccess();
            }
            userJson = gson.toJson(accountInfo);
            preferences.edit().putString(USER_INFO_KEY, userJson).commit();
        } else {
            // If fromJson yields null, the gAID step is skipped and null is returned as is.
            accountInfo = gson.fromJson(userJson, AccountInfo.class);
            // Only gAID is filled in on later loads. The other device fields keep the values from
            // creation.
            if (accountInfo != null && accountInfo.gAID == null) {
                // The advertising-id lookup runs on every load for as long as the stored gAID
                // stays null.
                String gAID = fetchGaid();
                if (gAID != null) {
                    accountInfo.gAID = gAID;
                    dirty = true;
                }

            }
            // Written back only when gAID was filled in.
            if (dirty) {
                userJson = gson.toJson(accountInfo);
                preferences.edit().putString(USER_INFO_KEY, userJson).commit();
            }
        }
        return accountInfo;
    }

    private static String fetchGaid() {
        String id = DeviceParams.getAdvertisingId();
        // Dashes are removed so the value parses as hex in toFixedLength.
        return id == null ? null : id.replace("-", "");
    }

    private static String generateUuid() {
        // 32 hex characters, i.e. 16 bytes, which fill the 16-byte uuid slot exactly.
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static AccountInfo createDefaultUser() {
        // Device identifiers and build properties are gathered once, here. uid and token stay
        // unset until a login succeeds.
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.gAID = fetchGaid();
        accountInfo.androidId = DeviceParams.getAndroidId();
        // The result's fields are read without a null check, so getMacAddresses must return an
        // object here.
        NetworkInterfaceInfo networkInterfaceInfo = DeviceParams.getMacAddresses();
        accountInfo.wlan0 = networkInterfaceInfo.wlan0Address;
        accountInfo.p2p0 = networkInterfaceInfo.p2p0Address;
        accountInfo.uuid = generateUuid();
        accountInfo.brand = Build.BRAND;
        accountInfo.model = Build.MODEL;
        accountInfo.hardware = Build.HARDWARE;
        accountInfo.fingerprint = Build.FINGERPRINT;
        accountInfo.host = Build.HOST;
        accountInfo.product = Build.PRODUCT;
        accountInfo.sdkInt = Build.VERSION.SDK_INT;
        String[] abis;
        // SUPPORTED_ABIS exists only from Lollipop. Older devices report the two legacy fields
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            abis = Build.SUPPORTED_ABIS;
        } else {
            abis = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        }
        accountInfo.supportedAbis = abis;
        accountInfo.user = Build.USER;
        // Creation time of the record. DeviceInfoSnapshot shows it as Time.
        accountInfo.time = System.currentTimeMillis();
        return accountInfo;
    }
}
