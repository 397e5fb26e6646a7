/*
 * Process-wide singleton that ties one reusable WebView to whichever pay screen is current. init
 * creates the WebView; setContainer and then createOperator move it into that screen and register
 * the listener's JS bridge; finishPay routes the page's result. setOrderId must come before
 * finishPay so the result carries the right order. createOperator must run before a code-0
 * finishPay, which calls the stored listener.
 */
package com.transsion.gamepay.unipin.ui;

import android.content.Context;
import android.widget.FrameLayout;

import com.transsion.gamepay.unipin.flow.PageCallbackHelper;

/**
 * Owns the shared pay WebView and the state of the current web page: its order id and its result
 * code (0 until the page reports one). A result of 0 goes back to the channel list and closes the
 * page; any other result goes to PageCallbackHelper with the order id.
 */
public class PaymentManager {

    /**
     * Created once when the class loads, so every caller shares the same WebView, order id and pay
     * state.
     */
    private static final PaymentManager INSTANCE = new PaymentManager();

    private final WebViewManager webViewManager = new WebViewManager();
    private final PayState payState = new PayState();
    private String orderId;
    private FrameLayout container;
    private PaymentActionListener listener;

    public static PaymentManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        webViewManager.createWebView(context);
    }

    /**
     * A new order starts a new page, so its result code starts at 0 again.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
        payState.code = 0;
    }

    public void setContainer(FrameLayout container) {
        this.container = container;
    }

    /**
     * Moves the shared WebView into the container and exposes the page's JS bridge as "callJava".
     */
    public WebViewOperator createOperator(Context context, PaymentActionListener listener) {
        // Replaces any earlier listener, so results reported later reach only the newest screen.
        this.listener = listener;
        // Uses the container stored by setContainer, so setContainer has to be called first.
        webViewManager.attachWebView(container);
        WebViewOperator operator = new WebViewOperator(webViewManager.getWebView());
        webViewManager.addBridge(operator.getOrCreateBridge(listener));
        return operator;
    }

    public PayState getPayState() {
        return payState;
    }

    public void finishPay(int code, String msg) {
        payState.code = code;
        // For example, code 0 calls showPayChannels and then onClose on the current listener. Code
        // 1 with order id "o1" becomes onPageResult("o1", 1, msg) instead.
        if (code == 0) {
            listener.showPayChannels();
            listener.onClose();
        } else {
            new PageCallbackHelper().onPageResult(orderId, code, msg);
        }
    }

    public interface PaymentActionListener {

        void showPayChannels();

        void onClose();

        void openNotifications(BooleanCallback callback);
    }

    public interface BooleanCallback {

        void onResult(boolean opened);
    }

    /**
     * Returned by reference from getPayState, so holders see later changes made by setOrderId and
     * finishPay.
     */
    public static class PayState {
        public int code;
    }
}
