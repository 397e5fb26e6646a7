/*
 * Screen for picking a payment channel: it shows the host app's icon and name, the payment
 * currency and amount, and the list of channels. Views and the adapter are built in onCreateView,
 * then onViewCreated logs a page-create event and loads the data, so the adapter exists before
 * data reaches it. Channels come from the fragment arguments and the amount from PayLauncherImpl;
 * if either is missing the screen stays empty. Picking a channel closes the hosting activity after
 * the adapter has already started the order.
 */
package com.transsion.gamepay.onlinepay.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.transsion.gamecore.track.TrackerHelper;
import com.transsion.gamepay.ipay.PayInfo;
import com.transsion.gamepay.onlinepay.R;
import com.transsion.gamepay.onlinepay.PayLauncherImpl;
import com.transsion.gamepay.onlinepay.jsonbean.PayChannelInfo;
import com.transsion.gamepay.onlinepay.tracking.athena.PaymentTracker;

import java.util.ArrayList;

public class PaymentMethodFragment extends Fragment {

    private static final String TAG = "PaymentMethodFragment";
    private static final boolean DEBUG = false;
    private Context context;
    private ImageView icon;
    private TextView nameText;
    private TextView currencyText;
    private TextView priceText;
    /**
     * Built in initViews and filled later in loadData, which depends on initViews having run
     * first.
     */
    private PaymentMethodAdapter adapter;

    private void initViews(View root) {
        icon = root.findViewById(R.id.iv_channel_icon);
        nameText = root.findViewById(R.id.tv_channel_name);
        currencyText = root.findViewById(R.id.tv_channel_currency);
        priceText = root.findViewById(R.id.tv_channel_price);
        RecyclerView recyclerView = root.findViewById(R.id.rv_channel_content);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(
                new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        adapter = new PaymentMethodAdapter(context);
        // By the time this is called the adapter has logged the click and started the order, so
        // closing the activity is all that is left.
        adapter.setOnItemClickListener(new PaymentMethodAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int idx) {
                // Null once the fragment is detached; the check keeps a late tap from throwing.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void loadData() {
        ArrayList<PayChannelInfo> list = null;
        Bundle data = getArguments();
        if (data != null) {
            // The key must match the one the caller used when building the arguments.
            list = data.getParcelableArrayList("extra_pay_channel_info");
        }

        if (null == list) {
            // Logs the page-destroy event and returns, leaving the list, name and price views
            // empty.
            onDestroy();
            return;
        }
        final PayInfo payInfo = PayLauncherImpl.getPayInfo();
        if (payInfo == null) {
            onDestroy();
            return;
        }
        adapter.setData(list);
        // Filled after the list so the header shows only when there is data to pay with.
        showAppInfo();

        currencyText.setText(payInfo.payCurrency);
        priceText.setText(payInfo.payAmount);
    }

    private void showAppInfo() {
        // The package comes from the running app's context, so the icon and label are those of the
        // app hosting this payment screen.
        final String packageName = context.getApplicationContext().getPackageName();
        final PackageManager pm = context.getPackageManager();
        try {
            final Drawable draw = pm.getApplicationIcon(packageName);
            icon.setImageDrawable(draw);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        final String appName = pm.getApplicationLabel(context.getApplicationInfo()).toString();
        nameText.setText(appName);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.onlinepay_fragment_payment_method, container, false);
        final Context inflaterContext = root.getContext();
        // The application context is kept, so the adapter's Glide loads and the package lookups
        // follow the application's lifetime rather than this fragment's.
        context = inflaterContext.getApplicationContext();
        initViews(root);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PaymentTracker tracker = TrackerHelper.getTracker(PaymentTracker.class);
        tracker.trackPageCreate("PaymentMethodFragment");
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PaymentTracker tracker = TrackerHelper.getTracker(PaymentTracker.class);
        tracker.trackPageDestroy("PaymentMethodFragment");
    }
}
