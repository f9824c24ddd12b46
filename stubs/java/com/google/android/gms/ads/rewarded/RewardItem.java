// Stand-in for Google Mobile Ads' RewardItem (never made: no reward is ever earned).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();

    String getType();
}
