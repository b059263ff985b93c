package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's Ad, which can't run here: the ad a
 * listener is told about.
 */
public interface Ad {
    /** Releases the ad; it reports nothing more afterwards. */
    void destroy();
}
