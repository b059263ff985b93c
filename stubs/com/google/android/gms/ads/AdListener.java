package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob ad listener, which no registry here serves: each callback does nothing
 * until overridden.
 */
public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdImpression() {
    }

    public void onAdLeftApplication() {
    }
}
