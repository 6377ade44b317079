// Stand-in for Facebook Audience Network's NativeAd (not served here): a load never fills, so the
// listener gets onError and the ad's texts and icon stay null.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {

    private AdListener adListener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** Posts onError to the main thread. */
    public void loadAd() {
        AdError.postNoFill(adListener, this);
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }

    /**
     * Ignored here; the library makes these views open the ad on a click.
     */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }

    /** An ad image; never made, since no ad loads. */
    public static class Image {

        private Image() {
        }
    }
}
