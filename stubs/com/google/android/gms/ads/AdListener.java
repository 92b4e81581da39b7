// Stand-in for Google Mobile Ads: the callbacks an ad would fire; by default they do nothing.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
