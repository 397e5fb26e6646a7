/*
 * Shows the payment channels passed in the intent inside a single fragment, under an action bar
 * with a black back arrow. onCreate requires a current PayInfo from PayLauncherImpl, else it
 * finishes. showPayChannels then hands the channel list to PaymentMethodFragment. Leaving by the
 * Up button or the back key reports a cancelled payment through PageCallbackHandler with code 0
 * and no order ID.
 */
package com.transsion.gamepay.onlinepay.ui;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.transsion.gamepay.ipay.PayInfo;
import com.transsion.gamepay.onlinepay.PayLauncherImpl;
import com.transsion.gamepay.onlinepay.R;
import com.transsion.gamepay.onlinepay.flow.PageCallbackHandler;

import java.util.ArrayList;

/**@hide*/
public class PaymentMethodActivity extends AppCompatActivity {

    private final static String TAG = "PaymentMethodAct";

    private final static boolean DEBUG = false;

    public static final String EXTRA_PAY_CHANNEL_INFO = "extra_pay_channel_info";

    private void showPayChannels() {

        // Runs before the channel check, so the bar is styled even when the activity is about to
        // finish.
        setupActionBar();

        ArrayList<Parcelable> channels = getIntent().getParcelableArrayListExtra(EXTRA_PAY_CHANNEL_INFO);

        // A missing extra closes the screen without a cancellation report, unlike the back and Up
        // paths.
        if (channels == null) {
            finish();
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        String tag = PaymentMethodFragment.class.getCanonicalName();
        // After recreation the FragmentManager already holds the fragment under this tag. Reusing
        // it avoids a second instance, and the reused one keeps its original arguments rather than
        // this intent's list.
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new PaymentMethodFragment();

            Bundle arguments = new Bundle();
            arguments.putParcelableArrayList(EXTRA_PAY_CHANNEL_INFO, channels);
            fragment.setArguments(arguments);
        }

        // replace, not add, so the container holds one fragment even when the found instance is
        // committed again.
        fragmentManager.beginTransaction().replace(R.id.fl_pay_channel, fragment, tag).commit();
    }

    private void reportPayCancelled() {
        new PageCallbackHandler().onPageResult(null, 0, "pay fail cause by CLOSE PAY_CHANNEL_ACTIVITY");
    }

    // 显示ToolBar
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Show the Up button in the action bar.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            // An empty title leaves only the Up arrow visible.
            actionBar.setTitle("");
        }
        applyBackIconTint();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        PayInfo payInfo = PayLauncherImpl.getPayInfo();
        // Checked before setContentView, so a missing PayInfo finishes the activity with no layout
        // inflated.
        if (payInfo == null) {
            finish();
            return;
        }

        setContentView(R.layout.onlinepay_activity_payment_method);

        showPayChannels();
    }

    /**
     * 点击图标触发onSupportNavigateUp()
     * 点击返回键，则由onBackPressed处理
     */
    @Override
    public boolean onSupportNavigateUp() {

        // Reported before finish; together with onBackPressed this covers both ways out of the
        // screen.
        reportPayCancelled();

        finish();

        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {

        // super runs first and finishes the activity, since the fragment was not added to a back
        // stack; the cancellation is reported afterwards regardless.
        super.onBackPressed();

        reportPayCancelled();
    }

    /**
     * 修改ActionBar返回按钮的图标颜色
     */
    protected void applyBackIconTint() {
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
        if (upArrow != null) {
            // BlendModeColorFilter exists only from API 29; older versions use the PorterDuff
            // overload, with SRC_ATOP tinting the arrow's opaque pixels black.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                upArrow.setColorFilter(new BlendModeColorFilter(Color.BLACK, BlendMode.SRC_ATOP));
            } else {
                upArrow.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            }
            if (getSupportActionBar() != null) {
                getSupportActionBar().setHomeAsUpIndicator(upArrow);
            }
        }
    }
}
