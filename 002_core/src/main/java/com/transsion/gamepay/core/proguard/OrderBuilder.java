/*
 * Builds payment order records and the signed request that wraps them. createSignedOrder gets the
 * account digest from AccountHelper and passes it to createOrder, which derives the order id from
 * an MD5 of that digest plus the current time. It then pairs the record with the account info in
 * an OrderRequest. The Base64 of the digest is the sign, and the order id joined to it is the
 * order key. encryptOrder wraps an existing record with fresh account info and hands it to
 * DataParse to produce an encrypted result.
 */
package com.transsion.gamepay.core.proguard;

import android.util.Base64;
import android.util.Pair;

import com.transsion.game.datastore.util.MD5Utils;
import com.transsion.gamecore.account.AccountHelper;
import com.transsion.gamecore.bean.AccountInfo;
import com.transsion.gamecore.bean.GcmEncryptResult;
import com.transsion.gamecore.track.TrackerAccount;
import com.transsion.gamecore.util.DataParse;
import com.transsion.gamecore.util.HexUtil;
import com.transsion.gamepay.core.PayInitializer;
import com.transsion.gamepay.core.jsonbean.OrderRecord;
import com.transsion.gamepay.core.jsonbean.OrderRequest;

import java.nio.ByteBuffer;

// OrderId生成器，
public class OrderBuilder {

    /**
     * Immutable result of createSignedOrder: the request to send, the key built from order id and
     * sign, and the sign itself.
     */
    public static class SignedOrder {
        public final OrderRequest request;

        public final String orderKey;
        public final String sign;

        public SignedOrder(OrderRequest request, String orderKey, String sign) {
            this.request = request;
            this.orderKey = orderKey;
            this.sign = sign;
        }
    }

    public static SignedOrder createSignedOrder(String amount,
                                                String supportLevelId,
                                                String mcc,
                                                String productId,
                                                String cpOrderId,
                                                String extra,
                                                TrackerAccount account) {
        Pair<AccountInfo, byte[]> pair = AccountHelper.getAccountDigest(account);
        OrderRecord orderRecord = createOrder(pair.second, amount, supportLevelId, mcc, productId, cpOrderId, extra);
        String storedSign = Base64.encodeToString(pair.second, Base64.NO_WRAP);
        // The order id and the sign are both standard NO_WRAP Base64, whose alphabet has no
        // hyphen, so the key splits unambiguously at its single hyphen.
        String orderKey = orderRecord.orderId + "-" + storedSign;
        OrderRequest orderRequest = new OrderRequest(orderRecord, pair.first);
        return new SignedOrder(orderRequest, orderKey, storedSign);
    }

    public static OrderRecord createOrder(byte[] digest,
                                          String amount,
                                          String supportLevelId,
                                          String mcc,
                                          String productId,
                                          String cpOrderId, String extra) {
        // [MD5(encrypt info), timestamp]
        byte[] hash = MD5Utils.md5ToBytes(digest);
        // The buffer holds the hash followed by exactly 8 bytes for the timestamp. With a 16-byte
        // MD5 it is 24 bytes, which Base64 encodes to 32 characters with no padding.
        ByteBuffer buffer = ByteBuffer.allocate(hash.length + 8);
        buffer.put(hash);
        // The same timestamp goes into both the id and createTime. Two orders for the same digest
        // in the same millisecond therefore get identical ids.
        long now = System.currentTimeMillis();
        buffer.put(HexUtil.longToBytes(now));

        OrderRecord order = new OrderRecord();
        order.orderId = Base64.encodeToString(buffer.array(), Base64.NO_WRAP);
        // appKey and subId come from the shared PayInitializer, not from the caller.
        PayInitializer initializer = ExecutorHolder.getInstance();
        order.appKey = initializer.appKey;
        order.subId = initializer.subId;
        order.createTime = now;
        order.paymentAmount = amount;
        order.paymentLevel = supportLevelId;
        order.paymentMcc = mcc;
        order.productId = productId;
        order.cpOrderId = cpOrderId;
        order.extra = extra;
        return order;
    }

    /**
     * Unlike createSignedOrder, this looks up account info with no digest and keeps the record's
     * existing order id.
     */
    public static GcmEncryptResult encryptOrder(OrderRecord order, TrackerAccount account) {
        AccountInfo accountInfo = AccountHelper.getAccountInfo(account);
        OrderRequest request = new OrderRequest(order, accountInfo);
        return DataParse.requestFormat(request);
    }

}
