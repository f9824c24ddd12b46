// Stand-in for Play Billing's Purchase (never made: no purchase ever happens).
package com.android.billingclient.api;

import java.util.List;

public abstract class Purchase {
    public abstract List<String> getProducts();

    public abstract String getPurchaseToken();
}
