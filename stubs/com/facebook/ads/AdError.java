// Stand-in for Facebook Audience Network's AdError (not served here): the "no fill" every load ends in.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public class AdError {

    AdError() {
    }

    /** What every ad's loadAd() does: posts the listener's onError to the main thread. */
    static void postNoFill(final AdListener listener, final Ad ad) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(ad, new AdError());
            }
        });
    }
}
