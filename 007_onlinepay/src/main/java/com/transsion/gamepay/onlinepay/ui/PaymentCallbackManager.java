/*
 * Keeps one process-wide instance that joins the pay page's WebView, held by SdkContextHolder, to
 * a fresh WebController, and passes the page's final result on to a listener. createController
 * must run before finishPayment, because createController sets the listener that finishPayment
 * calls.
 */
package com.transsion.gamepay.onlinepay.ui;

import android.view.ViewGroup;

/**
 * Puts the shared WebView into the pay page, builds its WebController with the JS bridge, and keeps
 * the page's result: code 0 until the page reports one.
 */
public class PaymentCallbackManager {

    private static final PaymentCallbackManager INSTANCE = new PaymentCallbackManager();

    private PayResult payResult = new PayResult();
    private PayResultListener listener;

    public static PaymentCallbackManager getInstance() {
        return INSTANCE;
    }

    public void attachContainer(ViewGroup container) {
        SdkContextHolder.getInstance().getWebViewHolder().attachTo(container);
    }

    /**
     * Starts a new page result. The bridge hands the jump target of a JS rule to
     * pageListener.openExternalUrl.
     */
    public WebController createController(PayResultListener resultListener,
                                          WebController.PageEventListener pageListener) {
        listener = resultListener;
        // Each call drops the previous result, so code reads 0 until finishPayment sets it.
        payResult = new PayResult();
        WebViewHolder holder = SdkContextHolder.getInstance().getWebViewHolder();
        WebController controller = new WebController(holder.getWebView());
        // The new controller's bridge is added to the shared WebView each time a controller is
        // built.
        holder.addJsBridge(controller.getJsBridge(pageListener));
        return controller;
    }

    public PayResult getPayResult() {
        return payResult;
    }

    public void finishPayment(int code, String msg) {
        // Stores the code before notifying, so a listener that reads getPayResult already sees it.
        payResult.code = code;
        listener.onPayResult(code, msg);
    }

    public static class PayResult {
        public int code;
    }

    public interface PayResultListener {
        void onPayResult(int resultCode, String resultMsg);
    }
}
