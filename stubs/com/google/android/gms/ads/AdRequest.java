/* Stand-in for Google Mobile Ads (an ad service, not rebuilt here): see MobileAds. */
package com.google.android.gms.ads;

public class AdRequest {

    /** The error code of a request that the ad server had no ad for. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
