package com.zentetec.musicplayer.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Static helpers shared by the screens: language, storage permission, network state, values kept
 * in the default SharedPreferences, store and web links, and the soft keyboard.
 */
public class AppUtils2 {

    /**
     * Applies the language code to the context's resources and makes it the default locale.
     */
    public static void applyLanguage(Context context, String languageCode) {
        Locale locale = new Locale(languageCode);
        // setDefault affects formatting across the whole process, not only these resources.
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // The field and setLocale both carry the locale: setLocale exists from API 17, and older
        // versions read the field.
        configuration.locale = locale;
        configuration.setLocale(locale);
        // Views already inflated keep their text; only strings read after this call use the new
        // language.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static boolean hasStoragePermission(Activity activity) {
        // Only the write permission is checked, the same one that requestStoragePermission asks
        // for.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The result comes back to the activity's onRequestPermissionsResult under requestCode.
     */
    public static void requestStoragePermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // null means there is no active network. isConnected is false while a network is still
        // connecting.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Reads a JSON string from the default SharedPreferences. A missing or malformed value gives
     * an empty object, never null.
     */
    public static JSONObject getStoredJson(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            return new JSONObject(prefs.getString(key, "{}"));
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    public static void storeJson(Context context, String key, JSONObject value) {
        // commit writes synchronously and blocks the caller until the value is saved.
        getPreferencesEditor(context).putString(key, value.toString()).commit();
    }

    /**
     * Editor of the default SharedPreferences; the caller commits.
     */
    public static SharedPreferences.Editor getPreferencesEditor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).edit();
    }

    /**
     * Opens the package's store page in the store app, or in a browser when no store app is
     * there. NEW_TASK lets it start from the application context.
     */
    public static void openAppInStore(Context context, String packageName) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(browserIntent);
        }
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // There is no fallback here: if no app handles the URL, startActivity throws
        // ActivityNotFoundException to the caller.
        context.startActivity(intent);
    }

    /**
     * Hides the soft keyboard. A null view falls back to the window's decor view.
     */
    public static void hideKeyboard(Activity activity, View view) {
        if (view == null) {
            // The decor view's token works when no particular view holds focus.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard even when the user opened it explicitly.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
