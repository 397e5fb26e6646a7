/*
 * Wraps a WebView so that page navigations are checked against typed regular-expression patterns,
 * and matches go to one shared UrlHandler. shouldOverrideUrlLoading tests each URL against the
 * pattern list. onPageFinished tests it against a separate fallback pattern and, on a match,
 * injects a script that reports form clicks through window.callJava. The bridge object from
 * getOrCreateBridge turns such a click into a notification request on the payment listener, stores
 * the outcome in ready, and then passes the fallback pattern to the handler. reset tears the page
 * down and clears handler, listener, bridge, fallback and ready so the wrapper can be set up
 * again.
 */
package com.transsion.gamepay.unipin.ui;

import android.text.TextUtils;
import android.util.Pair;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebViewOperator {

    /**
     * Type codes stored as the first element of each pattern pair and handed back unchanged to
     * UrlHandler, so the handler can tell which kind of URL matched.
     */
    public @interface PatternType {
        int TYPE_CLOSE_PAGE = 2;

        int TYPE_PAY_TIMEOUT = 3;

        int TYPE_PAYING = 4;

        int TYPE_PAY_RESULT = 5;

        int TYPE_OTHER_SCHEME = 6;

        int TYPE_APP_SCHEME = 7;
    }
    private final WebView webView;
    /**
     * Only addPatternAt takes this lock, holding the write side while it creates and appends to
     * urlPatterns.
     */
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
    private final ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();

    /**
     * Created on the first add and searched in insertion order, so when two patterns match a URL
     * the earlier one wins.
     */
    private ArrayList<Pair<Integer, String>> urlPatterns;
    /**
     * Only the first non-null handler passed to addPattern, addPatternAt or setFallbackPattern is
     * kept; later handlers are ignored until reset sets this back to null.
     */
    UrlHandler urlHandler;
    private ProgressListener progressListener;
    /**
     * Checked only after a page finishes loading, never during shouldOverrideUrlLoading.
     */
    Pair<Integer, String> fallbackPattern;
    private Object bridge;
    boolean ready;
    private final static String TAG = "WebViewOperator";
    private static final boolean DEBUG = false;

    public WebViewOperator(WebView webView) {
        this.webView = webView;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void setupWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            // Returning true tells the WebView the URL was handled and it should not load it, so
            // the handler's return value decides whether navigation continues.
            private boolean matchesAndHandle(String url) {
                Pair<Integer, String> pair = findPattern(url);
                if (pair != null) {
                    return handleMatch(pair);
                }
                return false;
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return matchesAndHandle(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (matchesFallback(url)) {
                    injectClickScript(view);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
    }

    private boolean handleMatch(Pair<Integer, String> pair) {
        if (urlHandler != null) {
            return urlHandler.handle(pair);
        }
        return false;
    }

    private boolean matchesFallback(String url) {
        if (fallbackPattern == null) {
            return false;
        }
        String regex = fallbackPattern.second;
        if(TextUtils.isEmpty(regex)){
            return false;
        }
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(url);
        return matcher.matches();
    }

    // Attaches a click listener to the page's form fields that calls back into the JS bridge.
    private void injectClickScript(WebView view) {
        // The three calls must run in this order: the first defines callback, the second defines
        // addClick, which uses callback, and the third runs addClick on elements with class
        // col-sm-10.
        view.loadUrl("javascript:var callback = function submitListener() {\n" +
                "            window.callJava.onSubmitClick();\n" +
                "        }");
        view.loadUrl("javascript:function addClick() {\n" +
                "            var es = document.getElementsByClassName(\"col-sm-10\");\n" +
                "            for (var index = 0; index < es.length; index++) {\n" +
                "                var element = es[index];\n" +
                "                element.addEventListener(\"click\", callback);\n" +
                "            }\n" +
                "        }");
        view.loadUrl("javascript:addClick();");
    }

    public void setFallbackPattern(@PatternType int type, String pattern, UrlHandler handler) {
        // An empty pattern returns before the handler is stored, so that call leaves the handler
        // unset.
        if (TextUtils.isEmpty(pattern)) {
            return;
        }
        if (urlHandler == null) {
            urlHandler = handler;
        }
        fallbackPattern = new Pair<>(type, pattern);
    }

    public void addPattern(@PatternType int type, String pattern, UrlHandler handler) {
        addPatternAt(type, pattern, -1, handler);
    }

    public void addPatternAt(@PatternType int type, String pattern, int index, UrlHandler handler) {
        if (TextUtils.isEmpty(pattern)) {
            return;
        }
        if (urlHandler == null) {
            urlHandler = handler;
        }
        writeLock.lock();
        if (urlPatterns == null) {
            urlPatterns = new ArrayList<>();
        }
        boolean exists = false;
        for (Pair<Integer, String> urlPattern : urlPatterns) {
            // A duplicate needs both the same type and the same regex text, so one regex added
            // under two types is stored twice.
            if (urlPattern.first == type && urlPattern.second.equals(pattern)) {
                exists = true;
                break;
            }
        }
        if (!exists) {
            urlPatterns.add(new Pair<>(type, pattern));
        }
        writeLock.unlock();
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setupChromeClient() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressListener != null) {
                    progressListener.onProgress(newProgress);
                }
            }
        });
    }

    private Pair<Integer, String> findPattern(String url) {
        if (urlPatterns == null) {
            return null;
        }
        if (urlPatterns.size() == 0) {
            return null;
        }

        for (Pair<Integer, String> pair : urlPatterns) {
            int type = pair.first;
            Pattern pattern = Pattern.compile(pair.second);
            Matcher matcher = pattern.matcher(url);
            boolean matches = matcher.matches();
            if (matches) {
                return new Pair<>(type, url);
            }
        }
        return null;
    }

    /**
     * Loading empty HTML replaces whatever page is showing before the history is cleared.
     */
    public void destroy() {
        // Blanks the page and its history before detaching. A WebView with no parent (not
        // attached, or already detached) has nothing to be removed from.
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        webView.clearHistory();
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
    }

    /**
     * The bridge is built once; later calls return the same object and ignore their listener. With
     * a null listener, onSubmit does nothing.
     */
    public Object getOrCreateBridge(@Nullable PaymentManager.PaymentActionListener paymentListener) {
        if (this.bridge == null) {
            this.bridge = new JsSubmitBridge(new JsSubmitBridge.SubmitListener() {
                @Override
                public void onSubmit() {
                    if (paymentListener != null) {
                        paymentListener.openNotifications(new PaymentManager.BooleanCallback() {
                            @Override
                            public void onResult(boolean opened) {
                                // Here the handler gets the fallback (type, regex) pair instead of
                                // a URL, and that pair is null if no fallback was set, which the
                                // @Nullable parameter permits.
                                ready = opened;
                                if (urlHandler != null) {
                                    urlHandler.handle(fallbackPattern);
                                }
                            }
                        });
                    }
                }
            });
        }
        return this.bridge;
    }

    public interface UrlHandler {
        boolean handle(@Nullable Pair<Integer, String> urlPair);
    }

    public interface ProgressListener {
        void onProgress(int progress);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * urlPatterns survives a reset, so old patterns still apply, and the next add call supplies a
     * new handler.
     */
    public void reset() {
        destroy();
        urlHandler = null;
        progressListener = null;
        bridge = null;
        fallbackPattern = null;
        ready = false;
    }
}
