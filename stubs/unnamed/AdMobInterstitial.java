package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the AdMob interstitial, which no registry here serves. There is no ad server here:
 * loadAd reports onAdFailedToLoad later, through the main looper, to whichever listener is set
 * by then, and show has nothing to show.
 */
public class AdMobInterstitial {
    /** AdMob's code for a request that got no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public String adUnitId;
    public AdEventListener listener;

    public AdMobInterstitial(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdLoadRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void show() {
    }
}
