/*
 * Drives one WebView through regex rules on URLs. On each navigation, filters added by
 * addUrlFilter are checked in ascending priority. The first filter that matches the whole URL goes
 * to the interceptor, whose answer decides whether the WebView loads the URL. Rules added by
 * registerRule are keyed by int and carry two things: scripts loaded when a matching page
 * finishes, and the text and pair used when the JS bridge reports a submit. setupWebViewClient and
 * setupChromeClient must be called before navigation and progress reach any of this, and reset
 * empties it all.
 */
package com.transsion.gamepay.onlinepay.ui;

import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.transsion.gamepay.onlinepay.model.FilterRegexByJsInfo;
import com.transsion.gamepay.onlinepay.model.FilterRegexWrap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebController {

    private static final String TAG = "WebController";
    private static final boolean DEBUG = false;
    private final WebView webView;
    /**
     * Only the write half of this lock is taken, around changes to items.
     */
    private final ReentrantReadWriteLock itemsLock = new ReentrantReadWriteLock();
    private final ReentrantReadWriteLock.WriteLock itemsWriteLock = itemsLock.writeLock();
    private final ReentrantReadWriteLock rulesLock = new ReentrantReadWriteLock();
    private final ReentrantReadWriteLock.WriteLock rulesWriteLock = rulesLock.writeLock();
    private final ReentrantReadWriteLock.ReadLock rulesReadLock = rulesLock.readLock();
    /**
     * The first non-null interceptor given to registerRule or addUrlFilter is kept; later ones are
     * ignored until reset clears it.
     */
    private UrlInterceptor interceptor;
    private ProgressListener progressListener;
    private Object jsBridge;
    private ArrayList<FilterRegexWrap> items;
    private UrlListener urlListener;
    private SparseArray<FilterRegexByJsInfo> rules;

    public WebController(WebView webView) {
        this.webView = webView;
    }

    /**
     * Returns true only when a filter matches and the interceptor asks to intercept. No match or
     * no interceptor gives false, so the WebView loads the URL.
     */
    private boolean handleUrl(String url) {
        Pair<Integer, String> pair = matchRule(url);
        if (pair != null) {
            return notifyInterceptor(pair);
        }
        return false;
    }

    private boolean notifyInterceptor(Pair<Integer, String> pair) {
        if (interceptor != null) {
            return interceptor.shouldIntercept(pair);
        }
        return false;
    }

    /**
     * Walks the rules in ascending key order, which is SparseArray's iteration order. Returns the
     * scripts of the first rule whose regex matches the whole URL, or null when none matches or
     * there are no rules.
     */
    private List<String> findScriptsForUrl(String url) {
        List<String> result = null;
        rulesReadLock.lock();
        if (rules != null) {
            for (int i = 0; i < rules.size(); i++) {
                final FilterRegexByJsInfo info = rules.valueAt(i);
                final String infoRegex = info.getRegex();
                if (!TextUtils.isEmpty(infoRegex)) {
                    // The pattern is compiled on every call, and matches() needs the whole URL to
                    // match, not just a part of it.
                    final Matcher matcher = Pattern.compile(infoRegex).matcher(url);
                    if (matcher.matches()) {
                        result = info.getJsCodes();
                        break;
                    }
                }
            }
        }
        rulesReadLock.unlock();
        return result;
    }

    private void loadUrls(WebView webView, List<String> urls) {
        for (String url : urls) {
            webView.loadUrl(url);
        }
    }

    /**
     * Items are kept sorted by ascending priority, so the lowest priority number wins. The pair
     * holds the filter type and the matched URL, not the regex. Example: a type 5 filter at
     * priority 3 and a type 2 filter at priority 1 both match; the result is (2, url).
     */
    private Pair<Integer, String> matchRule(String url) {
        if (null == items || items.size() == 0) {
            return null;
        }
        for (FilterRegexWrap wrap : items) {
            final Integer type = wrap.mPair.first;
            final String regex = wrap.mPair.second;
            final Matcher matcher = Pattern.compile(regex).matcher(url);
            if (matcher.matches()) {
                return new Pair<>(type, url);
            }
        }
        return null;
    }

    private String lookupRuleText(Integer ruleKey) {
        rulesReadLock.lock();
        final FilterRegexByJsInfo info = rules == null ? null : rules.get(ruleKey);
        String result = null;
        if (info != null) {
            result = info.getResultText();
        }
        rulesReadLock.unlock();
        return result;
    }

    public void loadUrl(String url) {
        if (urlListener != null) {
            urlListener.onUrlLoaded(url);
        }
        webView.loadUrl(url);
    }

    public void setupWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (urlListener != null) {
                    urlListener.onUrlLoaded(url);
                }
                return handleUrl(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                List<String> codes;
                // Scripts are loaded only once the page has finished, and only for the first rule
                // that matches the finished URL.
                if ((codes = findScriptsForUrl(url)) != null) {
                    loadUrls(view, codes);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
    }

    /**
     * An empty regex makes the whole call a no-op, interceptor included. A key that is already
     * present keeps its first rule, so registering it again changes nothing.
     */
    public void registerRule(int ruleKey, @NonNull FilterRegexByJsInfo info, UrlInterceptor interceptor) {
        final String regex = info.getRegex();
        if (TextUtils.isEmpty(regex)) {
            return;
        }
        if (this.interceptor == null) {
            this.interceptor = interceptor;
        }

        rulesWriteLock.lock();
        if (null == rules) {
            rules = new SparseArray<>();
        }
        if (rules.get(ruleKey) == null) {
            rules.put(ruleKey, info);
        }
        rulesWriteLock.unlock();
    }

    /**
     * Returns the rule's filter type and its regex, or null for an unknown key or when no rules
     * exist.
     */
    public Pair<Integer, String> getRulePair(Integer ruleKey) {
        rulesReadLock.lock();
        FilterRegexByJsInfo info = rules == null ? null : rules.get(ruleKey);
        rulesReadLock.unlock();
        if (info == null) {
            return null;
        }
        return new Pair<>(info.getFilterType(), info.getRegex());
    }

    public void registerRules(List<FilterRegexWrap> items, UrlInterceptor interceptor) {
        for (FilterRegexWrap wrap : items) {
            addUrlFilter(wrap.mPair.first, wrap.mPair.second, wrap.priority, interceptor);
        }
    }

    // Adds a URL filter once and keeps the list sorted by ascending priority.
    public void addUrlFilter(@RuleType int filterType, String regex, int priority, UrlInterceptor interceptor) {
        // An empty regex returns before the interceptor is taken, so such a call leaves everything
        // as it was.
        if (TextUtils.isEmpty(regex)) {
            return;
        }
        if (this.interceptor == null) {
            this.interceptor = interceptor;
        }
        itemsWriteLock.lock();
        if (null == items) {
            items = new ArrayList<>();
        }
        boolean add = true;
        // A filter counts as a duplicate when wrap.matches accepts the same type and regex. A
        // duplicate keeps its original priority.
        for (FilterRegexWrap wrap : items) {
            if (wrap.matches(filterType, regex)) {
                add = false;
            }
        }
        if (add) {
            items.add(new FilterRegexWrap(priority, new Pair<>(filterType, regex)));
            final int itemsSize = items.size();
            if (itemsSize > 1) {
                // Collections.sort is stable, so filters of equal priority stay in the order they
                // were added. Example: priorities added as 5, 1, 5 end up as 1, 5, 5, with the
                // first 5 still ahead.
                Collections.sort(items, new Comparator<FilterRegexWrap>() {
                    @Override
                    public int compare(FilterRegexWrap o1, FilterRegexWrap o2) {
                        return o1.priority - o2.priority;
                    }
                });
            }
        }
        itemsWriteLock.unlock();
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    public void setUrlListener(UrlListener listener) {
        this.urlListener = listener;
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

    /**
     * Loading an empty HTML page blanks what was shown, and clearHistory drops back navigation.
     * The WebView is then removed from its parent, since a view can have only one parent. With no
     * parent the removal is skipped, which is what lets reset run twice.
     */
    public void clearWebView() {
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        webView.clearHistory();
        if (webView.getParent() != null) {
            ((ViewGroup) (webView.getParent())).removeView(webView);
        }
    }

    /**
     * The bridge is built once per controller. The listener from the first call is captured, and
     * later calls return the same bridge and ignore their own listener.
     */
    public Object getJsBridge(@Nullable PageEventListener listener) {
        if (jsBridge == null) {
            jsBridge = new JsBridge(new JsBridge.SubmitCallback() {
                @Override
                public void onSubmit(String ruleKey) {
                    if (listener != null) {
                        // The key arrives as a string, and Integer.valueOf throws on a non-numeric
                        // one. With no rule under the key, the listener gets null and the
                        // interceptor gets a null pair.
                        listener.openExternalUrl(lookupRuleText(Integer.valueOf(ruleKey)));
                    }
                    notifyInterceptor(getRulePair(Integer.valueOf(ruleKey)));
                }
            });
        }
        return jsBridge;
    }

    /**
     * Blanks and detaches the WebView and drops the filters, rules, interceptor, progress listener
     * and bridge, so the next getJsBridge builds a new bridge; urlListener is kept.
     */
    public void reset() {
        clearWebView();
        interceptor = null;
        progressListener = null;
        jsBridge = null;
        items = null;
        rules = null;
    }

    public @interface RuleType {
        int CLOSE_PAGE = 2;
        int PAY_TIMEOUT = 3;
        int PAYING = 4;
        int PAY_RESULT = 5;
        int OTHER_SCHEME = 6;
        int APP_SCHEME = 7;
        int VALUE_8 = 8;
        int INTENT_URI = 9;
    }

    public interface ProgressListener {
        void onProgress(int progress);
    }

    /**
     * Gets the matched pair and returns true to stop the load. The pair is null when a submit
     * names a key with no rule.
     */
    public interface UrlInterceptor {
        boolean shouldIntercept(@Nullable Pair<Integer, String> pair);
    }

    public interface UrlListener {
        void onUrlLoaded(String url);
    }

    public interface UrlRuleListener extends UrlInterceptor, UrlListener {
    }

    public interface PageEventListener {
        void openExternalUrl(String url);

        void finishActivity();

        void resetUrlHandled();

        boolean isUrlHandled();
    }
}
