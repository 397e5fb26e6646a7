/*
 * Collects string values for one named analytics event in a Bundle and hands them to Athena.track
 * only when submit runs. Every add method returns the same builder, so calls chain in any order.
 * The add methods fill fixed keys from the initializer settings, the current network name, the
 * device ANDROID_ID or the account. The three account keys share one cached account lookup.
 */
package com.transsion.gamecore.statistics;

import android.os.Bundle;

import com.transsion.athena.Athena;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.account.AccountHelper;
import com.transsion.gamecore.bean.AccountInfo;
import com.transsion.gamecore.netstate.NetStateSync;
import com.transsion.gamecore.util.DeviceParams;

/**
 * Builds one Athena event: sendEvent(name).add...().submit().
 */
public class AthenaHelper {

    public static DataBuild sendEvent(String name) {
        return new DataBuild(name);
    }

    public static class DataBuild {
        private final String name;
        private final Bundle data = new Bundle();
        /** Read once per event: each read may log in. */
        private AccountInfo account;

        DataBuild(String name) {
            this.name = name;
        }

        public DataBuild add(String key, String value) {
            // A repeated key replaces the earlier value.
            data.putString(key, value);
            return this;
        }

        public DataBuild addAppKey() {
            return add("app_key", GameCoreInitializer.get().appKey);
        }

        public DataBuild addSubId() {
            return add("sub_id", GameCoreInitializer.get().subId);
        }

        public DataBuild addNet() {
            return add("net", NetStateSync.getNetGeneralName());
        }

        public DataBuild addAndroidId() {
            return add("android_id", DeviceParams.getAndroidId());
        }

        public DataBuild addUId() {
            return add("uid", account().uid);
        }

        public DataBuild addUUID() {
            return add("uuid", account().uuid);
        }

        public DataBuild addWlan0() {
            return add("wlan0", account().wlan0);
        }

        private AccountInfo account() {
            if (account == null) {
                account = AccountHelper.getAccountInfo();
            }
            return account;
        }

        public void submit() {
            // The Bundle is not cleared, so a second submit sends the same data again, along with
            // any keys added in between.
            Athena.track(name, data);
        }
    }
}
