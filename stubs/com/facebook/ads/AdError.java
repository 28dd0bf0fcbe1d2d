/* Stand-in for the second ads SDK (ads are not rebuilt here): it never has an ad to show. */
package com.facebook.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
