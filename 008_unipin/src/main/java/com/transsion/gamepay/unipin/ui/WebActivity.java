/*
 * Runs the web part of a payment. It loads a checkout URL into a WebView and watches navigations
 * through URL patterns, which route matches to handle() and from there to results on the
 * PaymentManager singleton. The order id, the container and the patterns are all set before the
 * first load. Closing by the toolbar or by back records a failure while the pay state code is
 * still 0.
 */
package com.transsion.gamepay.unipin.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.transsion.gamepay.unipin.R;
import com.transsion.gamepay.unipin.UnipinPayLauncher;
import com.transsion.gamepay.unipin.model.ChannelCache;
import com.transsion.gamepay.unipin.jsonbean.PayChannelInfo;

import java.util.ArrayList;
import java.util.List;

public class WebActivity extends AppCompatActivity implements View.OnClickListener,
    WebViewOperator.ProgressListener,
    WebViewOperator.UrlHandler,
    PaymentManager.PaymentActionListener {

  private static final String TAG = "WebActivity";
  private static final boolean DEBUG = false;
  public static final String EXTRA_URL = "extra_url";
  public static final String EXTRA_ORDER_ID = "extra_order_id";
  public static final String EXTRA_PAY_RESULT_URL = "extra_pay_result_url";

  private ProgressBar progressBar;
  private FrameLayout frameLayout;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Without PayInfo the activity closes before inflating anything.
    if (UnipinPayLauncher.getPayInfo() == null) {
      finish();
      return;
    }

    setContentView(R.layout.activity_web);
    // Views are bound first because initPayFlow hands frameLayout to PaymentManager as the WebView
    // container.
    bindViews();
    initPayFlow();
  }


  private void initPayFlow() {
    String url = getIntent().getStringExtra(EXTRA_URL);
    if (TextUtils.isEmpty(url)) {
      finish();
      return;
    }
    String orderId = getIntent().getStringExtra(EXTRA_ORDER_ID);
    if (TextUtils.isEmpty(orderId)) {
      finish();
      return;
    }
    // Unlike the URL and the order id, the result URL is not checked and is passed on as given,
    // even when null.
    String resultUrl = getIntent().getStringExtra(EXTRA_PAY_RESULT_URL);

    PaymentManager paymentManager = PaymentManager.getInstance();
    paymentManager.setOrderId(orderId);
    paymentManager.setContainer(frameLayout);

    WebViewOperator operator = paymentManager.createOperator(this, this);
    operator.setProgressListener(this);
    operator.setupWebViewClient();
    operator.setupChromeClient();

    // Every pattern is registered with this activity as handler before loadUrl, so even the first
    // navigation is matched.
    operator.addPatternAt(
        WebViewOperator.PatternType.TYPE_PAY_RESULT,
        resultUrl,
        0,
        this
    );
    operator.addPatternAt(
        WebViewOperator.PatternType.TYPE_APP_SCHEME,
        "gojek://gopay/merchanttransfer.+",
        2,
        this
    );
    operator.addPatternAt(
        WebViewOperator.PatternType.TYPE_PAYING,
        "https*://m.dana.id/m/portal/cashier/checkout\\?.+",
        2,
        this
    );
    operator.addPatternAt(
        WebViewOperator.PatternType.TYPE_PAY_TIMEOUT,
        "https*://www.unipin.com/unibox/error/.+",
        2,
        this
    );
    operator.addPattern(
        WebViewOperator.PatternType.TYPE_OTHER_SCHEME,
        "^((?!https?://)).*",
        this
    );

    operator.setFallbackPattern(
        WebViewOperator.PatternType.TYPE_PAYING,
        "https*://www.paymentengine.online/ovo/post.+",
        this
    );

    operator.loadUrl(url);
  }

  private void bindViews() {
    bindToolbar();
    progressBar = findViewById(R.id.pb_web_progress);
    frameLayout = findViewById(R.id.fl_web_webview);
  }

  private void bindToolbar() {
    Toolbar toolbar = findViewById(R.id.web_toolbar);
    toolbar.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    if (v instanceof Toolbar) {
      // finishPay is called only while the pay state code is 0, so closing after the state has
      // changed records nothing. The activity closes in both cases.
      if (PaymentManager.getInstance().getPayState().code == 0) {
        PaymentManager.getInstance().finishPay(
            0,
        "pay fail cause by CLOSE WEB_VIEW_ACTIVITY"
        );
      }
      finish();
    }
  }

  @Override
  public void onBackPressed() {
    // Back runs the same close path as the toolbar instead of the default handling.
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

  @Override
  public boolean handle(Pair<Integer, String> data) {
    if (data == null) {
      return false;
    }
    PaymentManager manager = PaymentManager.getInstance();
    // Codes 2 and 3 record failures, 4 records success, 5 records success and closes, 6 only opens
    // an external app, and 7 records success and then opens one. Only 5, 6 and 7 can return true;
    // unknown codes return false.
    switch (data.first) {
      case 2:
        manager.finishPay(0,
            "pay fail cause by CLOSE WEB_VIEW_ACTIVITY");
        break;
      case 6:
        return openExternalApp(data.second);
        case 4:
        {
          manager.finishPay(1,null);
        }
        break;
      case 7:
        {
          manager.finishPay(1,null);
          return openExternalApp(data.second);
        }
      case 5:
        manager.finishPay(1,null);
        finish();
        return true;
      case 3:
        manager.finishPay(0,"pay fail cause by PAYMENT OVERTIME");
        break;
    }
    return false;
  }

  private boolean openExternalApp(String url) {
    try {
      Uri uri = Uri.parse(url);
      // A string with no scheme, such as abc, parses to an empty scheme and is rejected before any
      // intent is built.
      if (TextUtils.isEmpty(uri.getScheme())) {
        return false;
      }
      Intent intent = new Intent(Intent.ACTION_VIEW,
          uri);
      // NEW_TASK is required because the intent is started from the application context, which has
      // no task of its own.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.addCategory("android.intent.category.DEFAULT");
      PackageManager packageManager = getPackageManager();
      // Resolving first returns false when no app handles the URI, instead of letting
      // startActivity throw.
      ResolveInfo info = packageManager.resolveActivity(intent, 0);
      if (info == null) {
        return false;
      }
      getApplicationContext().startActivity(intent);
      return true;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  @Override
  public void showPayChannels() {
    ChannelCache cache = UnipinPayLauncher.getChannelCache();
    if (cache != null) {
      List<PayChannelInfo> channels = cache.channels;
      // An expired cache reports 6001 and stops. A live cache with at least one channel opens the
      // channel screen. A null cache or an empty list falls through to 8001.
      if (cache.isExpired()) {
        UnipinPayLauncher.notifyFailure(
            6001, "pay timeout");
        return;
      } else {
        if (channels != null && channels.size() > 0) {
          // 拉起支付通道页面
          Intent intent = new Intent(this, UnipinPayChannelActivity.class);
          intent.putParcelableArrayListExtra(UnipinPayChannelActivity.EXTRA_PAY_CHANNEL_INFO_KEY,
              new ArrayList<>(channels)
          );
          startActivity(intent);
          return;
        }
      }
    }
    UnipinPayLauncher.notifyFailure(
        8001, "not found supported pay channel");
  }

  @Override
  public void onClose() {
    finish();
  }

  @Override
  public void openNotifications(PaymentManager.BooleanCallback callback) {
    boolean open;
    try {
      Uri uri = Uri.parse("ovo://notifications");
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      intent.addCategory("android.intent.category.DEFAULT");
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // Starting with no app for the URI throws; the exception is caught and the callback gets
      // false.
      startActivity(intent);
      open = true;
    } catch (Exception e) {
      open = false;
    }
    callback.onResult(open);
  }
}
