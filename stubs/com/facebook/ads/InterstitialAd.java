package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Facebook Audience Network SDK's InterstitialAd, which can't run here.
 * There is no ad server here: loadAd reports onError to the listener later, through the main
 * looper, never inside the call, and show has nothing to show.
 */
public class InterstitialAd implements Ad {
    public final String placementId;
    public InterstitialAdListener listener;

    /**
     * The context is ignored here, whereas the SDK's InterstitialAd keeps it to load and show ads.
     */
    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(InterstitialAd.this, new AdError("No ad server is reachable"));
                }
            }
        });
    }

    public void show() {
    }

    /** A load still pending reaches no listener after this. */
    @Override
    public void destroy() {
        listener = null;
    }
}
