/*
 * Keeps one device identity record as JSON in shared preferences and logs it in with the server to
 * obtain a uid and token. The first time, the record is built from device identifiers, build
 * properties and a random UUID. getUserInfo loads or creates the record and then starts at most
 * one asynchronous login at a time. Login state is a volatile static that moves from idle to
 * running, then to success or back to idle, so a failed login lets a later call retry. The class
 * lock guards the state check and every preference read and write.
 */
package com.transsion.gamepay.core.id;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.transsion.gamepay.core.AdConfig;
import com.transsion.gamepay.core.api.LoginApi;
import com.transsion.gamepay.core.bean.GcmEncryptResult;
import com.transsion.gamepay.core.bean.NetworkInterfaceInfo;
import com.transsion.gamepay.core.httprequest.ServiceFactory;
import com.transsion.gamepay.core.jsonbean.ApiCallback;
import com.transsion.gamepay.core.jsonbean.ApiResponse;
import com.transsion.gamepay.core.jsonbean.EncryptionKeyInfo;
import com.transsion.gamepay.core.jsonbean.LoginResponse;
import com.transsion.gamepay.core.track.AccountTracker;
import com.transsion.gamepay.core.util.DeviceInfoProvider;
import com.transsion.gamepay.core.util.HexUtil;
import com.transsion.gamepay.core.util.PrefsUtil;
import com.transsion.gamepay.core.util.RequestSigner;

import java.nio.ByteBuffer;
import java.util.UUID;

import retrofit2.Call;

@SuppressLint("ApplySharedPref")
public class UserHelper {

    private static final boolean DEBUG = false;
    private static final String TAG = "UserHelper";

    private static final String USER_INFO_KEY = "sp.key.user.info";

    private static final int STATE_IDLE = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_SUCCESS = 2;
    /**
     * Moves to STATE_SUCCESS only from the login callback; after that, no further login is
     * attempted in this process.
     */
    private static volatile int loginState = STATE_IDLE;

    public static EncryptionKeyInfo getUserInfo(AccountTracker tracker) {
        EncryptionKeyInfo userInfo = loadOrCreateUserInfo(tracker);
        // The login runs in the background, so the returned object is the copy loaded before it
        // finishes. The uid and token the server sends are saved to storage and appear only on a
        // later load.
        login(userInfo, tracker);

        return userInfo;
    }

    public static Pair<EncryptionKeyInfo, byte[]> buildPayload(AccountTracker tracker) {
        EncryptionKeyInfo userInfo = getUserInfo(tracker);

        // Counts bytes in the default charset, not characters, so the length matches what is
        // written below; a null uid writes a zero length and no bytes.
        int uidLen = userInfo.uid == null ? 0 : userInfo.uid.getBytes().length;
        int appKeyLen = AdConfig.getGameInitializer().appKey.getBytes().length;

        // Fixed part 16+16+8+6 = 46 bytes, then an int length plus the bytes for uid and for
        // appKey. Example: a 3-byte uid and a 10-byte app key give 46 + 7 + 14 = 67, so the buffer
        // is filled exactly.
        int contentLen = (16 + 16 + 8 + 6) + (4 + uidLen) + (4 + appKeyLen);
        ByteBuffer buffer = ByteBuffer.allocate(contentLen);
        buffer.put(toFixedBytes(userInfo.gAID, 16));
        buffer.put(toFixedBytes(userInfo.uuid, 16));
        buffer.put(toFixedBytes(userInfo.androidId, 8));
        buffer.put(toFixedBytes(userInfo.wlan0, 6));
        // ByteBuffer writes ints big-endian by default, as four bytes.
        buffer.putInt(uidLen);
        if (uidLen > 0) buffer.put(userInfo.uid.getBytes());

        buffer.putInt(appKeyLen);
        buffer.put(AdConfig.getGameInitializer().appKey.getBytes());

        return Pair.create(userInfo, buffer.array());
    }

    // decodes a hex string, left-padded with zeros or truncated to the expected length
    private static byte[] toFixedBytes(String hex, int expectLen) {
        // Missing or undecodable hex yields all zeros, so the fixed offsets in buildPayload still
        // hold.
        if (hex == null) {
            return new byte[expectLen];
        }

        byte[] bytes = HexUtil.hexToBytes(hex);
        if (bytes == null) {
            return new byte[expectLen];
        }

        if (bytes.length == expectLen) {
            return bytes;
        } else {
            byte[] fixedBytes = new byte[expectLen];
            // Example for expectLen 4: "0a0b" decodes to 2 bytes and is copied to offset 2, giving
            // 00 00 0a 0b.
            if (bytes.length > expectLen) {
                System.arraycopy(bytes, 0, fixedBytes, 0, fixedBytes.length);
            } else {
                System.arraycopy(bytes, 0, fixedBytes, expectLen - bytes.length, bytes.length);
            }

            return fixedBytes;
        }
    }

