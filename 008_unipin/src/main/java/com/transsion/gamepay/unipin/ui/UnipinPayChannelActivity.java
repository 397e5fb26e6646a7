/*
 * Hosts PaymentMethodFragment for the channel list passed in its intent, under an action bar with
 * no title and a black back arrow. It finishes at once when there is no PayInfo or no channel
 * list. It reports a close result through PageCallbackHelper when the user leaves by the up button
 * or by back.
 */
package com.transsion.gamepay.unipin.ui;

import android.content.Intent;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.transsion.gamepay.unipin.R;
import com.transsion.gamepay.unipin.UnipinPayLauncher;
import com.transsion.gamepay.unipin.flow.PageCallbackHelper;
import com.transsion.gamepay.unipin.jsonbean.PayChannelInfo;

import java.util.ArrayList;

public class UnipinPayChannelActivity extends AppCompatActivity {

  private static final String TAG = "UnipinPayChannelAct";
  private static final boolean DEBUG = false;

  /**
   * Key shared by the intent extra and the fragment's argument bundle for the ArrayList of
   * PayChannelInfo.
   */
  public static final String EXTRA_PAY_CHANNEL_INFO_KEY = "extra_pay_channel_info";


  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Checked before setContentView, so nothing is inflated when there is no PayInfo.
    if (UnipinPayLauncher.getPayInfo() == null) {
      finish();
      return;
    }

    setContentView(R.layout.activity_unipin_pay_channel);
    showChannelFragment();
  }

  private void showChannelFragment() {
    setupActionBar();
    Intent intent = getIntent();
    ArrayList<PayChannelInfo> channelInfo = intent.getParcelableArrayListExtra(
        EXTRA_PAY_CHANNEL_INFO_KEY);
    if (channelInfo == null) {
      finish();
      return;
    }
    FragmentManager fragmentManager = getSupportFragmentManager();
    String tag = PaymentMethodFragment.class.getCanonicalName();
    // After recreation the fragment manager has already restored the fragment under this tag with
    // its old arguments, so it is reused instead of built twice. The replace then keeps a single
    // instance in the container.
    Fragment fragment = fragmentManager.findFragmentByTag(tag);
    if (fragment == null) {
      fragment = new PaymentMethodFragment();
      Bundle bundle = new Bundle();
      bundle.putParcelableArrayList(EXTRA_PAY_CHANNEL_INFO_KEY, channelInfo);
      fragment.setArguments(bundle);
    }
    fragmentManager.beginTransaction()
        .replace(R.id.fl_pay_channel, fragment, tag)
        .commit();
  }


  @Override
  public boolean onSupportNavigateUp() {
    // Up reports the close and finishes here; back, below, sends the same report after its default
    // handling.
    reportClosed();
    finish();
    return super.onSupportNavigateUp();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    reportClosed();
  }

  private void reportClosed() {
    // Each close builds a new PageCallbackHelper and passes it null, code 0 and a close message.
    new PageCallbackHelper().onPageResult(null,0,"pay fail cause by CLOSE PAY_CHANNEL_ACTIVITY");

  }

  private void setupActionBar() {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeButtonEnabled(true);
      actionBar.setTitle("");
    }
    setupBackIcon();
  }

  protected void setupBackIcon() {
    Drawable arrowDrawable = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
    if (arrowDrawable == null) {
      return;
    }
    // API 29 added BlendModeColorFilter and deprecated the PorterDuff overload. Both paths paint
    // the arrow black, and SRC_ATOP keeps the arrow shape's transparency.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      arrowDrawable.setColorFilter(new BlendModeColorFilter(Color.BLACK, BlendMode.SRC_ATOP));
    } else {
      arrowDrawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
    }
    if (getSupportActionBar() != null) {
      getSupportActionBar().setHomeAsUpIndicator(arrowDrawable);
    }
  }
}
