/*
 * Shows the preferences screen under a toolbar with an up arrow and the preferences title. On
 * first creation it places a SettingsFragment into the preference frame layout, and each time the
 * screen resumes it passes TAG to MyApplication's sendScreenView.
 */
package com.zentetec.musicplayer.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zentetec.musicplayer.R;
import com.zentetec.musicplayer.app.MyApplication;
import com.zentetec.musicplayer.fragments.SettingsFragment;

public class AppPreferenceActivity extends SlideTransitionActivity  {

    String TAG = AppPreferenceActivity.class.getSimpleName();
    
    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_preference);
        ButterKnife.bind(AppPreferenceActivity.this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.activity_title_preferences));

        // On recreation the fragment manager restores the fragment it already holds, so adding one
        // here again would stack a second copy.
        if (savedInstanceState == null) {
            Fragment preferenceFragment = new SettingsFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.preferenceFrameLayout, preferenceFragment);
            ft.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstance().sendScreenView(TAG);
    }


}
