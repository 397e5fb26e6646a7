/*
 * Owns one WebView and builds and attaches it on the main thread, whichever thread calls.
 * createWebView makes and configures the view, attachWebView moves it into a container, and
 * addBridge exposes a Java object to its pages. A read-write lock guards the webView field between
 * the thread that sets it and the threads that read it.
 */
package com.transsion.gamepay.unipin.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class WebViewManager {

  private static final String TAG = "WebViewInfo";
  private static final boolean DEBUG = false;
  private static volatile Handler mainHandler;

  /**
   * The write lock is taken only to publish a new view; getWebView and attaching take the read
   * lock.
   */
  private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
  private final Lock readLock = lock.readLock();
  private final Lock writeLock = lock.writeLock();

  private WebView webView;

  public WebView getWebView() {
    readLock.lock();
    WebView view = webView;
    readLock.unlock();
    return view;
  }

  private void configureSettings(WebView webView) {
    WebSettings settings = webView.getSettings();
    // Every load goes to the network, pages are scaled to fit the screen width, and JavaScript and
    // DOM storage are enabled.
    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    settings.setUseWideViewPort(true);
    settings.setLoadWithOverviewMode(true);

    webView.setHorizontalScrollbarOverlay(true);
    webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    settings.setJavaScriptEnabled(true);
    settings.setSupportZoom(true);
    settings.setJavaScriptCanOpenWindowsAutomatically(true);
    settings.setAllowFileAccess(true);
    settings.setSaveFormData(false);
    settings.setDomStorageEnabled(true);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      settings.setLoadsImagesAutomatically(true);
    } else {
      settings.setLoadsImagesAutomatically(false);
    }
  }

  public void createWebView(Context context) {
    Runnable creation = new Runnable() {
      @Override
      public void run() {
        // Built with the application context, so the view holds no reference to the calling
        // activity.
        WebView webView = new WebView(context.getApplicationContext());
        ViewGroup.LayoutParams params =
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        configureSettings(webView);
        writeLock.lock();
        WebViewManager.this.webView = webView;
        writeLock.unlock();
      }
    };
    // On the main thread the view is made at once, so an attach that follows finds it.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      creation.run();
    } else {
      // Off the main thread this call returns before the view exists. An attachWebView posted
      // later through the same handler runs after this creation.
      getMainHandler().post(creation);
    }
  }

  private void attachToContainer(ViewGroup container) {
    if (container.getChildCount() > 0) {
      container.removeAllViews();
    }
    readLock.lock();
    // A view may have only one parent, so it is removed from its old container first; addView
    // would otherwise throw.
    ViewParent parent = webView.getParent();
    if (parent != null) {
      ViewGroup realParent = (ViewGroup) parent;
      realParent.removeView(webView);
    }
    container.addView(webView);
    readLock.unlock();
  }

  public void attachWebView(final ViewGroup container) {
    Looper mainLooper = Looper.getMainLooper();
    if (Thread.currentThread() == mainLooper.getThread()) {
      attachToContainer(container);
    } else {
      getMainHandler().post(new Runnable() {
        @Override
        public void run() {
          attachToContainer(container);
        }
      });
    }
  }

  @SuppressLint("JavascriptInterface")
  public void addBridge(Object bridge) {
    // Pages reach the object as window.callJava; on API 17 and later only its @JavascriptInterface
    // methods are callable.
    webView.addJavascriptInterface(bridge,
        "callJava");
  }


  private static Handler getMainHandler() {
    // Double-checked locking: the volatile field makes the handler built inside the synchronized
    // block visible to other threads once it is published.
    if (mainHandler == null) {
      synchronized (WebViewManager.class) {
        if (mainHandler == null) {
          mainHandler = new Handler(Looper.getMainLooper());
        }
      }
    }
    return mainHandler;
  }
}
