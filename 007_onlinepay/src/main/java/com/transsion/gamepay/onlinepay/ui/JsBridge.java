/*
 * Relays a string from page JavaScript to a Java callback given at construction.
 */
package com.transsion.gamepay.onlinepay.ui;

import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

/**@hide*/
public class JsBridge {

    public interface SubmitCallback {
        void onSubmit(String data);
    }

    private static final String JS_INTERFACE_OBJECT = "JsInterfaceObject";

    private static final boolean DEBUG = false;

    private final SubmitCallback callback;

    public JsBridge(@NonNull SubmitCallback callback) {
        this.callback = callback;
    }

    /**
     * 由网页中注入的JS脚本调用
     */
    @JavascriptInterface
    public void onSubmitClick(String data) {
        // Runs on the WebView's JavaScript thread, not the UI thread, so the callback must switch
        // threads before touching views.
        callback.onSubmit(data);
    }
}
