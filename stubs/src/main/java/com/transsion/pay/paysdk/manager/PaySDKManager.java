/*
 * Stand-in for the billing SDK, which can't be had here. It answers from the SIM's MCC (or the test
 * MCC of SMSTestUtil) and the rate table billing-rates.json; a payment is unpaid unless a test has
 * called setNextPaymentPaid(true); each outcome is reported to the stand-in game backend named by
 * the app's com.transsion.gamecore.TEST_HOST meta-data (POST stub/billing/notify), and to the app
 * unless a test has called setNextPaymentUnanswered(true).
 */
package com.transsion.pay.paysdk.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.transsion.pay.paysdk.manager.entity.ConvertPriceInfo;
import com.transsion.pay.paysdk.manager.entity.CountryCurrencyData;
import com.transsion.pay.paysdk.manager.entity.CurrencyConvertResultEntity;
import com.transsion.pay.paysdk.manager.entity.OrderEntity;
import com.transsion.pay.paysdk.manager.entity.PriceEntity;
import com.transsion.pay.paysdk.manager.entity.StartPayEntity;
import com.transsion.pay.paysdk.manager.entity.SupportPayInfoEntity;
import com.transsion.pay.paysdk.manager.inter.CurrencyConvertCallBack;
import com.transsion.pay.paysdk.manager.inter.InitResultCallBack;
import com.transsion.pay.paysdk.manager.inter.StartPayCallBack;
import com.transsion.pay.paysdk.manager.testmode.SMSTestUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Callbacks arrive on the main thread, as from a vendor SDK.
 */
public class PaySDKManager {

    private static final String TAG = "BillingStandIn";

    /** onFail of init: no MCC (no SIM and no test MCC), or an MCC the rate table lacks. */
    public static final int CODE_NO_MCC = 106;
    /** onPayFail code of a payment that was not made (the game maps it to pay failure). */
    public static final int CODE_UNPAID = 104003;
    public static final String TEST_HOST_KEY = "com.transsion.gamecore.TEST_HOST";
    public static final String RATES_FILE = "billing-rates.json";

    private static final PaySDKManager INSTANCE = new PaySDKManager();
    private static final AtomicBoolean nextPaymentPaid = new AtomicBoolean();
    private static final AtomicBoolean nextPaymentUnanswered = new AtomicBoolean();

    private volatile List<Rate> rates;
    private volatile String customApiKey;

    /** A row of the rate table: MCC to country, currency and the units of currency per USD. */
    static class Rate {
        String mcc;
        String countryCode;
        String currency;
        double rate;
    }

    public static PaySDKManager getsInstance() {
        return INSTANCE;
    }

    /**
     * TEST ONLY: makes the next startPay (one call) end paid instead of unpaid. Nothing in the SDK
     * or the game calls this; only a test's own code may.
     */
    public static void setNextPaymentPaid(boolean paid) {
        nextPaymentPaid.set(paid);
    }

    /**
     * TEST ONLY: the next startPay (one call) tells the backend its outcome but never tells the
     * app (only onOrderCreated comes), as when the user leaves the game, or it is killed, before
     * the operator's answer comes.
     */
    public static void setNextPaymentUnanswered(boolean unanswered) {
        nextPaymentUnanswered.set(unanswered);
    }

    public void setCustomApiKey(String apiKey) {
        customApiKey = apiKey;
    }

    /**
     * onSuccess with the country and currency of the SIM (or test) MCC and that operator; onFail
     * with {@link #CODE_NO_MCC} when there is no MCC or the rate table lacks it.
     */
    public void initAriesPay(Application application, String appId, String productKey, String channel,
                             final InitResultCallBack callBack) {
        final String operator = SMSTestUtil.getSimOperator(application);
        final Rate rate = rateOf(operator);
        postMain(new Runnable() {
            @Override
            public void run() {
                if (rate == null) {
                    callBack.onFail(CODE_NO_MCC);
                    return;
                }
                CountryCurrencyData country = new CountryCurrencyData();
                country.countryCode = rate.countryCode;
                country.currency = rate.currency;
                country.mcc = rate.mcc;
                SupportPayInfoEntity operatorInfo = new SupportPayInfoEntity();
                operatorInfo.mcc = rate.mcc;
                operatorInfo.mnc = operator.substring(3);
                operatorInfo.priceEntities = new ArrayList<PriceEntity>();
                callBack.onSuccess(Collections.singletonList(operatorInfo), false, country);
            }
        });
    }

