/*
 * Stand-in for the billing SDK, which can't be had here (see PaySDKManager): its test mode, where a
 * test MCC/MNC stands for the SIM's.
 */
package com.transsion.pay.paysdk.manager.testmode;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class SMSTestUtil {

    private static volatile boolean testMode;
    private static volatile String testMccMnc;
    private static volatile String testMccMnc2;

    public static void setTestMode(boolean on) {
        testMode = on;
    }

    public static void setTestMCCMNC(String mccMnc) {
        testMccMnc = mccMnc;
    }

    public static void setTestMCCMNC2(String mccMnc) {
        testMccMnc2 = mccMnc;
    }

    /**
     * In test mode the first test MCC/MNC that is set; otherwise (or with none set) the SIM's
     * operator, MCC followed by MNC, e.g. "40445". Null or empty when there is none.
     */
    public static String getSimOperator(Context context) {
        if (testMode) {
            if (!TextUtils.isEmpty(testMccMnc)) {
                return testMccMnc;
            }
            if (!TextUtils.isEmpty(testMccMnc2)) {
                return testMccMnc2;
            }
        }
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony == null ? null : telephony.getSimOperator();
    }
}
