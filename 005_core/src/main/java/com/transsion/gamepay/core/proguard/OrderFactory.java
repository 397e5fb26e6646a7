/*
 * Builds a payment order from user data and the payment fields. UserHelper supplies the account
 * data and the address bytes. The address feeds an order id stamped with the creation time. The
 * result bundles the record, the account and the ids, and the returned order id is the record id,
 * a dash, then the Base64 address.
 */
package com.transsion.gamepay.core.proguard;

import android.util.Base64;
import android.util.Pair;

import com.transsion.gamepay.core.GameInitializerProvider;
import com.transsion.gamepay.core.id.UserHelper;
import com.transsion.gamepay.core.jsonbean.AccountInfo;
import com.transsion.gamepay.core.jsonbean.OrderAndUser;
import com.transsion.gamepay.core.jsonbean.OrderRecord;

import java.nio.ByteBuffer;

public class OrderFactory {
    public static OrderResult createOrder(String paymentAmount, String paymentLevel, String paymentMcc, String productId, String extra, CompositeTracker tracker) {
        Pair<AccountInfo, byte[]> pair = UserHelper.buildUserPayload(tracker);
        OrderRecord record = buildOrderPayload(pair.second, paymentAmount, paymentLevel, paymentMcc, productId, extra);

        // NO_WRAP keeps the Base64 text on one line, so the dash-joined id contains no line
        // breaks.
        String address = Base64.encodeToString(pair.second, Base64.NO_WRAP);
        String orderId = record.orderId + "-" + address;

        return new OrderResult(new OrderAndUser(record, pair.first), orderId, address);
    }

    // The order id is the digest of the address followed by the creation time.
    private static OrderRecord buildOrderPayload(byte[] address, String paymentAmount, String paymentLevel, String paymentMcc, String productId, String extra) {
        byte[] md5 = HashUtils.md5(address);

        // The buffer holds the digest and then Long.BYTES (8) bytes of the time; a 16-byte digest
        // gives 24 bytes, which encode to 32 Base64 characters with no padding.
        ByteBuffer buffer = ByteBuffer.allocate(md5.length + Long.BYTES);
        buffer.put(md5);

        long createTime = System.currentTimeMillis();

        byte[] timeArray = HexUtils.longToBytes(createTime);
        buffer.put(timeArray);

        OrderRecord record = new OrderRecord();
        record.orderId = Base64.encodeToString(buffer.array(), Base64.NO_WRAP);
        record.appKey = GameInitializerProvider.get().appKey;
        // The same createTime value is stored here and encoded into the id, so the two always
        // agree.
        record.createTime = createTime;

        record.paymentAmount = paymentAmount;
        record.paymentLevel = paymentLevel;
        record.paymentMcc = paymentMcc;
        record.productId = productId;

        record.extra = extra;

        return record;
    }

    public static class OrderResult {
        public final OrderAndUser request;
        public final String orderId;
        public final String encodedKey;

        public OrderResult(OrderAndUser request, String orderId, String encodedKey) {
            this.request = request;
            this.orderId = orderId;
            this.encodedKey = encodedKey;
        }
    }
}
