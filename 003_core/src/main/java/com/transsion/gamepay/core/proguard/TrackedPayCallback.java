/*
 * Reports each payment event through a PaymentReporter, tagged with a Base64 account digest, while
 * passing the event on to a delegate. Result callbacks notify the delegate first and then report
 * with a fixed status string: paying, unknown, success or fail; success reports no message.
 * onPayStart reports first, then forwards only if the delegate also implements PayEventListener.
 */
package com.transsion.gamepay.core.proguard;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.transsion.gamecore.account.AccountHelper;
import com.transsion.gamecore.track.TrackerAccount;
import com.transsion.gamecore.track.TrackerHelper;
import com.transsion.gamepay.core.PayParams;
import com.transsion.gamepay.core.jsonbean.OrderRecord;

public class TrackedPayCallback implements PayEventListener {

    private final PayStateListener delegate;

    @NonNull
    private final PaymentReporter reporter;

    /**
     * Filled lazily by getAccountDigest; stays null until it is first needed.
     */
    private String accountDigest;


    public TrackedPayCallback(PayStateListener delegate, @NonNull PaymentReporter reporter) {
        this.delegate = delegate;
        this.reporter = reporter;
    }

    private String getAccountDigest() {
        // The digest is computed only while the cached value is null or empty, so after a
        // successful lookup later calls reuse it. The second field of the returned value is Base64
        // encoded without line breaks.
        if (TextUtils.isEmpty(accountDigest)) {
            final TrackerAccount tracker = TrackerHelper.getTracker(TrackerAccount.class);
            this.accountDigest = Base64.encodeToString(AccountHelper.getAccountDigest(tracker).second, Base64.NO_WRAP);
        }
        return accountDigest;
    }

    @Override
    public void onPayStart(PayParams params, OrderRecord record) {
        reporter.reportStart(record, getAccountDigest());
        // instanceof is false for a null delegate, so no separate null check is needed here.
        if (delegate instanceof PayEventListener) {
            ((PayEventListener) delegate).onPayStart(params, record);
        }
    }

    @Override
    public void onPaying(PayParams params, OrderRecord record, String message) {
        if (delegate != null) {
            delegate.onPaying(params, record, message);
        }
        reporter.reportResult(record, getAccountDigest(), "paying", message);
    }

    @Override
    public void onUnverified(PayParams params, OrderRecord record, String message) {
        if (delegate != null) {
            delegate.onUnverified(params, record, message);
        }
        reporter.reportResult(record, getAccountDigest(), "unknown", message);
    }

    @Override
    public void onSuccess(PayParams params, OrderRecord record, String message) {
        if (delegate != null) {
            delegate.onSuccess(params, record, message);
        }
        reporter.reportResult(record, getAccountDigest(), "success", null);
    }

    @Override
    public void onFailure(PayParams params, OrderRecord record, String message) {
        if (delegate != null) {
            delegate.onFailure(params, record, message);
        }
        reporter.reportResult(record, getAccountDigest(), "fail", message);
    }
}
