/*
 * Stand-in for the game SDK backend, which can't be had here: the rules of its endpoints (login,
 * price tiers, game products, order upload and query, pay channels, online order creation) and the
 * state they keep (device uids, uploaded orders, billing notifications, online orders).
 */
package com.transsion.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Each endpoint takes the decrypted params (null when the request had none) and returns the answer
 * object, or throws {@link ApiException} with the code and msg for the envelope.
 */
public class StubBackend {

    public static final int CODE_SUCCESS = 1000;
    /** Malformed envelope, or params missing or lacking a required field. */
    public static final int CODE_BAD_REQUEST = 1001;
    /** A wrapped key or iv that the private key can't unwrap, or params that don't decrypt. */
    public static final int CODE_BAD_KEY = 1002;
    public static final int CODE_UNKNOWN_GAME = 2001;
    public static final int CODE_UNKNOWN_CHANNEL = 2002;

    /** order/query statusCode of an order this server has never seen (counted as failed by the client). */
    public static final String STATUS_CODE_NOT_FOUND = "203404";

    private final StubData data;
    private final String baseUrl;

    /** Device (uuid|androidId) to uid, so one device keeps its uid across logins. */
    private final Map<String, String> uids = new ConcurrentHashMap<>();
    /** orderId to the OrderRecord as last uploaded. */
    private final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    /** orderId to the billing service's latest notification for it. */
    private final Map<String, BillingNotice> billing = new ConcurrentHashMap<>();
    /** orderId to the online orders made by v2/order/create. */
    private final Map<String, OnlineOrder> onlineOrders = new ConcurrentHashMap<>();
    private final AtomicLong orderSeq = new AtomicLong();

    public StubBackend(StubData data, String baseUrl) {
        this.data = data;
        this.baseUrl = baseUrl;
    }

    public static class ApiException extends Exception {
        public final int code;

