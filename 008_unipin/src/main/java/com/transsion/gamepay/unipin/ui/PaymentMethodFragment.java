/*
 * Screen that lists the payment channels passed in its arguments, along with the host app's icon
 * and label and the pending payment's currency and amount. onCreateView inflates the layout, keeps
 * the application context, and wires the RecyclerView and adapter. onViewCreated then fills them
 * in, so the views and adapter exist before any data is set. Clicking a channel makes the adapter
 * create an order, and this fragment then finishes its activity.
 */
package com.transsion.gamepay.unipin.ui;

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

import com.transsion.gamepay.ipay.PayInfo;
import com.transsion.gamepay.unipin.R;
import com.transsion.gamepay.unipin.UnipinPayLauncher;
import com.transsion.gamepay.unipin.jsonbean.PayChannelInfo;

import java.util.ArrayList;

public class PaymentMethodFragment extends Fragment {

  private static final String TAG = "PaymentMethodFragment";
  private static final boolean DEBUG = false;

  /**
   * Application context taken in onCreateView and reused for the layout manager, the divider, the
   * adapter and the package lookups.
   */
  private Context context;

  private ImageView appIconView;
  private TextView appNameView;
  private TextView currencyView;
  private TextView priceView;
  private PaymentMethodAdapter adapter;

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    populateData();
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_payment_method, container, false);
    context = root.getContext().getApplicationContext();
    bindViews(root);
    return root;
  }

  private void bindViews(View root) {
    appIconView = root.findViewById(R.id.iv_channel_icon);
    appNameView = root.findViewById(R.id.tv_channel_name);
    currencyView = root.findViewById(R.id.tv_channel_currency);
    priceView = root.findViewById(R.id.tv_channel_price);

    RecyclerView recyclerView = root.findViewById(R.id.rv_channel_content);
    recyclerView.setLayoutManager(new LinearLayoutManager(context));
    recyclerView.addItemDecoration(new DividerItemDecoration(
        context,
        DividerItemDecoration.VERTICAL)
    );
    adapter = new PaymentMethodAdapter(context);
    // Finishes the hosting activity after a channel is chosen; getActivity() is null once the
    // fragment is detached, hence the check.
    adapter.setOnItemClickListener(new PaymentMethodAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(int position) {
        if (getActivity() != null) {
          getActivity().finish();
        }
      }
    });
    recyclerView.setAdapter(adapter);
  }

  private void populateData() {
    ArrayList<PayChannelInfo> channelInfo;
    Bundle bundle = getArguments();
    if (bundle != null) {
      // The activity stores the list under its own key when it creates this fragment; a missing
      // bundle or key yields null.
      channelInfo = bundle.getParcelableArrayList(UnipinPayChannelActivity.EXTRA_PAY_CHANNEL_INFO_KEY);
    } else {
      channelInfo = null;
    }
    if (channelInfo == null) {
      onDestroy();
      return;
    }
    // Currency and amount come from the launcher's shared PayInfo, not from the fragment
    // arguments.
    PayInfo payInfo = UnipinPayLauncher.getPayInfo();
    if (payInfo == null) {
      onDestroy();
      return;
    }
    adapter.setChannels(channelInfo);
    showAppInfo();
    currencyView.setText(payInfo.payCurrency);
    priceView.setText(payInfo.payAmount);
  }

  private void showAppInfo() {
    // The package name is that of the app running this code, so the icon and label shown are that
    // app's own.
    Context appContext = context.getApplicationContext();
    String packageName = appContext.getPackageName();

    PackageManager packageManager = context.getPackageManager();
    try {
      Drawable icon = packageManager.getApplicationIcon(packageName);
      appIconView.setImageDrawable(icon);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    String name = packageManager.getApplicationLabel(
        context.getApplicationInfo()).toString();
    appNameView.setText(name);
  }
}
