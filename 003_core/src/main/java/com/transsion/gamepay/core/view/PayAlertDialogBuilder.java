/*
 * Builds an AppCompat alert dialog around one inflated base layout that holds a message text and a
 * row of text buttons, both added as callers need them. The constructor can register a lifecycle
 * observer that dismisses the showing dialog once the activity is DESTROYED. It also wraps the
 * dismiss path so the observer is unregistered before any caller listener runs. Setters all edit
 * the same inflated view and builder, and create() may run once; the dialog it stores is what
 * button listeners receive.
 */
package com.transsion.gamepay.core.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.transsion.gamepay.core.R;

public class PayAlertDialogBuilder {

    private final Context context;
    private final DialogInterface.OnDismissListener dismissListener;
    private final AlertDialog.Builder builder;
    private ViewGroup dialogView;
    private ViewGroup buttonLayout;
    private TextView contentView;
    private AlertDialog dialog;
    private boolean created;
    private DialogInterface.OnDismissListener userDismissListener;
    private LifecycleEventObserver lifecycleObserver;

    public PayAlertDialogBuilder(FragmentActivity activity) {
        this.context = activity;
        builder = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert_Pay);
        Lifecycle lifecycle = activity.getLifecycle();
        // Every lifecycle state except DESTROYED is at least INITIALIZED, so an activity that is
        // already destroyed gets no observer.
        if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.INITIALIZED)) {
            // Dismiss the dialog once the owning activity is destroyed
            lifecycleObserver = new LifecycleEventObserver() {
                @Override
                public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                    Lifecycle lifecycle = source.getLifecycle();
                    if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
                        // Clearing the field first keeps the dismiss listener from trying to
                        // remove this observer a second time.
                        lifecycleObserver = null;
                        lifecycle.removeObserver(this);
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            };
            lifecycle.addObserver(lifecycleObserver);
        }else {
            lifecycleObserver = null;
        }

        // Reads userDismissListener only when the dialog is dismissed, so a listener set after
        // create() still gets called.
        dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (lifecycleObserver != null) {
                    LifecycleEventObserver observer = lifecycleObserver;
                    lifecycleObserver = null;
                    activity.getLifecycle().removeObserver(observer);
                }
                DialogInterface.OnDismissListener listener = userDismissListener;
                if (listener != null) {
                    listener.onDismiss(dialog);
                }
            }
        };
    }

    /**
     * Inflates the base layout only on first use and installs it as the builder's custom view, so
     * the message and every button land in one view tree.
     */
    private ViewGroup getDialogView() {
        if (dialogView == null) {
            dialogView = (ViewGroup) LayoutInflater.
                    from(context).inflate(R.layout.dialog_base_layout, null);
            builder.setView(dialogView);
        }
        return dialogView;
    }

    /**
     * The first button makes the button row and its divider visible; each later call only appends
     * another button to the row.
     */
    private TextView addButtonView(Integer textColor) {
        if (buttonLayout == null) {
            ViewGroup dialogView = getDialogView();
            buttonLayout = dialogView.findViewById(R.id.layout_button);
            View divider = dialogView.findViewById(R.id.divider);
            buttonLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }
        TextView textView = createButtonView(textColor);
        buttonLayout.addView(textView);

        return textView;
    }

    private TextView createButtonView(Integer textColor) {
        TextView tv = new TextView(context);
        // Zero width with weight 1 gives each button an equal share of the row's width; for
        // example, two buttons get half each.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        tv.setLayoutParams(lp);
        tv.setTextSize(15);

        if (textColor != null) {
            tv.setTextColor(textColor);
        } else {
            // A null color falls back to a fixed default button color.
            tv.setTextColor(Color.parseColor("#FFAF00"));
        }
        tv.setGravity(Gravity.CENTER);

        return tv;
    }


    private TextView getContentView() {
        if (contentView == null) {
            ViewGroup dialogView = getDialogView();
            contentView = dialogView.findViewById(R.id.content);
        }
        return contentView;
    }

    public PayAlertDialogBuilder setMessage(String msg) {
        getContentView().setText(msg);
        return this;
    }

    public PayAlertDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        userDismissListener = listener;
        return this;
    }

    public PayAlertDialogBuilder addButton(String btnText, Integer textColor, final DialogInterface.OnClickListener listener) {
        TextView btnView = addButtonView(textColor);
        btnView.setText(btnText);
        // Every button reports which as 0, so callers tell buttons apart by the listener instance,
        // not the index; the dialog passed is the one stored by create().
        btnView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(dialog, 0);
            }
        });
        return this;
    }

    public PayAlertDialogBuilder addButton(String btnText, final DialogInterface.OnClickListener listener) {
        return addButton(btnText, null, listener);
    }

    public PayAlertDialogBuilder disableBackKey() {
        // Consumes only back-key events, so back neither cancels nor dismisses the dialog, while
        // other keys are handled normally.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        return this;
    }


    public AlertDialog create() {
        // A second call throws IllegalStateException. The wrapping dismiss listener is set here,
        // so it replaces any dismiss listener set directly on the builder.
        if (created) {
            throw new IllegalStateException();
        }
        created = true;
        builder.setOnDismissListener(dismissListener);
        dialog = builder.create();
        return dialog;
    }

}
