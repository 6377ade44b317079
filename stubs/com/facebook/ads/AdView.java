// Stand-in for Facebook Audience Network's AdView (not served here): an empty banner View whose
// load never fills, so the listener gets onError.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {

    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /** With no ad loaded the view takes no room, as an unfilled banner does. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** Posts onError to the main thread. */
    public void loadAd() {
        AdError.postNoFill(adListener, this);
    }
}
