/*
 * Shows a payment web page in a WebView run by a WebController and turns matching URLs into
 * payment results or external app launches. onCreate needs a current PayInfo, inflates the layout,
 * logs page creation, then runs initViews and startPayment. startPayment takes the URL and order
 * ID from the intent, gives the container to the shared PaymentCallbackManager, creates a
 * controller with this activity as listener and, for country code "ID", registers URL and script
 * rules. shouldIntercept maps a matched rule's numeric type to finishPayment calls or intent
 * launches. The urlHandled flag records whether the last external open succeeded.
 */
package com.transsion.gamepay.onlinepay.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.transsion.gamecore.track.TrackerHelper;
import com.transsion.gamepay.ipay.PayInfo;
import com.transsion.gamepay.onlinepay.PayLauncherImpl;
import com.transsion.gamepay.onlinepay.R;
import com.transsion.gamepay.onlinepay.flow.PageCallbackHandler;
import com.transsion.gamepay.onlinepay.model.ChannelCache;
import com.transsion.gamepay.onlinepay.model.FilterRegexByJsInfo;
import com.transsion.gamepay.onlinepay.model.FilterRegexWrap;
import com.transsion.gamepay.onlinepay.tracking.PageName;
import com.transsion.gamepay.onlinepay.tracking.athena.PaymentTracker;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**@hide*/
public class WebActivity extends AppCompatActivity
        implements
        View.OnClickListener,
        WebController.ProgressListener,
        WebController.PageEventListener,
        PaymentCallbackManager.PayResultListener,
        WebController.UrlRuleListener {

    private static final String TAG = "WebActivity";

    private static final boolean DEBUG = false;

    /**
     * EXTRA_URL and EXTRA_ORDER_ID must be non-empty, or startPayment finishes;
     * EXTRA_PAY_RESULT_URL is read by the rule builders to form the result-URL pattern.
     */
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_ORDER_ID = "extra_order_id";
    public static final String EXTRA_PAY_RESULT_URL = "extra_pay_result_url";

    /**
     * Priority given to the catch-all non-http rule, distinct from the 0 to 2 used by specific
     * rules.
     */
    private static final int DEFAULT_RULE_PRIORITY = 8;

    private WebController webController;
    private ProgressBar progressBar;
    private FrameLayout webContainer;
    private String orderId;
    // 表示URL是否有被处理过
    private boolean urlHandled;

    private void startPayment(PayInfo payInfo) {
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        orderId = getIntent().getStringExtra(EXTRA_ORDER_ID);
        if (TextUtils.isEmpty(orderId)) {
            finish();
            return;
        }
        PaymentCallbackManager callbackManager = PaymentCallbackManager.getInstance();
        callbackManager.attachContainer(webContainer);
        webController = callbackManager.createController(this, this);
        // Listeners and both clients are set before loadUrl, so progress and URL checks are in
        // place when the first page starts loading.
        webController.setUrlListener(this);
        webController.setProgressListener(this);
        webController.setupWebViewClient();
        webController.setupChromeClient();
        webController.loadUrl(url);

        // Only country code "ID" registers the rules and the submit script; any other code still
        // shows the page, without these rules, plus a not-supported toast.
        if ("ID".equals(payInfo.countryCode)) {
            List<FilterRegexWrap> rules = buildGopayRules();
            webController.registerRules(rules, this);
            injectSubmitScript();
        } else {
            Toast.makeText(this, R.string.onlinepay_no_support_currency, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 创建默认规则
     */
    private List<FilterRegexWrap> buildDefaultRules() {
        List<FilterRegexWrap> items = new ArrayList<>();
        String resultUrl = getIntent().getStringExtra(EXTRA_PAY_RESULT_URL);

        // 0. 指定规则, url = resultUrl + 任意字符
        items.add(new FilterRegexWrap(0,
                new Pair<>(WebController.RuleType.PAY_RESULT, resultUrl + ".+")));

        // 1. 传递规则, 互联网协议
        items.add(new FilterRegexWrap(DEFAULT_RULE_PRIORITY,
                new Pair<>(WebController.RuleType.OTHER_SCHEME, "^(?!https?://).*")));
        return items;
    }

    /**
     * 创建OVO规则
     */
    private List<FilterRegexWrap> buildOvoRules() {
        List<FilterRegexWrap> items = new ArrayList<>();
        String resultUrl = getIntent().getStringExtra(EXTRA_PAY_RESULT_URL);

        // 0. 指定规则, url = resultUrl + 任意字符
        items.add(new FilterRegexWrap(0,
                new Pair<>(WebController.RuleType.PAY_RESULT, resultUrl + ".+")));

        // 1. 指定规则, intent://.*scheme.*action.*end
        items.add(new FilterRegexWrap(1,
                new Pair<>(WebController.RuleType.INTENT_URI, "intent://.*scheme.*action.*end")));

        // 2. 传递规则, 互联网协议
        items.add(new FilterRegexWrap(DEFAULT_RULE_PRIORITY,
                new Pair<>(WebController.RuleType.OTHER_SCHEME, "^(?!https?://).*")));
        return items;
    }

    /**
     * 创建Gopay规则
     */
    private List<FilterRegexWrap> buildGopayRules() {
        List<FilterRegexWrap> items = new ArrayList<>();
        // A missing extra gives null, and string concatenation then turns the pattern into
        // "null.+".
        String resultUrl = getIntent().getStringExtra(EXTRA_PAY_RESULT_URL);

        // 0. 指定规则, url = resultUrl + 任意字符
        items.add(new FilterRegexWrap(0,
                new Pair<>(WebController.RuleType.PAY_RESULT, resultUrl + ".+")));

        // 1. 指定规则, 特定的scheme, 例如gopay
        items.add(new FilterRegexWrap(1,
                new Pair<>(WebController.RuleType.APP_SCHEME, "gojek://gopay/merchanttransfer.+")));

        // 2. 传递规则, 互联网协议
        items.add(new FilterRegexWrap(DEFAULT_RULE_PRIORITY,
                new Pair<>(WebController.RuleType.OTHER_SCHEME, "^(?!https?://).*")));

        return items;
    }

    /**
     * 创建DANA规则
     */
    private List<FilterRegexWrap> buildDanaRules() {
        List<FilterRegexWrap> items = new ArrayList<>();
        String resultUrl = getIntent().getStringExtra(EXTRA_PAY_RESULT_URL);

        // 0. 指定规则, url == resultUrl, 结束页面
        items.add(new FilterRegexWrap(0,
                new Pair<>(WebController.RuleType.PAY_RESULT, resultUrl)));

        // 1. 指定规则, 特定的scheme, 例如gopay
        items.add(new FilterRegexWrap(1,
                new Pair<>(WebController.RuleType.APP_SCHEME, "gojek://gopay/merchanttransfer.+")));

        // 2. 指定规则, 进入收银台页面
        items.add(new FilterRegexWrap(2,
                new Pair<>(WebController.RuleType.PAYING, "https*://m.dana.id/m/portal/cashier/checkout\\?.+")));

        // 3. 指定规则，支付出错页面，按超时失败处理
        items.add(new FilterRegexWrap(2,
                new Pair<>(WebController.RuleType.PAY_TIMEOUT, "https*://www.unipin.com/unibox/error/.+")));

        // 4. 传递规则, 互联网协议
        items.add(new FilterRegexWrap(DEFAULT_RULE_PRIORITY,
                new Pair<>(WebController.RuleType.OTHER_SCHEME, "^(?!https?://).*")));

        return items;
    }

    private void resetSession() {

    }

    private void releaseResources() {

    }

    /**
     * 注入JS脚本，提供Interface回调
     */
    private void injectSubmitScript() {
        // Builds a PAYING rule that pairs a checkout page URL pattern with one script; the script
        // list is empty when the rule is constructed and is filled once the key is known.
        List<String> items = new ArrayList<>();
        String host = new Uri.Builder().scheme("ovo").authority("notifications").build().toString();

        FilterRegexByJsInfo rule = new FilterRegexByJsInfo(
                WebController.RuleType.PAYING,
                "https*://airtime.codapayments.com/airtime/epc-checkout.+",
                host,
                items);
        // Computed before any script text exists and then embedded in it, so clicks report back
        // with the key the rule is registered under; a key of 12345 makes the script call
        // onSubmitClick("12345").
        int ruleKey = rule.computeHash();

        // The script sets continueClick as the onclick handler of every element with class
        // "continue". Each click waits 100 ms, then calls onSubmitClick only if the page's
        // isSubmitted is truthy.
        items.add(String.format("javascript:function continueClick () {\n" +
                "       setTimeout(function observeSub() {\n" +
                "          if(isSubmitted){\n" +
                "             window.callJava.onSubmitClick(\"%s\");\n" +
                "          }\n" +
                "       },100);\n" +
                "   }\n" +
                "   function addClick(){\n" +
                "       var list = document.getElementsByClassName('continue');\n" +
                "       for(var i in list){\n" +
                "           list[i].onclick = continueClick;\n" +
                "       }\n" +
                "   }\n" +
                "   addClick();", ruleKey));
        rule.setJsCodes(items);
        webController.registerRule(ruleKey, rule, this);
    }

    private void injectPaymentEngineScript() {
        List<String> items = new ArrayList<>();
        FilterRegexByJsInfo rule = new FilterRegexByJsInfo(
                WebController.RuleType.PAYING,
                "https*://www.paymentengine.online/ovo/post.+",
                "ovo://notifications",
                items);
        int ruleKey = rule.computeHash();

        items.add(String.format("javascript:var callback = function submitListener() {\n" +
                "       window.callJava.onSubmitClick(\"%s\");\n" +
                "   }\n", ruleKey));
        items.add("javascript:function addClick() {\n" +
                "       var es = document.getElementsByClassName(\"col-sm-10\");\n" +
                "       for (var index = 0; index < es.length; index++) {\n" +
                "           var element = es[index];\n" +
                "           element.addEventListener(\"click\", callback);\n" +
                "       }\n" +
                "   }");
        items.add("javascript:addClick();");
        rule.setJsCodes(items);
        webController.registerRule(ruleKey, rule, this);
    }


    /**
     * Must run before startPayment, which hands webContainer to the manager, and before any
     * onProgress call touches progressBar.
     */
    private void initViews() {
        setupToolbar();
        progressBar = findViewById(R.id.pb_web_progress);
        webContainer = findViewById(R.id.fl_web_webview);
    }

    /**
     * 顶部标题栏，点击时就会关闭Activity
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.web_toolbar);
        // The whole toolbar is the close control: any tap reaches onClick, which may report a
        // failure and then finishes the activity.
        toolbar.setOnClickListener(this);
    }

    /**
     * 一些URL没有注册scheme，通过解析intent，
     * 可以在URL字符串准备调起应用窗口。
     */
    private boolean openIntentUrl(String url) {

        try {
            new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        boolean result = false;
        try {
            // Parses an intent: URI. Adding BROWSABLE and clearing component and selector means
            // only browsable activities the system resolves can receive it, not a component named
            // inside the URI.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            // setFlags replaces any flags carried in the URI with NEW_TASK alone, which the
            // application context needs to start an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
            result = true;
        } catch (URISyntaxException | ActivityNotFoundException e) {
            e.printStackTrace();
        }

        // A parse error or no matching activity leaves urlHandled false; success sets it true for
        // isUrlHandled.
        urlHandled = result;

        return result;
    }

    /**
     * 启动来自请求的VIEW。
     */
    private boolean openResolvableIntent(String url) {
        // No scheme means no ACTION_VIEW target, so the method returns false; for example "abc"
        // parses with a null scheme.
        try {
            Uri uri = Uri.parse(url);
            if (TextUtils.isEmpty(uri.getScheme())) return false;

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            // Resolved before starting, so when no app handles the URI nothing is launched and no
            // jump is tracked. Unlike openIntentUrl, this leaves urlHandled unchanged.
            if (getPackageManager().resolveActivity(intent, 0) != null) {
                TrackerHelper.getTracker(PaymentTracker.class).trackPageJump(url);
                getApplicationContext().startActivity(intent);
                return true;
            } else {
                return false;

            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 跳转到显示支付渠道列表
     */
    private void navigateToChannelList() {

        // Reached from onPayResult with code 0. PayInfo and its paymentCore are required, and a
        // missing one throws an unchecked NullPointerException.
        PayInfo payInfo = PayLauncherImpl.getPayInfo();

        if (payInfo == null) {
            // 准备抛出异常
            throw new NullPointerException("payInfo must not be empty");
        }

        String paymentCore = payInfo.paymentCore;
        ChannelCache channelCache = PayLauncherImpl.getChannelCache();

        // 准备抛出异常
        if (TextUtils.isEmpty(paymentCore)) {
            throw new NullPointerException("paymentCore must not be empty");
        }

        List<? extends Parcelable> channelList = null;

        if (channelCache != null) {
            channelList = channelCache.channels;

            // Expiry is checked before the list, so an expired cache reports 6001 even when it
            // still holds channels, and no screen opens.
            if (channelCache.isExpired()) {
                PayLauncherImpl.notifyError(6001, "pay timeout");
                return;
            }

            if (channelList != null && channelList.size() > 0) {
                // Copied into a new ArrayList because putParcelableArrayListExtra takes an
                // ArrayList while the cache exposes a List.
                Intent intent = new Intent(this, PaymentMethodActivity.class);
                intent.putParcelableArrayListExtra(PaymentMethodActivity.EXTRA_PAY_CHANNEL_INFO,
                        new ArrayList<>(channelList));
                startActivity(intent);
                return;
            }
        }

        // Reached when the cache is null or its channel list is null or empty.
        PayLauncherImpl.notifyError(8001, "not found supported pay channel");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        PayInfo payInfo = PayLauncherImpl.getPayInfo();

        // A missing PayInfo finishes before the layout is inflated, so no views exist and nothing
        // is tracked.
        if (payInfo == null) {
            finish();
            return;
        }

        setContentView(R.layout.onlinepay_activity_web);

        TrackerHelper.getTracker(PaymentTracker.class).trackPageCreate(PageName.WEB_ACTIVITY);

        initViews();
        startPayment(payInfo);
    }

    @Override
    public void onClick(View v) {
        // Only Toolbar views act here; onBackPressed also routes through this check.
        if (v instanceof Toolbar) {
            // A current result code of 0 is reported as a failure with the close message before
            // finishing; any other code is left as recorded.
            if (PaymentCallbackManager.getInstance().getPayResult().code == 0) {
                PaymentCallbackManager.getInstance().finishPayment(0, "pay fail cause by CLOSE WEB_VIEW_ACTIVITY");
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key closes the screen only through
        // onClick's finish.
        onClick(findViewById(R.id.web_toolbar));
    }

    @Override
    public void onProgress(int progress) {
        if (progress == 100) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
        progressBar.setProgress(progress);
    }

    /**
     * 将规则分类，比如支付成功或失败，是否已经跳向外部的浏览器...
     */
    @Override
    public boolean shouldIntercept(Pair<Integer, String> rule) {

        // A null rule is not intercepted. The switch returns true only for code 5, or for 6, 7 and
        // 9 when the external open succeeds. Codes 2, 3 and 4 record a result but return false, as
        // do unlisted codes.
        if (rule == null) return false;

        switch (rule.first) {
            case 2:
                PaymentCallbackManager.getInstance().finishPayment(0, "pay fail cause by CLOSE WEB_VIEW_ACTIVITY");
                break;
            case 3:
                PaymentCallbackManager.getInstance().finishPayment(0, "pay fail cause by PAYMENT OVERTIME");
                break;
            case 4:
                PaymentCallbackManager.getInstance().finishPayment(1, null);
                break;
            case 5:
                PaymentCallbackManager.getInstance().finishPayment(1, null);
                finish();
                return true;
            case 6: {
                // 其他scheme的跳转
                return openResolvableIntent(rule.second);
            }
            // 7 and 9 record success with code 1 before trying to open the URL, so the success
            // stands even if the open fails.
            case 7: {
                // 指定应用scheme的跳转
                PaymentCallbackManager.getInstance().finishPayment(1, null);
                return openResolvableIntent(rule.second);
            }
            case 9: {
                // 通过Intent.parseUri的跳转
                PaymentCallbackManager.getInstance().finishPayment(1, null);
                return openIntentUrl(rule.second);
            }
            default:
                break;
        }

        return false;
    }

    @Override
    public void openExternalUrl(String url) {
        // Starts from the activity context; a null url or any exception, such as no app for the
        // URI, leaves urlHandled false.
        boolean result = false;

        if (url != null) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                result = true;
            } catch (Exception e) {
                // 无法打开时视为未处理
            }
        }

        urlHandled = result;
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void onPayResult(int resultCode, String resultMsg) {
        // Code 0 opens the channel list again and may throw if PayInfo is gone; other codes go to
        // PageCallbackHandler with this activity's orderId.
        if (resultCode == 0) {
            navigateToChannelList();
        } else {
            new PageCallbackHandler().onPageResult(orderId, resultCode, resultMsg);
        }
    }

    @Override
    public void resetUrlHandled() {
        // Clears the flag set by openIntentUrl or openExternalUrl, so isUrlHandled then reports
        // only later opens.
        urlHandled = false;
    }

    /**
     * 返回当前URL，是否有被处理过
     */
    @Override
    public boolean isUrlHandled() {
        return urlHandled;
    }

    @Override
    public void onUrlLoaded(String url) {
        // A missing PayInfo skips tracking; otherwise the load is reported with the order's
        // productId as element_id, not the loaded url.
        PayInfo payInfo = PayLauncherImpl.getPayInfo();
        if (payInfo == null) {
            return;
        }
        TrackerHelper.getTracker(PaymentTracker.class).trackPageLoad(payInfo.productId);
    }
}
