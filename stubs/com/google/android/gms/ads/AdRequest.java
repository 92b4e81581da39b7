// Stand-in for Google Mobile Ads, which is not served here and needs Google's ad service: a request
// carries nothing, because no ad is ever served.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
