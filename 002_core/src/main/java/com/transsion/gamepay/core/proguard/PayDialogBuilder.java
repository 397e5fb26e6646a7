/*
 * Fluent builder for a pay-themed AlertDialog with a custom layout. The root view is inflated on
 * first need and set as the dialog view. setMessage fills its content text, and each addButton
 * appends an equal-width text button to the button row, revealing the row and divider on the first
 * call. create may be called once, and button listeners receive the dialog it stored.
 */
package com.transsion.gamepay.core.proguard;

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

import androidx.appcompat.app.AlertDialog;

import com.transsion.gamepay.core.R;

public class PayDialogBuilder {

    public final Context context;
    public final AlertDialog.Builder builder;

    /**
     * These views stay null until a setter first needs them, so a dialog with no message or
     * buttons never inflates or looks them up.
     */
    public ViewGroup rootView;
    public ViewGroup buttonLayout;
    public TextView messageView;
    public AlertDialog dialog;
    public boolean built;

    public PayDialogBuilder(Context context) {
        this.context = context;
        this.builder = new AlertDialog.Builder(context,
                R.style.Theme_AppCompat_Light_Dialog_Alert_Pay);
    }

    private ViewGroup getRootView() {
        if (rootView == null) {
            rootView = (ViewGroup)
                    LayoutInflater.from(context).inflate(R.layout.dialog_base_layout, null);
            // Runs only on first inflation, so setView is called once per builder.
            builder.setView(rootView);
        }
        return rootView;
    }

    private TextView obtainButton(Integer textColor) {
        // The first button switches the row and its divider to VISIBLE. With no buttons added,
        // both keep the visibility the layout gives them.
        if (buttonLayout == null) {
            ViewGroup rootView = getRootView();
            buttonLayout = rootView.findViewById(R.id.layout_button);
            View divider = rootView.findViewById(R.id.divider);
            buttonLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }
        TextView button = createButton(textColor);
        buttonLayout.addView(button);
        return button;
    }

    private TextView createButton(Integer textColor) {
        TextView button = new TextView(context);
        // Width 0 with weight 1 splits the row evenly, for example three buttons each take a
        // third.
        LinearLayout.LayoutParams layoutParams
                = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        button.setLayoutParams(layoutParams);
        button.setTextSize(15);
        if (textColor != null) {
            button.setTextColor(textColor);
        } else {
            // A null color falls back to this fixed default text color.
            button.setTextColor(Color.parseColor("#FFAF00"));
        }
        button.setGravity(Gravity.CENTER);
        return button;
    }

    private TextView getMessageView() {
        if (messageView == null) {
            ViewGroup rootView = getRootView();
            messageView = rootView.findViewById(R.id.content);
        }
        return messageView;
    }

    public PayDialogBuilder setMessage(String message) {
        getMessageView().setText(message);
        return this;
    }

    public PayDialogBuilder addButton(String text,
                                      Integer textColor,
                                      DialogInterface.OnClickListener listener) {
        TextView button = obtainButton(textColor);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener receives the dialog stored by create and 0 as its which
                    // argument, whichever button was pressed.
                    listener.onClick(dialog, 0);
                }
            }
        });
        return this;
    }

    public PayDialogBuilder addButton(String text, DialogInterface.OnClickListener listener) {
        return addButton(text, null, listener);
    }

    public PayDialogBuilder disableBackKey() {
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes only the Back key, so Back no longer dismisses the
                // dialog while every other key passes through.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        return this;
    }

    public AlertDialog create() {
        // A second call throws IllegalStateException instead of building another dialog from the
        // same builder.
        if (built) {
            throw new IllegalStateException();
        } else {
            built = true;
            dialog = builder.create();
            return dialog;
        }
    }
}
