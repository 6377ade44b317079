// Stand-in for AdMob's AdView (play-services-ads is not served here): an empty View whose
// requests never fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** With no ad loaded the view takes no room, as an unfilled banner does. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    /** No ad service is rebuilt: the request never fills and the view stays empty. */
    public void loadAd(AdRequest request) {
    }
}
