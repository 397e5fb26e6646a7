/*
 * Creates new payment orders and formats them into request bundles. buildOrderInfo fills an
 * OrderRecord from the arguments, the runtime initializer and the current time. Its orderId comes
 * from generateOrderId, which packs length-prefixed fields, the timestamp and a nonce into bytes
 * and returns them Base64 encoded. createOrder then adds the account digest to form the full order
 * id.
 */
package com.transsion.gamepay.core.core;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.account.AccountHelper;
import com.transsion.gamecore.bean.AccountInfo;
import com.transsion.gamecore.bean.GcmEncryptResult;
import com.transsion.gamecore.track.TrackerAccount;
import com.transsion.gamecore.util.DataParse;
import com.transsion.gamepay.core.PayInitializer;
import com.transsion.gamepay.core.PayRuntime;
import com.transsion.gamepay.core.jsonbean.OrderBundle;
import com.transsion.gamepay.core.jsonbean.OrderRecord;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class OrderInfoBuilder {

    private static final boolean DEBUG = false;

    private static final String TAG = "OrderGenerate";

    /**
     * Wraps an existing order with the account info for the tracker account and encrypts the
     * bundle.
     */
    public static GcmEncryptResult formatRequest(OrderRecord orderRecord, TrackerAccount trackerAccount) {
        AccountInfo accountInfo = AccountHelper.getAccountInfo(trackerAccount);
        OrderBundle bundle = new OrderBundle(orderRecord, accountInfo);
        return DataParse.requestFormat(bundle);
    }

    /**
     * Unlike formatRequest, this takes the account info and digest together from getAccountDigest,
     * so the bundle and the digest come from the same lookup.
     */
    public static OrderResult createOrder(String paymentAmount, String paymentLevel, String paymentMcc, String productId, String cpOrderId, String extra, TrackerAccount trackerAccount) {
        Pair<AccountInfo, byte[]> pair = AccountHelper.getAccountDigest(trackerAccount);

        OrderRecord orderRecord = buildOrderInfo(paymentAmount, paymentLevel, paymentMcc, productId, cpOrderId, extra);
        // NO_WRAP keeps the digest on one line so it can be joined into the id.
        String finalSha256 = Base64.encodeToString(pair.second, Base64.NO_WRAP);
        // For example, orderId "abc" and digest "xyz=" give "abc-xyz=".
        final String fullOrderId = orderRecord.orderId + "-" + finalSha256;
        OrderBundle request = new OrderBundle(orderRecord, pair.first);

        return new OrderResult(request, fullOrderId, finalSha256);
    }

    public static class OrderResult {
        public final OrderBundle request;
        public final String fullOrderId;
        public final String accountDigest;

        public OrderResult(OrderBundle request, String fullOrderId, String accountDigest) {
            this.request = request;
            this.fullOrderId = fullOrderId;
            this.accountDigest = accountDigest;
        }
    }

    /**
     * 将各字段按长度前缀、时间戳和随机数打包后生成订单号
     */
    private static String generateOrderId(String appKey, String subId, String productId, String totalAmount, long timeInMillisecond, int nonce) {
        byte[] appKeyBytes = null;
        int appKeyLen = 0;
        byte[] subIdBytes = null;
        int subIdLen = 0;
        byte[] productIdBytes = null;
        int productIdLen = 0;
        byte[] totalAmountBytes = null;
        int totalAmountLen = 0;
        // Each length must fit in one unsigned byte, hence the 255-byte limit. Null or empty
        // fields are encoded as length 0 with no bytes.
        if (!TextUtils.isEmpty(appKey)) {
            appKeyBytes = appKey.getBytes(StandardCharsets.UTF_8);
            if (appKeyBytes.length > 255) {
                throw new IllegalArgumentException("appKey length bigger than 255");
            }
            appKeyLen = appKeyBytes.length;
        }
        if (!TextUtils.isEmpty(subId)) {
            subIdBytes = subId.getBytes(StandardCharsets.UTF_8);
            if (subIdBytes.length > 255) {
                throw new IllegalArgumentException("subId length bigger than 255");
            }
            subIdLen = subIdBytes.length;
        }

        if (!TextUtils.isEmpty(productId)) {
            productIdBytes = productId.getBytes(StandardCharsets.UTF_8);
            if (productIdBytes.length > 255) {
                throw new IllegalArgumentException("productId length bigger than 255");
            }
            productIdLen = productIdBytes.length;
        }
        if (!TextUtils.isEmpty(totalAmount)) {
            totalAmountBytes = totalAmount.getBytes(StandardCharsets.UTF_8);
            if (totalAmountBytes.length > 255) {
                throw new IllegalArgumentException("amount length bigger than 255");
            }
            totalAmountLen = totalAmountBytes.length;
        }

        // Layout: a length byte and the bytes for each field, then an 8-byte time and a 4-byte
        // nonce, big-endian by ByteBuffer default. For example, appKey "ak", empty subId,
        // productId "p1" and amount "9.99" need 3+1+3+5+8+4 = 24 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(1 + appKeyLen + 1 + subIdLen + 1 + productIdLen + 1 + totalAmountLen + 8 + 4);
        // Lengths up to 255 are cast to byte; 255 is stored as 0xFF and must be read back as
        // unsigned.
        buffer.put((byte) appKeyLen);
        if (appKeyLen > 0) {
            buffer.put(appKeyBytes);
        }
        buffer.put((byte) subIdLen);
        if (subIdLen > 0) {
            buffer.put(subIdBytes);
        }
        buffer.put((byte) productIdLen);
        if (productIdLen > 0) {
            buffer.put(productIdBytes);
        }
        buffer.put((byte) totalAmountLen);
        if (totalAmountLen > 0) {
            buffer.put(totalAmountBytes);
        }
        buffer.putLong(timeInMillisecond);
        buffer.putInt(nonce);
        byte[] orderIdBytes = DataParse.handleOrderId(buffer.array(), 1);
        return Base64.encodeToString(orderIdBytes, Base64.NO_WRAP);
    }

    private static OrderRecord buildOrderInfo(String paymentAmount, String paymentLevel, String paymentMcc, String productId, String cpOrderId, String extra) {
        OrderRecord info = new OrderRecord();
        PayInitializer initializer = PayRuntime.getInitializer();
        String appKey = GameCoreInitializer.get().appKey;
        long currentTimeMillis = System.currentTimeMillis();
        // nanoTime may be negative, so the nonce lies between -999999 and 999999.
        info.orderId = generateOrderId(appKey, initializer.subId, productId, paymentAmount, currentTimeMillis, (int) (System.nanoTime() % 1000000L));
        info.appKey = GameCoreInitializer.get().appKey;
        info.subId = initializer.subId;
        // The same millisecond value goes into both the id and createTime, so the two always
        // match.
        info.createTime = currentTimeMillis;
        info.paymentAmount = paymentAmount;
        info.paymentLevel = paymentLevel;
        info.paymentMcc = paymentMcc;
        info.productId = productId;
        info.cpOrderId = cpOrderId;
        info.extra = extra;
        info.channelFrom = GameCoreInitializer.get().channel;
        return info;
    }

}
