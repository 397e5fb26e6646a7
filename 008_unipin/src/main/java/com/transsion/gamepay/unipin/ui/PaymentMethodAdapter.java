/*
 * Shows a list of payment channels as rows, each with a name and an icon loaded by Glide. The
 * owner supplies the list through setChannels. A row click first creates an order for that
 * channel's code using the app's package name, then passes the row's position to the optional
 * OnItemClickListener.
 */
package com.transsion.gamepay.unipin.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.transsion.gamepay.unipin.R;
import com.transsion.gamepay.unipin.flow.OrderFlow;
import com.transsion.gamepay.unipin.jsonbean.PayChannelInfo;

import java.util.ArrayList;

public class PaymentMethodAdapter extends RecyclerView.Adapter<PaymentMethodAdapter.ChannelViewHolder> {
  private static final String TAG = "PaymentMethodAdapter";
  private static final boolean DEBUG = false;

  /**
   * Null until setChannels runs. The adapter keeps the caller's list itself, so later changes to
   * that list need another notify call.
   */
  private ArrayList<PayChannelInfo> channels;

  private final Context context;

  private OnItemClickListener clickListener;

  public void setOnItemClickListener(OnItemClickListener clickListener) {
    this.clickListener = clickListener;
  }

  public interface OnItemClickListener {

    void onItemClick(int position);
  }

  static class ChannelViewHolder extends RecyclerView.ViewHolder {
    private final ImageView iconView;
    private final TextView nameView;

    public ChannelViewHolder(@NonNull View itemView) {
      super(itemView);
      iconView = itemView.findViewById(R.id.iv_payment_method_icon);
      nameView = itemView.findViewById(R.id.tv_payment_method_card_name);
    }
  }

  public PaymentMethodAdapter(Context context) {
    this.context = context;
  }

  @NonNull
  @Override
  public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_payment_method, parent, false);
    return new ChannelViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull ChannelViewHolder holder, int position) {
    // Reads the holder's current adapter position rather than the position argument; a null entry
    // returns without binding anything.
    final PayChannelInfo channel = channels.get(holder.getAdapterPosition());
    if (channel == null) {
      return;
    }
    // 初始化视图
    holder.nameView.setText(channel.name);
    Glide.with(context).load(channel.icon).into(holder.iconView);

    // 初始化事件
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // createOrder always runs, even when no listener is set; the listener is told afterwards,
        // using the holder's current position.
        OrderFlow.createOrder(v.getContext().getPackageName(),channel.code);
        if (clickListener != null) {
          clickListener.onItemClick(holder.getAdapterPosition());
        }
      }
    });
  }

  @Override
  public int getItemCount() {
    // With no list set yet the count is 0, so the RecyclerView draws no rows; a list of three
    // channels gives 3.
    return channels == null ? 0 : channels.size();
  }

  public void setChannels(ArrayList<PayChannelInfo> channels) {
    this.channels = channels;
    notifyDataSetChanged();
  }
}
