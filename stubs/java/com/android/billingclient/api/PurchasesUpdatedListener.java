// Stand-in for Google Play's billing library: the outcome of a purchase (the purchases made, or null).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
