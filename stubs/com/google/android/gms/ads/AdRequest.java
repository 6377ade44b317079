// Stand-in for AdMob's AdRequest and AdRequest.Builder (play-services-ads is not served here):
// a request carries nothing, since it never fills.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
