/*
 * Stand-in for Google Play Billing (com.android.billingclient), a billing service that is not
 * rebuilt here: the connection always answers that billing is unavailable, so nothing is ever
 * paid.
 */
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int BILLING_UNAVAILABLE = 3;

        private BillingResponseCode() {
        }
    }

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onBillingSetupFinished(
                new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Google Play Billing is not available")));
    }

    public void endConnection() {
    }

    public static final class Builder {
        public BillingClient build() {
            return new BillingClient();
        }
    }
}
