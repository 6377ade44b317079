/*
 * Shows a screen with a toolbar and a button that opens the store listing for another app package,
 * whose name arrives in the starting intent's extras along with two other strings. The button
 * first tries the market: URI, falls back to the web listing when no app handles that, and then
 * reports a click event.
 */
package com.zentetec.musicplayer.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zentetec.musicplayer.R;
import com.zentetec.musicplayer.app.MyApplication;

public class BannedErrorActivity extends BaseActivity {

    private String isBanned = "no";
    private String bannedDate = "";
    private String newAppPackageName = "";
    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @BindView(R.id.btnInstallNewApp)
    Button btnInstallNewApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banned_error);
        ButterKnife.bind(BannedErrorActivity.this);

        setSupportActionBar(toolbar);

        // The caller must put these three strings in the intent extras; Bundle.getString gives
        // null for any absent key, which replaces the defaults above.
        Bundle extras = getIntent().getExtras();
        isBanned = extras.getString("is_banned");
        bannedDate = extras.getString("banned_date");
        newAppPackageName = extras.getString("new_app_package_name");


    }

    @OnClick(R.id.btnInstallNewApp)
    public void onClickBtnInstallNewApp(){

        String appPackageName=newAppPackageName;

        String playStoreUrl="market://details?id=" + appPackageName;
        String playStoreBrowserUrl="https://play.google.com/store/apps/details?id=" + appPackageName;

        Uri marketUri = Uri.parse(playStoreUrl);
        Uri browserUri = Uri.parse(playStoreBrowserUrl);

        Intent goToMarket = new Intent(Intent.ACTION_VIEW, marketUri);

        // NO_HISTORY keeps the launched store screen out of the history once the user leaves it.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, browserUri));
        }

        MyApplication.getInstance().sendEvent("InstallNewApp","click","Install" );
    }
}
