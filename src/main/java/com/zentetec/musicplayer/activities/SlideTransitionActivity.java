package com.zentetec.musicplayer.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.zentetec.musicplayer.R;

/**
 * Base of the secondary screens: it slides in from the right when opened, slides back out when
 * finished, and closes on the toolbar's up arrow. Language and Calligraphy come from BaseActivity.
 */
public class SlideTransitionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called right after super.onCreate so the slide replaces the default enter animation for
        // the transition that opened this screen.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void finish() {
        super.finish();
        // Must come right after super.finish(); it only replaces the exit animation of that
        // finish.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow goes through finish(), so it slides out like the back button.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