    private static void login(final EncryptionKeyInfo userInfo, final AccountTracker tracker) {
        // Skip if a login is running or has already succeeded in this process. The check and the
        // set are one step under the class lock, so two callers cannot both start a login.
        synchronized (UserHelper.class) {
            if (loginState != STATE_IDLE) {
                return;
            }

            loginState = STATE_RUNNING;
        }

        // The app key is put on the shared record before encrypting, so the request carries the
        // initializer's current key.
        userInfo.appKey = AdConfig.getGameInitializer().appKey;
        final GcmEncryptResult result = RequestSigner.encrypt(userInfo);
        if (result == null) {
            // An encryption failure resets the state so the next getUserInfo can try again; the
            // tracker hears nothing about this attempt.
            loginState = STATE_IDLE;
            return;
        }

        if (tracker != null) tracker.onLoginStart();

        LoginApi loginApi = ServiceFactory.create(LoginApi.class);
        Call<ApiResponse> call = loginApi.login(result.requestFormat);
        call.enqueue(new ApiCallback<LoginResponse>(result.clearKey, result.clearIv) {
            // Set only when the server reports success with a body; onFinished reads it to choose
            // the final state, so any other outcome returns to idle.
            private boolean success;

            @Override
            public void handleResult(boolean serverSuccess, int code, @Nullable LoginResponse loginResponse) {
                if (serverSuccess && loginResponse != null) {
                    success = true;
                    saveUserInfo(loginResponse, tracker);
                }
            }

            @Override
            public void onFinished(int code, boolean serverSuccess) {
                loginState = success ? STATE_SUCCESS : STATE_IDLE;
                if (tracker != null) tracker.onLoginResult(success);
            }
        });
    }

    /**
     * Reloads the stored record instead of using the one that was sent, then overwrites only uid
     * and token; commit writes synchronously, so the next load sees them.
     */
    private static synchronized void saveUserInfo(LoginResponse loginResponse, AccountTracker tracker) {
        EncryptionKeyInfo info = loadOrCreateUserInfo(tracker);
        info.uid = loginResponse.uid;
        info.token = loginResponse.token;

        SharedPreferences spHelper = PrefsUtil.getPreferences();
        String jsonString = new Gson().toJson(info);
        spHelper.edit().putString(USER_INFO_KEY, jsonString).commit();
    }

    /**
     * Static synchronized, so it holds the same UserHelper class lock as login's check and
     * saveUserInfo; a load cannot interleave with a save.
     */
    private static synchronized EncryptionKeyInfo loadOrCreateUserInfo(AccountTracker tracker) {
        final SharedPreferences spHelper = PrefsUtil.getPreferences();
        String jsonString = spHelper.getString(USER_INFO_KEY, null);

        EncryptionKeyInfo info;
        Gson gson = new Gson();
        // No stored JSON means a first run: a new record is created and saved at once, so its
        // random UUID stays the same on later calls.
        if (jsonString == null || jsonString.length() <= 0) {
            if (tracker != null) tracker.onCreateAccountStart();
            info = createUserInfo();

            if (tracker != null) tracker.onCreateAccountSuccess();
            String stringToSave = gson.toJson(info);
            spHelper.edit().putString(USER_INFO_KEY, stringToSave).commit();
        } else {
            info = gson.fromJson(jsonString, EncryptionKeyInfo.class);

            boolean needFix = false;
            // A record saved while no gAID was available gets one filled in once it can be read,
            // and it is written back only in that case.
            if (info != null && info.gAID == null) {
                String gAid = getGaid();

                if (gAid != null) {
                    info.gAID = gAid;
                    needFix = true;
                }
            }

            if (needFix) {
                String stringToSave = gson.toJson(info);
                spHelper.edit().putString(USER_INFO_KEY, stringToSave).commit();
            }
        }

        return info;
    }

    private static String getGaid() {
        String gaid = DeviceInfoProvider.getGaid();
        if (gaid == null) {
            return null;
        }

        return gaid.replace("-", "");
    }

    private static String randomUuid() {
        String uuid = UUID.randomUUID().toString();
        // A UUID string is 36 characters with four dashes; removing them leaves 32 hex digits, the
        // 16 bytes toFixedBytes expects for this field.
        uuid = uuid.replace("-", "");

        return uuid;
    }

    private static EncryptionKeyInfo createUserInfo() {
        EncryptionKeyInfo info = new EncryptionKeyInfo();
        info.gAID = getGaid();
        info.androidId = DeviceInfoProvider.getAndroidId();

        NetworkInterfaceInfo interfaceInfo = DeviceInfoProvider.getNetworkInterfaceInfo();
        info.wlan0 = interfaceInfo.wlanAddress;
        info.p2p0 = interfaceInfo.p2pAddress;

        info.uuid = randomUuid();

        info.brand = Build.BRAND;
        info.model = Build.MODEL;
        info.hardware = Build.HARDWARE;
        info.fingerprint = Build.FINGERPRINT;
        info.host = Build.HOST;
        info.product = Build.PRODUCT;
        info.sdkInt = Build.VERSION.SDK_INT;
        // Build.SUPPORTED_ABIS exists only from LOLLIPOP on; older devices report the primary and
        // secondary ABI instead.
        if (info.sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            info.supportedAbis = Build.SUPPORTED_ABIS;
        } else {
            info.supportedAbis = new String[] { Build.CPU_ABI, Build.CPU_ABI2 };
        }
        info.user = Build.USER;
        // Creation time in epoch milliseconds; it is set once, because a record is created only
        // when none is stored.
        info.time = System.currentTimeMillis();

        return info;
    }
}
