package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's AdSize, which can't run here.
 */
public enum AdSize {
    BANNER_HEIGHT_50
}
