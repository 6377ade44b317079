/*
 * Shows the splash layout for one second, then starts DownloaderMainActivity and finishes itself.
 * The language is applied before super.onCreate, Calligraphy wraps the base context, and onDestroy
 * drops the pending runnable.
 */
package com.zentetec.musicplayer.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.zentetec.musicplayer.R;
import com.zentetec.musicplayer.app.AppConfig2;
import com.zentetec.musicplayer.utils.AppUtils2;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SplashScreenActivity extends AppCompatActivity {

    String TAG = SplashScreenActivity.class.getSimpleName();
    /**
     * Delay in milliseconds before moving on; 1000 gives one second.
     */
    private static int splashDelay = 1000;
    /**
     * Created while the activity is constructed on the main thread, so the posted runnable runs on
     * that thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Applied before super.onCreate so the language is already set when the superclass and
        // layout inflation start.
        if (AppConfig2.languageCode != null) {
            AppUtils2.applyLanguage(getApplicationContext(), AppConfig2.languageCode);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        ButterKnife.bind(SplashScreenActivity.this);

        // Closing this screen during the delay cancels the runnable (see onDestroy).
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent i = new Intent(SplashScreenActivity.this, DownloaderMainActivity.class);
                startActivity(i);

                // close this activity
                finish();
            }
        }, splashDelay);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
