/*
 * Runs the downloader's main screen: a three-tab pager for searching, downloaded and in-progress
 * MP3s, surrounded by interstitial, banner and remotely configured image advertisements. onCreate
 * drives startup in a fixed order: permission prompts, a connectivity dialog, a background
 * ban-status check, ad setup, and then the pager. Interstitials try the Facebook network first and
 * fall back to AdMob on error. Both paths write pacing counters held in static AppConfig2 fields,
 * which showInterstitialAd reads. Download events from the EventBus arrive only between onStart
 * and onStop; they animate a download icon and refresh the download count in the third tab's
 * title.
 */
package com.zentetec.musicplayer.activities;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import okhttp3.Response;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.ValueEventListener;
import com.zentetec.musicplayer.R;
import com.zentetec.musicplayer.app.AppConfig2;
import com.zentetec.musicplayer.app.MyApplication;
import com.zentetec.musicplayer.events.DownloadEvent2;
import com.zentetec.musicplayer.utils.AppUtils2;
import com.zentetec.musicplayer.utils.IdGenerator;
import com.zentetec.musicplayer.fragments.Mp3DownloadedListFragment;
import com.zentetec.musicplayer.fragments.Mp3DownloadingListFragment;
import com.zentetec.musicplayer.fragments.Mp3SearchFragment;
import com.zentetec.musicplayer.models.DownloadStatus;
import com.zentetec.musicplayer.services.Mp3MultiDownloadService;
import com.zentetec.musicplayer.services.MusicService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class DownloaderMainActivity extends BaseActivity {
    /**
     * Used both as the log tag and as the screen name passed to sendScreenView in onResume.
     */
    public final String tag = DownloaderMainActivity.class.getName();
    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    @BindView(R.id.tabs)
    public TabLayout tabs;
    //Banner Ad
    @BindView(R.id.bannerAdViewContainer)
    RelativeLayout bannerAdViewContainer;
    @BindView(R.id.adView)
    AdView adView;
    //Custom Advertisement
    @BindView(R.id.relativeLayoutContainerCustomAdvertisement)
    RelativeLayout relativeLayoutContainerCustomAdvertisement;
    @BindView(R.id.imageViewCustomAdvertisement)
    ImageView imageViewCustomAdvertisement;
    @BindView(R.id.imageButtonCloseAdvertisement)
    ImageButton imageButtonCloseAdvertisement;
    //Advertisement Loading
    @BindView(R.id.relativeLayoutContainerAdvertisementLoading)
    RelativeLayout relativeLayoutContainerAdvertisementLoading;
    @BindView(R.id.imageButtonCloseAdvertisementLoading)
    ImageButton imageButtonCloseAdvertisementLoading;
    //Download Icon Image
    @BindView(R.id.imageButtonDownloadForAnimation)
    ImageButton imageButtonDownloadForAnimation;
    @BindView(R.id.viewpager)
    ViewPager viewPager;
    /**
     * Rebuilt by loadFacebookInterstitial on every display attempt, so it stays null until the
     * first delayed dispatch from showInterstitialAd runs.
     */
    private InterstitialAd facebookInterstitialAd;
    /**
     * Created once by initInterstitialAds with its listener attached, and loaded only by
     * requestAdmobInterstitial when the Facebook interstitial reports an error.
     */
    private com.google.android.gms.ads.InterstitialAd admobInterstitialAd;
    /**
     * Facebook banner placed into bannerAdViewContainer; the AdMob adView bound above is loaded
     * only when this banner fails.
     */
    private com.facebook.ads.AdView facebookBannerAd;
    /**
     * Read here only for the custom ad's last show time; the preference writes in this class go
     * through AppUtils2.getPreferencesEditor instead.
     */
    private SharedPreferences sharedPreferences;
    Toast currentToast;
    SearchView.OnQueryTextListener searchQueryListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind must run right after setContentView and before any bound view such as
        // toolbar is used, otherwise those fields are still null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloader_main);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Startup does not wait on these prompts; their outcomes arrive later through
        // onRequestPermissionsResult and onActivityResult, while the rest of onCreate keeps
        // running behind the dialogs.
        requestStoragePermission();

        showOverlayPermissionDialog();

        checkInternetConnection();

        // Runs on an AsyncTask and can later finish this activity if the ban status says so.
        startBannedStatusCheck();

        //App Instersial Ads
        initInterstitialAds();

        // Ads shown at launch are gated on overlay permission. If it is missing, neither the
        // startup interstitial nor the custom ad runs in this onCreate, even if the user grants
        // the permission from the dialog above.
        if(hasOverlayPermission()) {
            // Passing false skips the time, click and gap pacing, so every launch that reaches
            // this point requests an interstitial while ads are enabled.
            showInterstitialAd(false);

            try {
                boolean showCustomAds = true;
                //Check Date Time Interval
                long customAdsLastShowDateTime = sharedPreferences.getLong("custom_advertisement_last_show_date", -1);
                // The -1 default means no custom ad has ever been shown, so showCustomAds keeps
                // its initial true.
                if(customAdsLastShowDateTime > -1) {
                    Date customAdsLastShowDate = new Date(customAdsLastShowDateTime);
                    Date now = new Date();

                    // Whole hours since the last custom ad, truncated by integer division.
                    // Example: 24 h 59 min gives 24, which is not above 24, so the ad is skipped;
                    // from 25 full hours the ad is requested again.
                    long diffHours = (now.getTime() - customAdsLastShowDate.getTime()) / (60 * 60 * 1000);
                    if(diffHours > 24) {
                        showCustomAds = true;
                    } else {
                        showCustomAds = false;
                    }
                }

                if(showCustomAds) {
                    // The task only registers a database listener; the ad itself is displayed
                    // later from that listener's callback.
                    new CustomAdTask().execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //Control With Tabs
        viewPager.setOffscreenPageLimit(3);
        // The fragments are added before tabs.setupWithViewPager so the TabLayout builds its three
        // tabs from the adapter's titles. The offscreen limit set just above keeps all three pages
        // alive while the user switches tabs.
        setupViewPager(viewPager);
        tabs.setupWithViewPager(viewPager);
        // Every tab switch asks for a paced interstitial half a second later; the pacing rules in
        // showInterstitialAd decide whether one actually appears.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showInterstitialAd(true);
                    }
                }, 500);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        searchQueryListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Toast.makeText(getApplicationContext(), newText, Toast.LENGTH_LONG).show();
                return false;
            }
        };

        //Banner adds
        initBannerAds();
    }

    /**
     * Request code 102 must match the case in onRequestPermissionsResult; nothing is requested
     * when AppUtils2 reports that the permission is already held.
     */
    public void requestStoragePermission() {
        if (!AppUtils2.hasStoragePermission(this)) {
            AppUtils2.requestStoragePermission(this, 102);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 102 is handled, and only grantResults[0] decides the outcome, so just the
        // first permission in the request is checked.
        switch (requestCode) {
            case 102: {
                // If request is cancelled, the result arrays are empty.
                boolean canUseExternalStorage = false;
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    canUseExternalStorage = true;
                }
                if (!canUseExternalStorage) {
                    Toast.makeText(this, R.string.text_write_storage_permissions_not_granted, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
    }

    /**
     * Before Android M the overlay permission is granted at install time, so this returns true
     * there; from M on it reflects Settings.canDrawOverlays.
     */
    public boolean hasOverlayPermission() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(!Settings.canDrawOverlays(this)) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * The dialog cannot be dismissed by back or by touching outside. Continue opens the system
     * overlay settings for this package with request code 1, which onActivityResult checks; Cancel
     * only shows a toast.
     */
    public void showOverlayPermissionDialog() {
        if(!hasOverlayPermission()) {
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                // @TargetApi covers ACTION_MANAGE_OVERLAY_PERMISSION; the dialog only appears when
                // hasOverlayPermission is false, which can happen only on M or later.
                @Override
                @TargetApi(Build.VERSION_CODES.M)
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 1);
                    } else if(which == DialogInterface.BUTTON_NEGATIVE) {
                        Toast.makeText(DownloaderMainActivity.this, R.string.text_permissions_not_granted, Toast.LENGTH_SHORT).show();
                    }
                }
            };

            android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
            dialogBuilder.setTitle(getString(R.string.text_permissions))
                    .setMessage(getString(R.string.text_draw_over_permissions_message))
                    .setPositiveButton(getString(R.string.word_continue), onClickListener)
                    .setNegativeButton(getString(R.string.word_cancel), onClickListener)
                    .setCancelable(false)
                    .show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On return from the overlay settings screen, only a refusal is reported. A grant has no
        // immediate effect, because launch ads check the permission only during onCreate.
        if (requestCode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {

                } else {
                    Toast.makeText(this, R.string.text_permissions_not_granted, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Shows a dialog and returns false when AppUtils2 reports no network; the dialog's single
     * button only closes it.
     */
    private boolean checkInternetConnection() {
        if (!AppUtils2.isNetworkAvailable(getApplicationContext())) {
            android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppDialogTheme));
            dialogBuilder.setMessage(getString(R.string.text_internet_connection_is_required))
                    .setPositiveButton(getString(R.string.word_ok), null)
                    .show();
            return false;
        } else {
            return true;
        }
    }

    /*
    *  Initialize Interstitial Ad
    * */
    private void initInterstitialAds() {
        // Only creates the AdMob interstitial and its listener; no ad is fetched until
        // requestAdmobInterstitial runs.
        if(AppConfig2.adsEnabled) {
            loadAdmobInterstitial();
        }
    }

    /*
    *  Load & Show Interstitial Ads
    *  checkLastShowing: Check the last showed Ad time & date
    * */
    public void showInterstitialAd(boolean checkLastShowing) {
        // adCheckCount grows on every call while ads are enabled, whether or not an ad follows;
        // the gap rule below compares it with the count saved at the last display.
        if(AppConfig2.adsEnabled) {

                AppConfig2.adCheckCount++;
                if (AppConfig2.adsEnabled) {
                    boolean showAd = true;

                    if (checkLastShowing) {
                        Date now = new Date();
                        // diffSeconds is whole seconds since the last recorded display, so
                        // AppConfig2.lastAdShownDate must be non-null here. The threshold is 90
                        // plus IdGenerator.randomInt(60). If that call returns 30, an ad needs
                        // more than 120 seconds: 150 seconds passes and 100 does not.
                        long diffSeconds = (now.getTime() - AppConfig2.lastAdShownDate.getTime()) / (1000);
                        //Random Time
                        int randomTime = IdGenerator.randomInt(60) + 90;
                        //Check if Ad Showed is after 90 sec
                        if (diffSeconds > randomTime) {
                            showAd = true;
                        } else {
                            showAd = false;
                        }

                        //Show anyway if enough clicks have passed since the last ad
                        int tempClicks = AppConfig2.clickCount - AppConfig2.lastAdClickCount;
                        // The click rule can override a failed time rule. Example: with a
                        // threshold of 5 and five clicks since lastAdClickCount, showAd becomes
                        // true even 10 seconds after the last ad.
                        if (tempClicks >= AppConfig2.clickCountThreshold) {
                            showAd = true;
                        }

                        // This rule is checked last, so it overrides both rules above. Example:
                        // with minAdClickGap 3 and only two calls since the last display, no ad is
                        // shown regardless of time or clicks.
                        int tempAdsShown = AppConfig2.adCheckCount - AppConfig2.lastAdCheckCount;
                        if (tempAdsShown < AppConfig2.minAdClickGap) {
                            showAd = false;
                        }
                    }

                    if (showAd) {
                        //Save Last Ad shown
                        AppConfig2.lastAdClickCount = AppConfig2.clickCount;

                        if (AppConfig2.facebookAdCount >= AppConfig2.facebookAdLimit) {
                        }

                        // The loading overlay covers both the delay and the network fetch. The
                        // listeners in loadFacebookInterstitial and loadAdmobInterstitial hide it
                        // on load or failure, and the user can close it with
                        // imageButtonCloseAdvertisementLoading.
                        relativeLayoutContainerAdvertisementLoading.setVisibility(View.VISIBLE);
                        //Show interstitial ad after a delay
                        Handler handler = new Handler();
                        // After adDisplayDelay the Facebook load starts. The date and check count
                        // recorded here mark the request time; the onAdLoaded listeners of either
                        // network overwrite them when an ad actually loads.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showFacebookInterstitial();

                                //Save last ad shown date & time
                                AppConfig2.lastAdShownDate = new Date();
                                AppConfig2.lastAdCheckCount = AppConfig2.adCheckCount;
                            }
                        }, AppConfig2.adDisplayDelay);
                    }
                }
        }
    }

    /**
     * Builds a fresh Facebook interstitial and wires its listener but does not load it;
     * showFacebookInterstitial calls loadAd immediately afterwards.
     */
    private void loadFacebookInterstitial() {
        if(AppConfig2.adsEnabled) {
            // The previous ad is released before a new one replaces it.
            if (facebookInterstitialAd != null) {
                facebookInterstitialAd.destroy();
            }
            facebookInterstitialAd = new InterstitialAd(this, getString(R.string.facebook_interstitial));
            // On error the flow falls through to AdMob: requestAdmobInterstitial loads the
            // instance created in initInterstitialAds, and that instance's listener shows the ad
            // once it loads.
            facebookInterstitialAd.setAdListener(new com.facebook.ads.AbstractAdListener() {
                @Override
                public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                    super.onError(ad, adError);
                    requestAdmobInterstitial();
                    relativeLayoutContainerAdvertisementLoading.setVisibility(View.GONE);
                }

                // The ad is shown as soon as it loads, and the pacing markers are reset to this
                // display moment.
                @Override
                public void onAdLoaded(com.facebook.ads.Ad ad) {
                    relativeLayoutContainerAdvertisementLoading.setVisibility(View.GONE);
                    facebookInterstitialAd.show();

                    AppConfig2.lastAdShownDate = new Date();
                    AppConfig2.lastAdClickCount = AppConfig2.clickCount;
                    AppConfig2.lastAdCheckCount = AppConfig2.adCheckCount;
                }

                @Override
                public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
                    super.onInterstitialDisplayed(ad);
                    //Update showed facebook ad
                    AppConfig2.facebookAdCount++;
                }
            });
        }
    }

    /**
     * Order matters: loadFacebookInterstitial must replace facebookInterstitialAd before loadAd is
     * called on it, otherwise the field would still be null on the first call.
     */
    private void showFacebookInterstitial() {
        if(AppConfig2.adsEnabled) {
            loadFacebookInterstitial();
            facebookInterstitialAd.loadAd();
        }
    }

    /**
     * One instance is kept per activity. Its listener shows the ad as soon as it loads, so a load
     * request here also acts as a display request.
     */
    private void loadAdmobInterstitial() {
        if(AppConfig2.adsEnabled) {
            admobInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
            // set the ad unit ID
            admobInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_default));

            admobInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                // A failed fallback only hides the loading overlay; no further network is tried.
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    relativeLayoutContainerAdvertisementLoading.setVisibility(View.GONE);
                }

                @Override
                public void onAdClosed() {

                }

                // Mirrors the Facebook onAdLoaded bookkeeping, so both networks feed the same
                // pacing markers.
                @Override
                public void onAdLoaded() {
                    admobInterstitialAd.show();
                    relativeLayoutContainerAdvertisementLoading.setVisibility(View.GONE);

                    AppConfig2.lastAdShownDate = new Date();
                    AppConfig2.lastAdClickCount = AppConfig2.clickCount;
                    AppConfig2.lastAdCheckCount = AppConfig2.adCheckCount;
                }

                // admobAdCount counts openings, not loads.
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    AppConfig2.admobAdCount++;
                }
            });
        }
    }

    /**
     * admobInterstitialAd must already exist. It is created in initInterstitialAds under the same
     * adsEnabled flag, and this method is called only from the Facebook interstitial's error
     * callback.
     */
    private void requestAdmobInterstitial() {
        if(AppConfig2.adsEnabled) {
            // Create ad request
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice(AppConfig2.testDeviceId).build();

            // Start loading the ad
            admobInterstitialAd.loadAd(adRequest);
        }
    }

    //Banner adds
    private void initBannerAds() {
        if(AppConfig2.adsEnabled) {
            loadFacebookBanner();
        }
    }

    /**
     * The Facebook banner view is added to bannerAdViewContainer before it loads, and its listener
     * is attached before loadAd so that an early error still triggers the AdMob fallback.
     */
    private void loadFacebookBanner() {
        if(AppConfig2.adsEnabled) {
            facebookBannerAd = new com.facebook.ads.AdView(this, getString(R.string.facebook_banner), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            bannerAdViewContainer.addView(facebookBannerAd);

            facebookBannerAd.setAdListener(new com.facebook.ads.AdListener() {
                // Only an error has an effect: it loads the layout's AdMob adView instead, while
                // the failed Facebook view stays in the container.
                @Override
                public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                    requestAdmobBanner();
                }

                @Override
                public void onAdLoaded(com.facebook.ads.Ad ad) {

                }

                @Override
                public void onAdClicked(com.facebook.ads.Ad ad) {

                }
            });

            facebookBannerAd.loadAd();
        }
    }

    /**
     * adView is the AdMob banner bound from the layout; it is requested only from the Facebook
     * banner's error callback.
     */
    private void requestAdmobBanner() {
        if(AppConfig2.adsEnabled) {
            // Create ad request
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice(AppConfig2.testDeviceId).build();

            // Start loading the ad
            adView.loadAd(adRequest);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Each handled item returns true to consume the click; any other id is passed to the base
        // class.
        switch (item.getItemId()) {
            case R.id.actionSettings:
                startActivity(new Intent(this, AppPreferenceActivity.class));
                result =  true;
                break;
            case R.id.actionRateApp:
                rateApp();
                result =  true;
                break;
            case R.id.actionShareApp:
                shareApp();
                result =  true;
                break;
            case R.id.actionOurApps:
                // BasicLayoutsActivity is started with a layout resource id and a title as extras.
                Intent intent = new Intent(this, BasicLayoutsActivity.class);
                intent.putExtra("layout", R.layout.fragment_our_apps);
                intent.putExtra("activity_title", getString(R.string.text_our_apps));
                startActivity(intent);
                result =  true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /*
       Setup view pager
    */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        Fragment tabFragmentSearch = new Mp3SearchFragment();
        Fragment tabFragmentDownloading = new Mp3DownloadingListFragment();
        Fragment tabFragmentDownloaded = new Mp3DownloadedListFragment();

        pagerAdapter.addFragment(tabFragmentSearch, getString(R.string.tab_item_search));
        pagerAdapter.addFragment(tabFragmentDownloaded, getString(R.string.tab_item_downloaded));
        pagerAdapter.addFragment(tabFragmentDownloading, getString(R.string.tab_item_downloading));

        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Pager adapter backed by two parallel lists. addFragment keeps each fragment and its title at
     * the same index, and every call here comes before setAdapter, since the adapter never calls
     * notifyDataSetChanged.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * FragmentPagerAdapter calls getItem only when its FragmentManager holds no fragment for
         * that position yet, so these instances are used on first creation.
         */
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        /**
         * Titles feed the tab labels through setupWithViewPager; updateDownloadingTabTitle later
         * replaces the label of tab 2 directly.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /*
    Animation Work
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadEvent2 event) throws InterruptedException {
        if(currentToast != null) {
            currentToast.cancel();
        }

        String toastText = "";
        // Event names are compared exactly. "start" animates the icon and refreshes the count,
        // "progress" is ignored, and "end" reports the result; any other name only reaches the log
        // call.
        if(event.eventName.equals("start")) {
            //STARTED
            //--------------------------------------------------------------------------------//
            int[] location = new int[2];
            // Window coordinates of the tab strip; only the y value is used, so the icon's target
            // sits 20 px above the strip's top.
            tabs.getLocationInWindow(location);
            imageButtonDownloadForAnimation.setVisibility(View.VISIBLE);
            // event.buttonLocations supplies the start x and y. Alpha is reset to 1 because the
            // previous run left the icon fully faded.
            imageButtonDownloadForAnimation.setX(event.buttonLocations[0]);
            imageButtonDownloadForAnimation.setY(event.buttonLocations[1]);
            imageButtonDownloadForAnimation.setAlpha(1f);

            // Flies the download icon from the touch point in event.buttonLocations toward the third tab.
            // Tab widths are assumed equal, so two thirds of the width plus 50 px lands just
            // inside tab index 2. For example, a 900 px wide TabLayout gives x = 650. The icon
            // fades to alpha 0 over 1500 ms and is hidden when the animation ends.
            imageButtonDownloadForAnimation.animate().x(((tabs.getWidth() / 3) * 2) + 50).y(location[1] - 20).setInterpolator(new BounceInterpolator()).alpha(0.0f).setDuration(1500)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            imageButtonDownloadForAnimation.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    }).start();
            //--------------------------------------------------------------------------------//

            Handler handler = new Handler();
            // The title is refreshed half a second later, so the count reflects downloadList at
            // that moment rather than at the moment the event arrived.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateDownloadingTabTitle();
                }
            }, 500);
        } else if(event.eventName.equals("progress")) {
        } else if(event.eventName.equals("end")) {
            // Only DOWNLOADED and DOWNLOAD_FAILED produce a toast, each naming
            // event.downloadItem.title. Any other final status only refreshes the count, one
            // second later.
            if(event.downloadItem.downloadStatusId == DownloadStatus.DownloadState.DOWNLOADED.getStatus().statusCode) {
                Toast.makeText(getApplicationContext(), MyApplication.getInstance().getString(R.string.text_music_downloaded_successfully) + " : " + event.downloadItem.title, Toast.LENGTH_SHORT).show();
            } else if(event.downloadItem.downloadStatusId == DownloadStatus.DownloadState.DOWNLOAD_FAILED.getStatus().statusCode){
                Toast.makeText(getApplicationContext(),  MyApplication.getInstance().getString(R.string.text_music_downloaded_failed) + " : " + event.downloadItem.title, Toast.LENGTH_SHORT).show();
            }

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateDownloadingTabTitle();
                }
            }, 1000);
        }

        Log.i(tag, toastText);
    }

    /*
    Update download tab title
     */
    private void updateDownloadingTabTitle() {
        // Tab 2 is the downloading tab, by the order in setupViewPager. Its label gets the size of
        // the static Mp3MultiDownloadService.downloadList appended: three queued items give the
        // label followed by (3), and an empty list restores the plain label.
        TabLayout.Tab tabItem = tabs.getTabAt(2);

        String tabLabelDownloading = getString(R.string.tab_item_downloading);

        if(Mp3MultiDownloadService.downloadList.size() > 0) {
            tabLabelDownloading = getString(R.string.tab_item_downloading) + "("+ Mp3MultiDownloadService.downloadList.size() + ")";
        } else {
            tabLabelDownloading = getString(R.string.tab_item_downloading);
        }

        tabItem.setText(tabLabelDownloading);
    }

    /**
     * Fire-and-forget; the task can end this activity through openBannedActivity.
     */
    private void startBannedStatusCheck() {
        new BannedStatusTask().execute();
    }

    /**
     * Decides whether this app is marked as banned and, if so, hands off to BannedErrorActivity.
     * The three fields default to a not-banned state and are filled either from locally stored
     * JSON or from the database; openBannedActivity reads them.
     */
    private class BannedStatusTask extends AsyncTask<Void, Integer, Integer> {
        String isBanned = "no";
        String bannedDate = "";
        String newAppPackageName = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... sUrl) {
            // A non-null result means the fields were filled from local data and onPostExecute
            // should evaluate them. Null means either nothing was checked or the database listener
            // will call openBannedActivity itself later.
            return checkBannedStatus(sUrl);
        }

        @Override
        protected void onPostExecute(Integer status) {
            openBannedActivity(status);
        }

        /**
         * Chooses a source in steps. If fewer than 24 hours have passed since the last database
         * read, stored data is used. Otherwise a request to the app's store page decides: a
         * successful response also leads to stored data, while a failure or exception goes to the
         * database. Only the database path saves a new check date, so after a successful store
         * check the page is requested again on the next run.
         */
        protected Integer checkBannedStatus(Void... sUrl) {
            if(AppConfig2.firebaseEnabled) {
                try {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                    boolean checkFromFirebase = true;

                    //Check hours since the last check
                    final Date now = new Date();
                    try {
                        // A stored value of 0 means never checked, which keeps checkFromFirebase
                        // true. Example: if IdGenerator.getTimeDifference returns 30 hours, the
                        // 24-hour test passes; a result of 10 does not.
                        long lastCheckDateLong = prefs.getLong("banned_status_last_check_date", 0);
                        if(lastCheckDateLong > 0) {
                            Date lastCheckDate = new Date(lastCheckDateLong);
                            long timeDifference = IdGenerator.getTimeDifference(now, lastCheckDate, TimeUnit.HOURS);
                            if(timeDifference >= 24) {
                                checkFromFirebase = true;
                            } else {
                                checkFromFirebase = false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //Internet Control From PlayStore
                    if(checkFromFirebase) {
                        try {
                            // These timeouts bound the blocking call on the background thread to
                            // 30 s for connecting and 30 s per read.
                            OkHttpClient client = new OkHttpClient.Builder()
                                    .connectTimeout(30, TimeUnit.SECONDS)
                                    .readTimeout(30, TimeUnit.SECONDS).build();

                            String appPackageName = "com.zentetec.musicplayer";
                            String playStoreLink = "https://play.google.com/store/apps/details?id=" + appPackageName;
                            String userAgent = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36";

                            Request request = new Request.Builder()
                                    .addHeader("User-Agent", userAgent)
                                    .addHeader("Connection", "keep-alive")
                                    .url(playStoreLink).build();

                            // execute blocks, which is allowed here because this runs inside
                            // doInBackground; isSuccessful means an HTTP code from 200 to 299.
                            Response response = client.newCall(request).execute();
                            boolean isSuccessful = response.isSuccessful();
                            if (isSuccessful) {
                                //Play Store Link is Opened
                                checkFromFirebase = false;
                            } else {
                                //Play Store Link is Not Opened
                                checkFromFirebase = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    //Check Local Saved Status Data
                    if(!checkFromFirebase) {
                        try {
                            //Get Saved Status Data
                            JSONObject bannedStatusData = AppUtils2.getStoredJson(getApplicationContext(), "banned_status_data");
                            // Missing keys fall back to defaults. Any exception here, such as
                            // having no stored JSON, leads to returning null without trying the
                            // database, because checkFromFirebase is already false.
                            newAppPackageName = bannedStatusData.optString("new_app_package_name", "");
                            isBanned = bannedStatusData.optString("is_banned", "false");
                            bannedDate = bannedStatusData.optString("banned_date", "");
                            // Returning 1 tells onPostExecute to evaluate the fields that were
                            // just read.
                            return 1;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if(checkFromFirebase) {
                        // Read the banned status from the database
                        com.google.firebase.database.FirebaseDatabase database = com.google.firebase.database.FirebaseDatabase.getInstance();
                        com.google.firebase.database.DatabaseReference myRef = database.getReference();

                        // Reads banned_status/musicplayer/bannedStatusKey once. The callback
                        // arrives later on the main thread, after doInBackground has already
                        // returned null.
                        myRef.child("banned_status").child("musicplayer").child(AppConfig2.bannedStatusKey).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                                Object dataValue = dataSnapshot.getValue();
                                JSONObject jObj = null;
                                // An absent node gives an empty object, so every field takes its
                                // default and nothing is opened.
                                if(dataValue != null) {
                                    jObj = new JSONObject((Map) dataValue);
                                } else {
                                    jObj = new JSONObject();
                                }
                                newAppPackageName = jObj.optString("new_app_package_name", "");
                                isBanned = jObj.optString("is_banned", "false");
                                bannedDate = jObj.optString("banned_date", "");

                                //Store Value
                                AppUtils2.storeJson(getApplicationContext(), "banned_status_data", jObj);

                                //Save last check date
                                SharedPreferences.Editor editor = AppUtils2.getPreferencesEditor(getApplicationContext());
                                // The check date is saved only here, after a database read; the
                                // 24-hour test above compares against it, and the JSON stored just
                                // before feeds the local path.
                                editor.putLong("banned_status_last_check_date", now.getTime());
                                editor.commit();

                                //Open ban status activity
                                openBannedActivity(1);
                            }

                            @Override
                            public void onCancelled(com.google.firebase.database.DatabaseError error) {
                                // Failed to read value
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        /*
        Open Banned Status Check Page
         */
        protected void openBannedActivity(final Integer status) {
            // Requires a non-null status, is_banned exactly equal to "yes" and a non-empty
            // replacement package. The JSON default "false" and the field default "no" both keep
            // the user on this screen. On a match, this activity finishes after starting
            // BannedErrorActivity with both values as extras.
            if(status != null) {
                if(isBanned.equals("yes") && !newAppPackageName.isEmpty()) {
                    Intent intent = new Intent(DownloaderMainActivity.this, BannedErrorActivity.class);
                    intent.putExtra("new_app_package_name", newAppPackageName);
                    intent.putExtra("banned_date", bannedDate);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    public void shareApp() {
        // Shares a store link for this package as plain text through a chooser, then logs an
        // analytics event; the fallback name applies only if getPackageName returns null.
        String appPackageName = getPackageName() != null ? getPackageName(): "com.example.notebookapp";
        String shareUrl = "https://play.google.com/store/apps/details?id="+ appPackageName;

        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareUrl);
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.word_share)));

        MyApplication.getInstance().sendEvent("ShareApp", "click", "ShareButton");
    }

    public void rateApp() {
        String appPackageName = getPackageName() != null ? getPackageName(): "com.example.notebookapp";
        // The market scheme targets an installed store app. The https link is the fallback when no
        // activity can handle that scheme, which is caught below as ActivityNotFoundException.
        final Uri marketUri = Uri.parse("market://details?id=" + appPackageName);
        final Uri appUri = Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName);

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.word_rate_app));
        builder.setMessage(getString(R.string.word_rate_app_dialog_message));
        builder.setPositiveButton(getString(R.string.word_rate_now),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, marketUri);
                        // FLAG_ACTIVITY_NO_HISTORY drops the store screen from history once the
                        // user leaves it.
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, appUri));
                        }

                        MyApplication.getInstance().sendEvent("RateApp", "click", "RateNow");
                    }
                }
        );
        builder.setNegativeButton(getString(R.string.word_remind_me_later),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MyApplication.getInstance().sendEvent("RateApp", "click", "Remind Me Later");
                    }
                }
        );

        builder.show();
    }

    @OnClick(R.id.imageButtonCloseAdvertisement)
    public void onClickImageButtonCloseAdvertisement() {
        // Closing only hides the container; shownAdKeys still records the ad, so it is not shown
        // again during this process.
        relativeLayoutContainerCustomAdvertisement.setVisibility(View.GONE);
    }

    @OnClick(R.id.imageButtonCloseAdvertisementLoading)
    public void onClickImageButtonCloseAdvertisementLoading() {
        // Hides the overlay early, but a pending Facebook or AdMob load still shows its
        // interstitial when it arrives.
        relativeLayoutContainerAdvertisementLoading.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopService ends the started download service whenever this activity is destroyed.
        stopService(new Intent(this, Mp3MultiDownloadService.class));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with onStop, so onMessageEvent receives events only while the
        // activity is started; events posted while it is stopped are not delivered to it.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstance().sendScreenView(tag);
        // Reports visibility to MusicService; onPause clears it, so the flag is true only between
        // onResume and onPause.
        MusicService.setActivityVisible(this, true);
        Handler handler = new Handler();
        // Two seconds after resuming, the downloading tab label is refreshed to catch download
        // changes that happened while the activity was stopped and unsubscribed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateDownloadingTabTitle();
            }
        }, 2000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MusicService.setActivityVisible(this, false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Loads one remotely configured image ad and shows it. adKey and customAdJson are filled by
     * the database listener and then read by showCustomAd and its click handler.
     */
    private class CustomAdTask extends AsyncTask<Void, Integer, Integer> {
        String adKey = "";
        JSONObject customAdJson;
        Bitmap adBitmap = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... sUrl) {
            return loadCustomAd(sUrl);
        }

        @Override
        protected void onPostExecute(Integer status) {
            showCustomAd(status);
        }

        /**
         * Only registers a listener and returns null, so the onPostExecute call showCustomAd(null)
         * does nothing. The ad is displayed from the listener callback with status 1.
         */
        protected Integer loadCustomAd(Void... sUrl) {
            if(AppConfig2.firebaseEnabled) {
                com.google.firebase.database.FirebaseDatabase database = com.google.firebase.database.FirebaseDatabase.getInstance();
                com.google.firebase.database.DatabaseReference myRef = database.getReference();
                myRef.child("advertisement").child("musicplayer").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                        try {
                            // Ads are picked by their order value against the one stored at the
                            // last display, with -1 when nothing was stored and 0 for a child
                            // without an order. Each qualifying child replaces the previous pick,
                            // so the last one in iteration order wins: with stored order 1 and
                            // children ordered 1, 2, 3, the child with order 3 is chosen.
                            Integer lastShowedCustomAdsOrder = AppUtils2.getStoredJson(getApplicationContext(), "last_showed_custom_advertisement").optInt("order", -1);
                            for(com.google.firebase.database.DataSnapshot item: dataSnapshot.getChildren()) {
                                String key = item.getKey();
                                JSONObject adsJson = new JSONObject((Map) dataSnapshot.getValue());
                                if(adsJson.getJSONObject(key).optInt("order", 0) > lastShowedCustomAdsOrder) {
                                    adKey = key;
                                    customAdJson = adsJson.getJSONObject(key);
                                }
                            }

                            // When no child qualifies, for example after the highest order was
                            // shown, the first child's value is used and adKey stays empty. With
                            // no children at all, next throws and the catch skips the display.
                            if(customAdJson == null) {
                                customAdJson = new JSONObject((Map)dataSnapshot.getChildren().iterator().next().getValue());
                            }

                            // Display happens before saving. The chosen ad's JSON and the date are
                            // saved even when showCustomAd skips the ad for having no image or an
                            // already shown key.
                            showCustomAd(1);

                            //Save last showed custom ads
                            SharedPreferences.Editor pref = AppUtils2.getPreferencesEditor(getApplicationContext());
                            // onCreate compares this date against its 24-hour custom ad interval.
                            pref.putLong("custom_advertisement_last_show_date", new Date().getTime());
                            pref.putString("last_showed_custom_advertisement", customAdJson.toString());
                            pref.commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancelled(com.google.firebase.database.DatabaseError error) {
                        // Failed to read value
                    }
                });
            }

            return null;
        }

        /*
          Show Custom Advertisement
           */
        protected void showCustomAd(final Integer status) {
            // status is null on the onPostExecute call, so only the listener's call with 1 gets
            // through, and customAdJson must be non-null by then.
            if(status != null) {
                String imageUrl = customAdJson.optString("img_url", null);
                if (imageUrl != null && !imageUrl.isEmpty()) {
                    // AppConfig2.shownAdKeys collects every key displayed during this process, so
                    // the same ad is not shown twice; indexOf returns -1 for a new key.
                    if (AppConfig2.shownAdKeys.indexOf(adKey) <= -1) {
                        // Glide loads the image into the view asynchronously, while the container
                        // is made visible right away below.
                        Glide.with(getApplicationContext())
                                .load(imageUrl)
                                .into(imageViewCustomAdvertisement);
                        // A store package name takes priority over a plain url; with neither one,
                        // a tap does nothing.
                        imageViewCustomAdvertisement.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //Click custom Ad
                                if (!customAdJson.optString("app_package_name", "").isEmpty()) {
                                    AppUtils2.openAppInStore(getApplicationContext(), customAdJson.optString("app_package_name", ""));
                                } else if (!customAdJson.optString("url", "").isEmpty()) {
                                    AppUtils2.openUrl(getApplicationContext(), customAdJson.optString("url", ""));
                                }
                            }
                        });
                        relativeLayoutContainerCustomAdvertisement.setVisibility(View.VISIBLE);

                        //Add showed ad to array
                        AppConfig2.shownAdKeys.add(adKey);
                    }
                }
            }
        }
    }
}
