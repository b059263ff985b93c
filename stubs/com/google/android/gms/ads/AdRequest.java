package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob ad request and its builder, which no registry here serves.
 */
public class AdRequest {
    /** AdMob's code for a request that got no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
