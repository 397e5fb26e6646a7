/*
 * Holds the per-order callback settings, built once through the nested Builder and unchanged
 * afterwards. toBuilder copies every field back into a new Builder so that a derived config can be
 * made. createCallback decides whether the caller's listener is handed out as is, or wrapped so
 * that paying and unverified results first show a retry dialog.
 */
package com.transsion.gamepay.core.proguard;

public class PayCallbackConfig {

    public final long orderId;
    public final PayStateListener callback;
    public final PaymentReporter reporter;
    private final boolean showDialog;

    private PayCallbackConfig(Builder builder) {
        this.orderId = builder.orderId;
        this.callback = builder.callback;
        this.reporter = builder.reporter;
        this.showDialog = builder.showDialog;
    }

    /**
     * Copies orderId, callback, showDialog and reporter, so building the returned Builder without
     * changes gives a config with the same values.
     */
    public Builder toBuilder() {
        return new Builder(orderId).setCallback(callback)
                .setShowDialog(showDialog)
                .setReporter(reporter);
    }

    /**
     * With showDialog false this returns the stored listener itself, which may be null.
     */
    public PayStateListener createCallback() {
        if (showDialog) {
            return new RetryDialogCallback(this, callback);
        }
        return callback;
    }

    public static class Builder {

        private final long orderId;
        private PayStateListener callback;
        private boolean showDialog;
        private PaymentReporter reporter;

        public Builder(long orderId) {
            this.orderId = orderId;
        }

        public Builder setCallback(PayStateListener callback) {
            this.callback = callback;
            return this;
        }

        public Builder setShowDialog(boolean showDialog) {
            this.showDialog = showDialog;
            return this;
        }

        public Builder setReporter(PaymentReporter reporter) {
            this.reporter = reporter;
            return this;
        }

        public PayCallbackConfig build() {
            return new PayCallbackConfig(this);
        }
    }
}
