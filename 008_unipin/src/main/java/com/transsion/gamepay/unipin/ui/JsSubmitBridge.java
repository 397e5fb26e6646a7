/*
 * Relays a page-script submit click to the SubmitListener given at construction.
 */
package com.transsion.gamepay.unipin.ui;

import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

public class JsSubmitBridge {

  private static final String TAG = "JsInterfaceObject";
  private static final boolean DEBUG = false;

  private final SubmitListener listener;

  public JsSubmitBridge(@NonNull SubmitListener listener) {
    this.listener = listener;
  }

  /**
   * WebView calls this from its own background thread, not the main thread, so onSubmit must post
   * any view work.
   */
  @JavascriptInterface
  public void onSubmitClick() {
    listener.onSubmit();
  }

  public interface SubmitListener {

    void onSubmit();
  }
}
