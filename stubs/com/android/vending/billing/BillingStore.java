// Plain stand-in for Play Store in-app billing: there is no store here, so nothing is ever sold or granted by it.
package com.android.vending.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class BillingStore {

    public interface PurchaseListener {
        void onPurchaseFinished(String sku, boolean bought);
    }

    private static BillingStore instance;

    private final List<String> owned = new ArrayList<>();

    private BillingStore() {
    }

    public static synchronized BillingStore getInstance() {
        if (instance == null) instance = new BillingStore();
        return instance;
    }

    /** The SKUs owned: empty unless recordPurchase was called. */
    public synchronized List<String> queryPurchases() {
        return new ArrayList<>(owned);
    }

    /** No payment can be made here: answers bought=false (posted on the main thread) and records nothing. */
    public void purchase(Activity activity, String sku, PurchaseListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchaseFinished(sku, false));
    }

    /** The one way to own a SKU, for a test's own call; the store never calls it itself. */
    public synchronized void recordPurchase(String sku) {
        if (!owned.contains(sku)) owned.add(sku);
    }
}
