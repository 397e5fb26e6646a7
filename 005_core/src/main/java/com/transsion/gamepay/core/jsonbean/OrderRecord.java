/*
 * Holds one payment order's fields, with paymentStatus set to one of the three PAY_STATE
 * constants: 0 not paid, 1 failed, 2 succeeded. errorCode is a boxed Integer and can therefore be
 * null, while the primitive long timestamps default to 0 when never set.
 */
package com.transsion.gamepay.core.jsonbean;

import androidx.annotation.NonNull;

@SuppressWarnings("unused")
public class OrderRecord {

    /** 未支付 */
    public static final int PAY_STATE_NOT_PAY = 0;

    /** 支付失败 */
    public static final int PAY_STATE_PAY_FAILURE = 1;

    /** 支付成功 */
    public static final int PAY_STATE_PAY_SUCCESS = 2;

    //订单号
    public String orderId;

    //游戏appKey
    public String appKey;

    //应用 ID
    public String gameId;

    //商品ID
    public String productId;

    public String productName;

    public String productDesc;

    //商品价格
    public String paymentAmount;

    //商品货币类型
    public String paymentCurrency;

    /**
     * Declared as a primitive long, so a record whose creation time was never assigned reads as 0.
     */
    public long createTime;

    /** 服务器订单号 */
    public String ariesOrderId;

    /**
     * @see OrderRecord#PAY_STATE_NOT_PAY
     * @see OrderRecord#PAY_STATE_PAY_FAILURE
     * @see OrderRecord#PAY_STATE_PAY_SUCCESS
     */
    public int paymentStatus;

    public String paymentLevel;

    public String paymentMcc;

    public String extra;

    /** 支付错误码 */
    public Integer errorCode;

    /** 服务器回调支付回调时间 */
    public long ariesCallbackTime;

    public String net;

    @NonNull
    @Override
    public String toString() {
        // The printed form leaves out ariesOrderId, errorCode, ariesCallbackTime and net, so logs
        // built from it show none of those values.
        return "OrderRecord{" +
                "orderId='" + orderId + '\'' +
                ", appKey='" + appKey + '\'' +
                ", gameId='" + gameId + '\'' +
                ", productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", paymentAmount='" + paymentAmount + '\'' +
                ", paymentCurrency='" + paymentCurrency + '\'' +
                ", createTime=" + createTime +
                ", paymentStatus=" + paymentStatus +
                ", paymentLevel='" + paymentLevel + '\'' +
                ", paymentMcc='" + paymentMcc + '\'' +
                ", extra='" + extra + '\'' +
                '}';
    }
}
