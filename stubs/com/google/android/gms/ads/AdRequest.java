// Stand-in for the Google Mobile Ads SDK, which is not available here (see README.md).
package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's request; it carries nothing.
 */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
