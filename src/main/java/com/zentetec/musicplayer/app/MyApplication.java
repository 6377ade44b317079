/*
 * Application subclass that, on process start, publishes itself and its context through static
 * getters, applies the saved language, sets the default font attribute, starts push notifications
 * with an open handler and creates the analytics tracker. Screen views and events are sent through
 * that tracker only while AppConfig2.trackingEnabled is true. When a push is opened, its extra
 * data picks the action: a "new_app" notification records an event and opens the store page for
 * the named package, and every opened push then brings the main activity forward.
 */
package com.zentetec.musicplayer.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.zentetec.musicplayer.R;
import com.zentetec.musicplayer.activities.DownloaderMainActivity;
import com.zentetec.musicplayer.utils.AppUtils2;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class MyApplication extends Application {

    public static final String TAG = MyApplication.class.getSimpleName();
    /**
     * Both statics are set in onCreate, so getInstance and getAppContext return null until the
     * application has been created.
     */
    private static MyApplication mInstance;
    private static Context context;
    private Tracker mTracker;

    public static Context getAppContext() {
        return MyApplication.context;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mInstance = this;
        context = getApplicationContext();

        // Reads the "locale" preference into AppConfig2.languageCode; the language is applied only
        // when that value is non-null and non-empty.
        AppConfig2.loadLocale(getApplicationContext());

        String languageCode = AppConfig2.languageCode;

        if (languageCode != null && !languageCode.isEmpty()) {
            AppUtils2.applyLanguage(getApplicationContext(), languageCode);
        }

        //--set default font
        CalligraphyConfig.initDefault(
                new CalligraphyConfig.Builder()
                    .setFontAttrId(R.attr.fontPath)
                    .build()
        );

        // A failure while starting push notifications is printed and the rest of startup still
        // runs.
        try {
            OneSignal.startInit(this)
                    .setNotificationOpenedHandler(new NotificationHandler())
                    .init();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Null when tracking is disabled; sendScreenView and sendEvent use this field directly
        // instead of calling getTracker.
        mTracker = getTracker();
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    /**
     * Synchronized so that concurrent first calls create one tracker; later calls return the
     * cached one.
     */
    public synchronized Tracker getTracker() {

        if (!AppConfig2.trackingEnabled) {
            return null;
        }

        if (mTracker == null) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

            mTracker = analytics.newTracker(R.xml.global_tracker);
        }

        return mTracker;
    }

    public void sendScreenView(String name) {

        if (AppConfig2.trackingEnabled) {
            mTracker.setScreenName(name);

            mTracker.send(new HitBuilders.ScreenViewBuilder()
                    .build());
        }
    }

    public void sendEvent(String category, String action, String label) {
        if (AppConfig2.trackingEnabled) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setValue(1L)
                    .build());
        }
    }

    class NotificationHandler implements OneSignal.NotificationOpenedHandler {
        @Override
        public void notificationOpened(OSNotificationOpenResult result) {

            OSNotificationAction.ActionType actionType = result.action.type;

            JSONObject data = result.notification.payload.additionalData;

            String customKey = null;
            String notificationType = null;

            if (data != null) {

                // A missing type becomes "default", and no additional data leaves it null; the
                // check below treats both the same and only opens the main activity.
                notificationType = data.optString("notification_type","default");

                customKey = data.optString("customkey", null);
                if (customKey != null) {
                    Log.i("OneSignalExample", "customkey set with value: " + customKey);
                }
            }

            if (actionType == OSNotificationAction.ActionType.ActionTaken) {
                Log.i("OneSignalExample", "Button pressed with id: " + result.action.actionID);
            }

            boolean openMainActivity = true;

            if (notificationType != null && !notificationType.equals("default")) {
                if (notificationType.equals("new_app")) {

                    //--send event to google analytics
                    MyApplication.getInstance().sendEvent("Notification", "click", "NewApp");

                    openMainActivity = true;

                    // optString returns null when the key is absent, and that null is passed on to
                    // openAppInStore unchanged.
                    String newAppPackageName = data.optString("new_app_package_name", null);

                    AppUtils2.openAppInStore(getApplicationContext(), newAppPackageName);

                }
            }

            if (openMainActivity) {
                Intent mainIntent = new Intent(context, DownloaderMainActivity.class);
                // NEW_TASK is needed to start an activity from the application context;
                // REORDER_TO_FRONT brings an existing instance of the activity forward instead of
                // stacking a new one.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                mainIntent.setAction(Intent.ACTION_MAIN);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                context.startActivity(mainIntent);
            }
        }
    }
}