        public ApiException(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** Answer of login (LoginResult). */
    public static class LoginResult {
        public String uid;
        public String token;
        public String code;
    }

    /** Answer of order/query (PaymentVerifyResponse): status 0 unpaid, 1 failed, 2 paid, 3 paying. */
    public static class PaymentVerifyResponse {
        public Integer status;
        public String statusCode;
        public String completeTime;
        public String paymentChannel;
        public Integer paymentType;
    }

    /** Entry of the v2/game/channel-list answer (PayChannelInfo). */
    public static class ChannelInfo {
        public String id;
        public String code;
        public String name;
        public String icon;
        public String category;
    }

    /** Answer of v2/order/create (CreateOrderResponse). */
    public static class CreateOrderResponse {
        public String orderId;
        public String url;
        public String listenerUrl;
        public Long createTime;
    }

    /** What the billing service reported on an order. */
    public static class BillingNotice {
        public String orderNum;
        public Integer status;
        public String statusCode;
        public Integer paymentType;
        public String paymentChannel;
        public long time;
    }

    /** An order made by v2/order/create, as sent. */
    public static class OnlineOrder {
        public String orderId;
        public long createTime;
        public JsonObject order;
        public JsonObject user;
    }

    // ---- /game-sdk/api/login: AccountInfo -> LoginResult

    public LoginResult login(JsonElement params) throws ApiException {
        JsonObject account = object(params, "params");
        String uuid = string(account, "uuid");
        String androidId = string(account, "androidId");
        if (isEmpty(uuid) && isEmpty(androidId)) {
            throw new ApiException(CODE_BAD_REQUEST, "uuid or androidId required");
        }
        String device = (uuid == null ? "" : uuid) + "|" + (androidId == null ? "" : androidId);
        String uid = uids.get(device);
        if (uid == null) {
            String fresh = newId();
            uid = uids.putIfAbsent(device, fresh);
            if (uid == null) {
                uid = fresh;
            }
        }
        LoginResult result = new LoginResult();
        result.uid = uid;
        result.token = newId();
        return result;
    }

    // ---- /game-sdk/api/gear/conf: no params -> [BaseConfigBean]

    public List<StubData.Tier> gearConf() {
        return data.tiers;
    }

    // ---- /game-sdk/api/v1/game/product-gear: {app_key} -> [GameConfigBean]

    public List<StubData.Game> productGear(JsonElement params) throws ApiException {
        String appKey = string(object(params, "params"), "app_key");
        if (isEmpty(appKey)) {
            throw new ApiException(CODE_BAD_REQUEST, "app_key required");
        }
        List<StubData.Game> games = new ArrayList<>();
        for (StubData.Game game : data.games) {
            if (appKey.equals(game.game_app_key)) {
                StubData.Game copy = new StubData.Game();
                copy.game_app_key = game.game_app_key;
                copy.aries_pay_status = game.aries_pay_status;
                copy.online_pay_status = game.online_pay_status;
                copy.appeal_status = game.appeal_status;
                copy.appeal_url = absolute(game.appeal_url);
                copy.product = game.product;
                games.add(copy);
            }
        }
        return games;
    }

    // ---- /game-sdk/api/order/upload: {order: OrderRecord, user} -> the stored orderId

    public String orderUpload(JsonElement params) throws ApiException {
        JsonObject order = object(object(params, "params").get("order"), "order");
        String orderId = string(order, "orderId");
        if (isEmpty(orderId)) {
            throw new ApiException(CODE_BAD_REQUEST, "order.orderId required");
        }
        orders.put(orderId, order.deepCopy());
        return orderId;
    }

    // ---- /game-sdk/api/order/query: {order: {orderId}, user} -> PaymentVerifyResponse

    /**
     * The billing service's notification decides paid or failed. Without one, the uploaded order
     * answers failed (1) or paying (3) as uploaded and unpaid (0) otherwise: created (4), started
     * (5), and a paid state the game reported itself all stay unpaid until billing says so. An
     * online order is unpaid; an order never seen answers no status with {@link #STATUS_CODE_NOT_FOUND}.
     */
    public PaymentVerifyResponse orderQuery(JsonElement params) throws ApiException {
        JsonObject order = object(object(params, "params").get("order"), "order");
        String orderId = string(order, "orderId");
        if (isEmpty(orderId)) {
            throw new ApiException(CODE_BAD_REQUEST, "order.orderId required");
        }
        PaymentVerifyResponse response = new PaymentVerifyResponse();
        BillingNotice notice = billing.get(orderId);
        JsonObject stored = orders.get(orderId);
        if (notice != null) {
            response.status = notice.status;
            response.statusCode = notice.statusCode;
            response.completeTime = String.valueOf(notice.time);
            response.paymentChannel = notice.paymentChannel;
            response.paymentType = notice.paymentType;
        } else if (stored != null) {
            int uploaded = stored.has("paymentStatus") ? stored.get("paymentStatus").getAsInt() : 0;
            response.status = uploaded == 1 || uploaded == 3 ? uploaded : 0;
            response.statusCode = string(stored, "errorCode");
            response.paymentChannel = string(stored, "paymentChannel");
            response.paymentType = stored.has("paymentType") && !stored.get("paymentType").isJsonNull()
                    ? stored.get("paymentType").getAsInt() : null;
        } else if (onlineOrders.containsKey(orderId)) {
            response.status = 0;
            response.paymentType = 1;
        } else {
            response.statusCode = STATUS_CODE_NOT_FOUND;
        }
        return response;
    }

    // ---- /game-sdk/api/v2/game/channel-list: {paymentAmount, currency, paymentCore} -> [PayChannelInfo]

    public List<ChannelInfo> channelList(JsonElement params) throws ApiException {
        JsonObject body = object(params, "params");
        String currency = string(body, "currency");
        String paymentCore = string(body, "paymentCore");
        if (isEmpty(currency) || isEmpty(paymentCore)) {
            throw new ApiException(CODE_BAD_REQUEST, "currency and paymentCore required");
        }
        List<ChannelInfo> list = new ArrayList<>();
        for (StubData.Channel channel : data.channels) {
            if (paymentCore.equals(channel.paymentCore) && channel.currency != null
                    && channel.currency.contains(currency)) {
                ChannelInfo info = new ChannelInfo();
                info.id = channel.id;
                info.code = channel.code;
                info.name = channel.name;
                info.icon = absolute(channel.icon);
                info.category = channel.category;
                list.add(info);
            }
        }
        return list;
    }

    // ---- /game-sdk/api/v2/order/create: {order: RequestOrder, user} -> CreateOrderResponse

    public CreateOrderResponse orderCreate(JsonElement params) throws ApiException {
        JsonObject body = object(params, "params");
        JsonObject order = object(body.get("order"), "order");
        String appKey = string(order, "appKey");
        String channelCode = string(order, "paymentChannel");
        if (isEmpty(appKey) || isEmpty(channelCode)) {
            throw new ApiException(CODE_BAD_REQUEST, "order.appKey and order.paymentChannel required");
        }
        if (findGame(appKey) == null) {
            throw new ApiException(CODE_UNKNOWN_GAME, "unknown app key " + appKey);
        }
        if (findChannel(channelCode) == null) {
            throw new ApiException(CODE_UNKNOWN_CHANNEL, "unknown pay channel " + channelCode);
        }
        OnlineOrder online = new OnlineOrder();
        online.createTime = System.currentTimeMillis();
        online.orderId = "SO" + online.createTime + orderSeq.incrementAndGet();
        online.order = order.deepCopy();
        JsonElement user = body.get("user");
        online.user = user != null && user.isJsonObject() ? user.getAsJsonObject().deepCopy() : null;
        onlineOrders.put(online.orderId, online);

        CreateOrderResponse response = new CreateOrderResponse();
        response.orderId = online.orderId;
        response.url = baseUrl + "pay/" + online.orderId;
        response.listenerUrl = string(order, "jumpUrl");
        response.createTime = online.createTime;
        return response;
    }

    // ---- /stub/billing/notify (plain JSON from the billing stand-in): {orderNum, status, ...}

    /**
     * orderNum is what the billing service got from the game: "orderId-digest[-customizeOrderId]";
     * order ids and Base64 digests hold no "-", so the orderId is the part before the first one.
     */
    public String billingNotify(JsonElement body) throws ApiException {
        JsonObject notice = object(body, "body");
        String orderNum = string(notice, "orderNum");
        if (isEmpty(orderNum) || !notice.has("status")) {
            throw new ApiException(CODE_BAD_REQUEST, "orderNum and status required");
        }
        int dash = orderNum.indexOf('-');
        String orderId = dash < 0 ? orderNum : orderNum.substring(0, dash);
        BillingNotice stored = new BillingNotice();
        stored.orderNum = orderNum;
        stored.status = notice.get("status").getAsInt();
        stored.statusCode = string(notice, "statusCode");
        stored.paymentChannel = string(notice, "paymentChannel");
        stored.paymentType = notice.has("paymentType") && !notice.get("paymentType").isJsonNull()
                ? notice.get("paymentType").getAsInt() : null;
        stored.time = System.currentTimeMillis();
        billing.put(orderId, stored);
        return orderId;
    }

    public OnlineOrder onlineOrder(String orderId) {
        return onlineOrders.get(orderId);
    }

    public StubData.Channel findChannel(String code) {
        for (StubData.Channel channel : data.channels) {
            if (channel.code != null && channel.code.equals(code)) {
                return channel;
            }
        }
        return null;
    }

    private StubData.Game findGame(String appKey) {
        for (StubData.Game game : data.games) {
            if (appKey.equals(game.game_app_key)) {
                return game;
            }
        }
        return null;
    }

    /** Paths of the data file ("/appeal") become URLs on this server. */
    private String absolute(String url) {
        return url != null && url.startsWith("/") ? baseUrl + url.substring(1) : url;
    }

    private static JsonObject object(JsonElement element, String name) throws ApiException {
        if (element == null || !element.isJsonObject()) {
            throw new ApiException(CODE_BAD_REQUEST, name + " missing or not an object");
        }
        return element.getAsJsonObject();
    }

    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
