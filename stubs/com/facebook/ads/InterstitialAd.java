// Stand-in for Facebook Audience Network's InterstitialAd (not served here): a load never fills,
// so the listener gets onError.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    private AbstractAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(AbstractAdListener listener) {
        adListener = listener;
    }

    /** Posts onError to the main thread. */
    public void loadAd() {
        AdError.postNoFill(adListener, this);
    }

    /** Nothing is held, so there is nothing to release. */
    public void destroy() {
    }

    /** Nothing is ever loaded, so nothing is shown and false is returned. */
    public boolean show() {
        return false;
    }
}
