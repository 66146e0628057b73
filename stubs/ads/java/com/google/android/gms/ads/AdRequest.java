// Stand-in for the Google Mobile Ads SDK: nothing loads, no network.
package com.google.android.gms.ads;

/** An ad request that carries nothing; test device ids are accepted and ignored. */
public class AdRequest {

    private AdRequest() {
    }

    /** Builds an empty {@link AdRequest}. */
    public static class Builder {

        /** Ignores the id and returns this builder. */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
