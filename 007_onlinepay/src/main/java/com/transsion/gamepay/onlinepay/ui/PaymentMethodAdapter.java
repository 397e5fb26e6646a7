/*
 * Shows a list of payment channels as rows, putting a category header and separator line above the
 * first row of each run of channels that share a category. Callers hand the list in through
 * setData, which stores the reference and redraws everything; getItemCount reads the same list, so
 * a null list shows no rows. Tapping a row logs a tracking event with the channel id, starts an
 * order with the app's package name and the channel code, then tells the registered listener the
 * row's position.
 */
package com.transsion.gamepay.onlinepay.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.transsion.gamecore.track.TrackerHelper;
import com.transsion.gamepay.onlinepay.R;
import com.transsion.gamepay.onlinepay.jsonbean.PayChannelInfo;
import com.transsion.gamepay.onlinepay.flow.OrderFlow;
import com.transsion.gamepay.onlinepay.tracking.athena.PaymentTracker;

import java.util.ArrayList;

public class PaymentMethodAdapter extends RecyclerView.Adapter<PaymentMethodAdapter.PaymentMethodViewHolder> {

    private static final String TAG = "PaymentMethodAdapter";
    private static final boolean DEBUG = false;
    private final Context context;
    /**
     * Held as passed in, not copied; changes the caller makes to this list are only redrawn after
     * another setData call.
     */
    private ArrayList<PayChannelInfo> channels;
    private OnItemClickListener listener;

    public PaymentMethodAdapter(Context context) {
        this.context = context;
    }

    // True when the item at position starts a new category group.
    private boolean isCategoryStart(ArrayList<PayChannelInfo> list, int position) {
        if (list == null || list.size() <= 0) {
            return false;
        }
        if (position >= list.size() || position < 0) {
            return false;
        }
        PayChannelInfo info = list.get(position);
        if (info == null) {
            return false;
        }
        if (position == 0) {
            return true;
        }
        // Only the item just before is compared, so categories A, A, B, A mark starts at positions
        // 0, 2 and 3.
        final String lastCategory = list.get(position - 1).category;
        // An empty or null category before this row means a group starts only if this row has a
        // category: null then "Card" is a start, null then null is not.
        if (TextUtils.isEmpty(lastCategory)) {
            return !TextUtils.isEmpty(list.get(position).category);
        }
        final String curCategory = list.get(position).category;
        // A non-empty previous category against a null current one counts as a start, since equals
        // on null returns false.
        return !lastCategory.equals(curCategory);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public PaymentMethodViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View itemView = inflater.inflate(R.layout.onlinepay_item_payment_method, parent, false);
        return new PaymentMethodViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull PaymentMethodViewHolder holder, int position) {
        final int adapterPosition = holder.getAdapterPosition();
        final PayChannelInfo info = channels.get(adapterPosition);
        final boolean categoryStart = isCategoryStart(channels, position);
        if (info != null) {
            // Header and line are set in both directions because holders are recycled; a holder
            // that once showed a header must hide it again for a mid-group row.
            final int visibility = categoryStart ? View.VISIBLE : View.GONE;
            holder.category.setVisibility(visibility);
            holder.line.setVisibility(visibility);

            if (categoryStart) {
                holder.category.setText(info.category);
            }

            holder.cardName.setText(info.name);
            Glide.with(context)
                    .load(info.icon)
                    .into(holder.icon);
            // A new listener is set on every bind, so a recycled row's tap always uses the channel
            // it now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PaymentTracker tracker = TrackerHelper.getTracker(PaymentTracker.class);
                    tracker.trackPaymentMethodClick(info.id);

                    OrderFlow.startOrder(v.getContext().getPackageName(), info.code);
                    if (listener != null) {
                        // The position is read when the tap happens rather than at bind time, so
                        // it matches the row's place at that moment.
                        listener.onItemClick(holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return null == channels ? 0 : channels.size();
    }

    public void setData(ArrayList<PayChannelInfo> channels) {
        this.channels = channels;
        // A full redraw, since the new list may differ from the old one in length and in grouping.
        notifyDataSetChanged();
    }

    static class PaymentMethodViewHolder extends RecyclerView.ViewHolder {

        private final TextView category;
        private final View line;
        private final ImageView icon;
        private final TextView cardName;

        public PaymentMethodViewHolder(@NonNull View itemView) {
            super(itemView);
            category = itemView.findViewById(R.id.tv_payment_method_category);
            line = itemView.findViewById(R.id.v_payment_method_line);
            icon = itemView.findViewById(R.id.iv_payment_method_icon);
            cardName = itemView.findViewById(R.id.tv_payment_method_card_name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int idx);
    }
}
