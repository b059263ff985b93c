package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's AdError, which can't run here.
 */
public class AdError {
    public final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
