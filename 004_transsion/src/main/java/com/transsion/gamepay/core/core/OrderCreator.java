/*
 * Builds an order request from the payment fields. UserHelper supplies key info together with raw
 * key bytes. The order id is derived from those bytes plus the creation time. The method returns
 * the request, a token and the Base64 key.
 */
package com.transsion.gamepay.core.core;

import android.util.Base64;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.transsion.gamepay.core.AdConfig;
import com.transsion.gamepay.core.id.UserHelper;
import com.transsion.gamepay.core.jsonbean.EncryptionKeyInfo;
import com.transsion.gamepay.core.jsonbean.OrderInfo2;
import com.transsion.gamepay.core.jsonbean.OrderRequest;
import com.transsion.gamepay.core.track.CoreTracker;
import com.transsion.gamepay.core.util.ByteArrayUtil;
import com.transsion.gamepay.core.util.HexUtil;

import java.nio.ByteBuffer;

/**
 * Creates order payloads from user input.
 */
public class OrderCreator {

    /**
     * Create an order and its request/token wrapper.
     */
    public static CreateOrderResult createOrder(String paymentAmount, String paymentLevel, String paymentMcc,
                                                String productId,   String extra, CoreTracker tracker) {

        // The key info goes into the request. The raw bytes feed the order id, the token and
        // encodedKey.
        Pair<EncryptionKeyInfo, byte[]> keyGeneratorRet = UserHelper.generateEncryptionKey(tracker);
        byte[] signingKey = keyGeneratorRet.second;
        OrderInfo2 orderPayload = buildOrderPayload(signingKey,
                paymentAmount,
                paymentLevel,
                paymentMcc,
                productId,
                extra);
        String signingKeyBase64 = Base64.encodeToString(signingKey, Base64.NO_WRAP);
        // For example, with a 16-byte key the order id encodes 24 bytes into 32 characters, the
        // key encodes into 24 characters, and the token is 57 characters long.
        String token = orderPayload.orderId + "-" + signingKeyBase64;
        OrderRequest request = new OrderRequest(orderPayload, keyGeneratorRet.first);

        return new CreateOrderResult(request, token, signingKeyBase64);
    }

    /*
     * 订单号由密钥字节和创建订单时的时间(8bytes)拼接而成，用BASE64编码
     */
    private static OrderInfo2 buildOrderPayload(byte[] signingKey, String paymentAmount, String paymentLevel, String paymentMcc, String productId, String extra) {
        byte[] keyBytes = ByteArrayUtil.copyOf(signingKey);
        // The eight bytes after the key hold the timestamp bytes from HexUtil.toBytes.
        ByteBuffer orderIdRawBytes = ByteBuffer.allocate(keyBytes.length + 8/*取当前时间*/);
        orderIdRawBytes.put(keyBytes);
        // The same createTime is written into the id bytes and the createTime field, so the two
        // match.
        long createTime = System.currentTimeMillis();
        orderIdRawBytes.put(HexUtil.toBytes(createTime));

        OrderInfo2 orderPayload = new OrderInfo2();
        // array() returns the whole backing buffer: the key bytes followed by the time bytes.
        orderPayload.orderId = Base64.encodeToString(orderIdRawBytes.array(), Base64.NO_WRAP);
        orderPayload.appKey = AdConfig.getGameInitializer().appKey;
        orderPayload.createTime = createTime;
        orderPayload.paymentAmount = paymentAmount;
        orderPayload.paymentLevel = paymentLevel;
        orderPayload.paymentMcc = paymentMcc;
        orderPayload.productId = productId;
        orderPayload.extra = extra;
        return orderPayload;
    }


    // ==================== 数据类 ====================

    /**
     * 创建订单的数据 */
        public static class CreateOrderResult {
        public final OrderRequest request;
        public final String token;
        /** 加密密钥的Base64编码 */
        public final String encodedKey;

        /**
         * encodedKey is the same string that follows the dash in token.
         */
        public CreateOrderResult(OrderRequest request, @NonNull String token, @NonNull String encodedKey) {
            this.request = request;
            this.token = token;
            this.encodedKey = encodedKey;
        }
    }

}
