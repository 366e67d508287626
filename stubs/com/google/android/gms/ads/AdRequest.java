/* Stand-in for the Google Mobile Ads SDK's ad request (see MobileAds). */
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    /** The code a listener gets when there is no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static final class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
