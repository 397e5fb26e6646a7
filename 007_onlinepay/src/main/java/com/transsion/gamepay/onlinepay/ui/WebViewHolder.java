/*
 * Keeps one WebView for a payment page, built, configured and attached on the main thread.
 * createWebView builds the view at once when called on the main thread and otherwise posts to a
 * shared main-thread handler, then stores it under the write lock; getWebView reads it under the
 * read lock. attachTo also runs directly or posts, empties the container and moves the view out of
 * any old parent before adding it. Both posts use the same handler, so a create then an attach
 * from one background thread run in that order.
 */
package com.transsion.gamepay.onlinepay.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class WebViewHolder {

    private static final String TAG = "WebViewInfo";
    private static final boolean DEBUG = false;
    /**
     * Shared by all instances and created on first use; volatile so the second, unlocked read in
     * getMainHandler sees a fully built handler.
     */
    private static volatile Handler mainHandler;
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
    private final ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();
    /**
     * Null until the creation runnable has run; each createWebView call replaces any earlier view.
     */
    private WebView webView;

    private void configureSettings(WebView webView) {
        final WebSettings settings = webView.getSettings();
        // Every load goes to the network; nothing is served from the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Together these lay the page out at its declared viewport width and then zoom out so it
        // fits the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        webView.setHorizontalScrollbarOverlay(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setSaveFormData(false);
        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Blocks plain HTTP resources on HTTPS pages; the setting only exists from API 21.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Images load automatically only on API 19 and up; below that they stay off.
        settings.setLoadsImagesAutomatically(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
    }

    private void doAttach(ViewGroup container) {
        // Empties the container so the WebView ends up its only child.
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }

        readLock.lock();
        final ViewParent parent = webView.getParent();
        // A view can have just one parent; adding it while still attached elsewhere throws
        // IllegalStateException.
        if (parent != null) {
            ((ViewGroup) parent).removeView(webView);
        }
        container.addView(webView);
        readLock.unlock();
    }

    // Lazily creates the main-thread handler (double-checked locking).
    private static Handler getMainHandler() {
        Handler handler = mainHandler;
        if (handler == null) {
            synchronized (WebViewHolder.class) {
                handler = mainHandler;
                if (handler == null) {
                    mainHandler = handler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return handler;
    }

    public WebView getWebView() {
        WebView view;
        readLock.lock();
        view = webView;
        readLock.unlock();
        return view;
    }

    public void createWebView(final Context context) {
        Runnable creation = new Runnable() {
            @Override
            public void run() {
                // The application context keeps the view from holding on to an activity.
                WebView view = new WebView(context.getApplicationContext());
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
                view.setLayoutParams(params);
                configureSettings(view);

                writeLock.lock();
                webView = view;
                writeLock.unlock();
            }
        };
        // On the main thread the view is made at once, so an attach that follows finds it.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            creation.run();
        } else {
            getMainHandler().post(creation);
        }
    }

    public void attachTo(final ViewGroup container) {
        Looper mainLooper = Looper.getMainLooper();
        if (Thread.currentThread() == mainLooper.getThread()) {
            doAttach(container);
        } else {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    doAttach(container);
                }
            });
        }
    }

    @SuppressLint("JavascriptInterface")
    public void addJsBridge(Object jsInterface) {
        // Page scripts reach the object under this name; the field is read without the lock, so
        // the creation runnable must already have run.
        webView.addJavascriptInterface(jsInterface, "callJava");
    }
}
