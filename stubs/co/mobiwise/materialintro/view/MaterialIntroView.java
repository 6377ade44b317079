// Stand-in for MaterialIntroView (co.mobiwise.materialintro, not served here): a dark overlay with
// an info text beside the target, shown once per usage id and dismissed by a touch.
package co.mobiwise.materialintro.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.mobiwise.materialintro.shape.ShapeType;

/**
 * The overlay covers the activity's decor view; the text sits below the target when the target is
 * in the upper half, else above it. With performClick, a touch inside the target (widened by the
 * target padding) also clicks the target.
 */
public class MaterialIntroView extends FrameLayout {

    private static final String PREFERENCES_NAME = "material_intro_preferences";

    private final TextView infoView;
    private View target;
    private int targetPadding;
    private boolean clickTarget;

    private MaterialIntroView(Context context) {
        super(context);
        // The stub paints a flat tint over the whole screen. The library cuts a hole in its
        // overlay so the target shows through.
        setBackgroundColor(0xB3000000);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        infoView = new TextView(context);
        infoView.setTextColor(Color.WHITE);
        infoView.setPadding(padding, padding, padding, padding);
        addView(infoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void display(ViewGroup decorView) {
        Rect bounds = targetBounds();
        LayoutParams params = (LayoutParams) infoView.getLayoutParams();
        if (bounds.centerY() < decorView.getHeight() / 2) {
            params.gravity = Gravity.TOP;
            params.topMargin = bounds.bottom;
        } else {
            params.gravity = Gravity.BOTTOM;
            params.bottomMargin = decorView.getHeight() - bounds.top;
        }
        decorView.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private Rect targetBounds() {
        int[] location = new int[2];
        target.getLocationInWindow(location);
        return new Rect(location[0] - targetPadding, location[1] - targetPadding,
                location[0] + target.getWidth() + targetPadding, location[1] + target.getHeight() + targetPadding);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            ((ViewGroup) getParent()).removeView(this);
            if (clickTarget && targetBounds().contains((int) event.getX(), (int) event.getY())) {
                target.performClick();
            }
        }
        return true;
    }

    public static class Builder {

        private final Activity activity;
        private final MaterialIntroView view;
        private int delayMillis;
        private String usageId;

        public Builder(Activity activity) {
            this.activity = activity;
            view = new MaterialIntroView(activity);
        }

        /**
         * This flag and the next two are ignored here. In the library they show the info icon,
         * fade the overlay in and out, and pulse a dot over the target.
         */
        public Builder enableIcon(boolean enable) {
            return this;
        }

        public Builder enableFadeAnimation(boolean enable) {
            return this;
        }

        public Builder enableDotAnimation(boolean enable) {
            return this;
        }

        public Builder setDelayMillis(int delayMillis) {
            this.delayMillis = delayMillis;
            return this;
        }

        public Builder performClick(boolean performClick) {
            view.clickTarget = performClick;
            return this;
        }

        public Builder setInfoText(String infoText) {
            view.infoView.setText(infoText);
            return this;
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setUsageId(String usageId) {
            this.usageId = usageId;
            return this;
        }

        /**
         * The shape is ignored here. The library uses it for the cut-out that frames the target.
         */
        public Builder setShape(ShapeType shape) {
            return this;
        }

        public Builder setTargetPadding(int padding) {
            view.targetPadding = padding;
            return this;
        }

        /** After the delay, adds the overlay unless this usage id was shown before, and records it. */
        public MaterialIntroView show() {
            final SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (preferences.getBoolean(usageId, false)) {
                        return;
                    }
                    preferences.edit().putBoolean(usageId, true).apply();
                    view.display((ViewGroup) activity.getWindow().getDecorView());
                }
            }, delayMillis);
            return view;
        }
    }
}
