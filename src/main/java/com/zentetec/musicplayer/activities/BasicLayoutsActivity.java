/*
 * Shows one of two screens, chosen by the layout resource id passed in the intent extras, under a
 * toolbar titled with the passed title. For the about layout it hides the fragment container,
 * inflates that layout into the content container and fills in the installed version name. For the
 * our-apps layout it shows the fragment container and adds an OurAppsFragment. Any other id leaves
 * both containers as the layout sets them, and the home arrow closes the screen.
 */
package com.zentetec.musicplayer.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zentetec.musicplayer.R;
import com.zentetec.musicplayer.app.MyApplication;
import com.zentetec.musicplayer.fragments.OurAppsFragment;

public class BasicLayoutsActivity extends SlideTransitionActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    String TAG = BasicLayoutsActivity.class.getSimpleName();
    int layoutId;

    String activityTitle;

    @BindView(R.id.relativeLayoutContainerContent)
    RelativeLayout relativeLayoutContainerContent;

    @BindView(R.id.relativeLayoutContainerFrameLayout)
    RelativeLayout relativeLayoutContainerFrameLayout;


    @BindView(R.id.frameLayout)
    FrameLayout frameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_layouts);

        ButterKnife.bind(BasicLayoutsActivity.this);


        // The caller must send the int extra layout and the string extra activity_title; an absent
        // int reads as 0, which matches neither branch below.
        Bundle extras = getIntent().getExtras();
        layoutId = extras.getInt("layout");
        activityTitle= extras.getString("activity_title");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(activityTitle);


        if (layoutId == R.layout.content_about) {
            showAboutContent();
        } else if (layoutId == R.layout.fragment_our_apps) {
            showOurApps();
        }

    }

    private void showAboutContent() {
        MyApplication.getInstance().sendScreenView(TAG + "__ABOUT");

        relativeLayoutContainerFrameLayout.setVisibility(View.GONE);
        relativeLayoutContainerContent.setVisibility(View.VISIBLE);

        LinearLayout layout = findViewById(R.id.contentContainer);

        // Inflating with a null parent drops any layout_ attributes on the root of the inflated
        // layout, so the child is added with LinearLayout defaults.
        View child = getLayoutInflater().inflate(layoutId, null);
        layout.addView(child);

        try {
            PackageManager manager = this.getPackageManager();
            // Flags 0 asks only for basic package info, which includes versionName. For example,
            // version name 1.2 gives the about_text_version string, a space, then 1.2.
            PackageInfo info = manager.getPackageInfo(this.getApplicationContext().getPackageName(), 0);
            TextView txtViewVersion = findViewById(R.id.txtViewAboutVersion);

            String versionString = getString(R.string.about_text_version) + " " + info.versionName;
            txtViewVersion.setText(versionString);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    private void showOurApps() {

        MyApplication.getInstance().sendScreenView(TAG + "__OUR_APPS");

        relativeLayoutContainerFrameLayout.setVisibility(View.VISIBLE);
        relativeLayoutContainerContent.setVisibility(View.GONE);

        // A recreated screen already holds the restored fragment, so one is added only the first time.
        if (getSupportFragmentManager().findFragmentById(R.id.frameLayout) == null) {
            Fragment ourAppsFragment = new OurAppsFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.frameLayout, ourAppsFragment);
            ft.commit();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow arrives as android.R.id.home and just finishes the activity; any
        // other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

}