    /** USD prices times the rate of the SIM (or test) MCC, to 2 decimals; -1 when there is no rate. */
    public void convertUsdToLocal(Context context, List<ConvertPriceInfo> prices, final CurrencyConvertCallBack callBack) {
        Rate rate = rateOf(SMSTestUtil.getSimOperator(context));
        final List<CurrencyConvertResultEntity> results = new ArrayList<>();
        for (ConvertPriceInfo price : prices) {
            CurrencyConvertResultEntity result = new CurrencyConvertResultEntity();
            result.productId = price.productId;
            result.toPrice = rate == null ? -1d
                    : BigDecimal.valueOf(price.usdPrice).multiply(BigDecimal.valueOf(rate.rate))
                    .setScale(2, RoundingMode.HALF_UP).doubleValue();
            results.add(result);
        }
        postMain(new Runnable() {
            @Override
            public void run() {
                callBack.convertResult(results);
            }
        });
    }

    /**
     * onOrderCreated, then, once the backend has been told the outcome, onPayFail({@link #CODE_UNPAID})
     * or, only after setNextPaymentPaid(true), onPaySuccess. Pay mode 2 (either) is charged as 1.
     * An unanswered payment has told the backend its outcome by the time startPay returns.
     */
    public void startPay(Activity activity, final StartPayEntity payEntity, final StartPayCallBack callBack) {
        final boolean paid = nextPaymentPaid.getAndSet(false);
        final boolean answered = !nextPaymentUnanswered.getAndSet(false);
        final OrderEntity order = new OrderEntity();
        order.orderNum = UUID.randomUUID().toString().replace("-", "");
        order.payMode = payEntity.payMode == 2 ? 1 : payEntity.payMode;
        order.netPaySp = payEntity.netPaySp;
        final String host = testHost(activity.getApplicationContext());
        postMain(new Runnable() {
            @Override
            public void run() {
                callBack.onOrderCreated(order);
            }
        });
        Thread billing = new Thread(new Runnable() {
            @Override
            public void run() {
                notifyBackend(host, payEntity.orderNum, paid, order);
                if (!answered) {
                    return;
                }
                postMain(new Runnable() {
                    @Override
                    public void run() {
                        if (paid) {
                            callBack.onPaySuccess(order);
                        } else {
                            callBack.onPayFail(CODE_UNPAID, order);
                        }
                    }
                });
            }
        }, "billing-stand-in");
        billing.start();
        if (!answered) {
            try {
                billing.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** POSTs {orderNum, status 2 paid / 1 failed, statusCode, paymentType, paymentChannel}. */
    private static void notifyBackend(String host, String orderNum, boolean paid, OrderEntity order) {
        if (TextUtils.isEmpty(host)) {
            Log.w(TAG, "no " + TEST_HOST_KEY + " meta-data: the backend is not told about " + orderNum);
            return;
        }
        JsonObject notice = new JsonObject();
        notice.addProperty("orderNum", orderNum);
        notice.addProperty("status", paid ? 2 : 1);
        if (!paid) {
            notice.addProperty("statusCode", String.valueOf(CODE_UNPAID));
        }
        // Backend pay types: 1 online, 2 SMS (billing pay modes 0 and 1).
        notice.addProperty("paymentType", order.payMode == 1 ? 2 : 1);
        notice.addProperty("paymentChannel", order.netPaySp);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(host + (host.endsWith("/") ? "" : "/") + "stub/billing/notify").openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(notice.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            int status = connection.getResponseCode();
            connection.getInputStream().close();
            Log.d(TAG, "backend told " + orderNum + (paid ? " paid" : " unpaid") + ": HTTP " + status);
        } catch (IOException e) {
            Log.w(TAG, "backend not told about " + orderNum, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String testHost(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(TEST_HOST_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The rate row of the operator's MCC (its first 3 digits), or null. */
    private Rate rateOf(String operator) {
        if (operator == null || operator.length() < 3) {
            return null;
        }
        String mcc = operator.substring(0, 3);
        for (Rate rate : rates()) {
            if (mcc.equals(rate.mcc)) {
                return rate;
            }
        }
        return null;
    }

    private List<Rate> rates() {
        List<Rate> loaded = rates;
        if (loaded == null) {
            InputStream in = PaySDKManager.class.getClassLoader().getResourceAsStream(RATES_FILE);
            if (in == null) {
                throw new IllegalStateException(RATES_FILE + " not on the class path");
            }
            try {
                Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
                loaded = new Gson().fromJson(reader, new TypeToken<List<Rate>>() { }.getType());
                reader.close();
            } catch (IOException e) {
                throw new IllegalStateException(RATES_FILE + " unreadable", e);
            }
            rates = loaded;
        }
        return loaded;
    }

    private static void postMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
