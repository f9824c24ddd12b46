// Stand-in for Google Mobile Ads' OnInitializationCompleteListener (never called: initialising does nothing).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
