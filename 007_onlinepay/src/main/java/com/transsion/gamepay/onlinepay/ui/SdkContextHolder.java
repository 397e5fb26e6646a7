/*
 * Owns a single WebViewHolder for the whole process. init builds its WebView, which
 * attachContainer and createController later reach through getWebViewHolder.
 */
package com.transsion.gamepay.onlinepay.ui;

import android.content.Context;

/**
 * Holds the one WebView of the pay pages, created on the main thread from the application context
 * when the launcher is initialised.
 */
public class SdkContextHolder {

    private static final SdkContextHolder INSTANCE = new SdkContextHolder();

    private final WebViewHolder webViewHolder = new WebViewHolder();

    public static SdkContextHolder getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        webViewHolder.createWebView(context);
    }

    /**
     * Package-private, so only classes in this package get the holder.
     */
    WebViewHolder getWebViewHolder() {
        return webViewHolder;
    }
}
