package com.zentetec.musicplayer.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Settings shared across the process in static fields. They return to these defaults whenever the
 * process restarts, except values reloaded from preferences.
 */
public class AppConfig2 {

    public static boolean crashReportingEnabled = false;
    public static boolean debugLogging = true;

    public static String languageCode = null;
    public static Date launchDate = new Date();
    public static String searchQuery = "";

    public static String databaseName = "database.db";
    public static int databaseVersion = 1;

    public static boolean trackingEnabled = true;
    public static boolean notificationsEnabled = true;
    public static String downloadFolderName = "Melodia Mp3";
    public static String downloadPath = "";
    public static String appCode = "app1";
    public static ArrayList<String> recentSearches = new ArrayList<>();

    public static int pendingDownloads = 0;
    public static int failedDownloads = 0;
    public static int maxRetries = 3;
    public static int pageSize = 500;
    public static int maxConcurrentDownloads = 5;

    public static int totalDownloads = 0;
    public static int completedDownloads = 0;

    public static int threadCount = 8;
    public static int bytesDownloaded = 0;
    public static int bytesTotal = 0;

    public static int gridColumns = 2;
    public static int thumbnailSize = 144;

    public static int bufferSize = 4096;
    public static int connectTimeoutSeconds = 10;
    public static int readTimeoutSeconds = 20;

    public static int pageLimit = 5;

    // Ads, the banned-status check, the custom ad and the "our apps" list.
    public static boolean adsEnabled = true;
    public static boolean firebaseEnabled = true;
    public static boolean showOurApps = true;

    // Interstitial rules: showInterstitialAd counts its calls in adCheckCount and refuses an ad
    // until minAdClickGap calls have passed since the last one; clickCountThreshold clicks since
    // the last ad show one anyway.
    public static int adCheckCount = 0;
    public static int lastAdCheckCount = 0;
    public static int minAdClickGap = 3;
    public static int clickCount = 0;
    public static int lastAdClickCount = 0;
    public static int clickCountThreshold = 5;
    public static Date lastAdShownDate = new Date();
    public static long adDisplayDelay = 1000;
    public static int facebookAdCount = 0;
    public static int facebookAdLimit = 3;
    public static int admobAdCount = 0;
    public static String testDeviceId = "TEST_DEVICE_ID";

    // Child key under banned_status/musicplayer/ in the remote database.
    public static String bannedStatusKey = "v1";
    // Keys of the custom ads already shown in this process.
    public static ArrayList<String> shownAdKeys = new ArrayList<>();
    // The cached "our apps" list is used while it is at most this many hours old.
    public static int ourAppsCacheHours = 24;

    public static void loadLocale(Context context) {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        // The current value is kept when no "locale" preference has been saved.
        languageCode = pref.getString("locale", languageCode);
    }

    /**
     * A saved "default_download_folder" preference always wins. Otherwise the folder is
     * downloadFolderName under the external storage root when storage is mounted, for example
     * "<root>/Melodia Mp3", or under the app's private files dir if not.
     */
    public static String getDownloadFolder() {

        boolean isSDPresent = android.os.Environment.getExternalStorageState()
                .equals(android.os.Environment.MEDIA_MOUNTED);

        String defaultDownloadFolder;

        if (isSDPresent) {
            defaultDownloadFolder = android.os.Environment.getExternalStorageDirectory()
                    .toString() + File.separator +
                    AppConfig2.downloadFolderName;
        } else {
            defaultDownloadFolder = MyApplication.getAppContext().getFilesDir() +
                    File.separator +
                    AppConfig2.downloadFolderName;
        }
        
        // This requires MyApplication.onCreate to have run, since getInstance is null before it.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance().getApplicationContext());

        return pref.getString("default_download_folder", defaultDownloadFolder);
    }
}
