// Stand-in for Play Billing's ProductDetails (never made: no product is ever found).
package com.android.billingclient.api;

public abstract class ProductDetails {
    public abstract String getTitle();
}
