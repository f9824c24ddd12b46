// Stand-in for Google Mobile Ads' ServerSideVerificationOptions: the values are accepted and dropped,
// since no rewarded ad ever loads.
package com.google.android.gms.ads.rewarded;

public class ServerSideVerificationOptions {
    private ServerSideVerificationOptions() {
    }

    public static final class Builder {
        public Builder setUserId(String userId) {
            return this;
        }

        public Builder setCustomData(String customData) {
            return this;
        }

        public ServerSideVerificationOptions build() {
            return new ServerSideVerificationOptions();
        }
    }
}
