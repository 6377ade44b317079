/*
 * Base activity that applies the configured language code at creation when one is set. It also
 * wraps every base context with Calligraphy so inflated text views get its font handling.
 */
package com.zentetec.musicplayer.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import com.zentetec.musicplayer.app.AppConfig2;
import com.zentetec.musicplayer.utils.AppUtils2;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppConfig2.languageCode != null) {
            AppUtils2.applyLanguage(getApplicationContext(), AppConfig2.languageCode);
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so the wrapped context is in place before any
        // view is inflated.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
