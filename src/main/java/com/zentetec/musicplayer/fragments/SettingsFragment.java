/*
 * Settings screen built from an XML preference resource, with click handlers that open secondary
 * screens, pick the download folder and show the current locale. The about and our-apps entries
 * both start BasicLayoutsActivity, passing the layout to show and a title as extras. The fragment
 * listens for preference changes only between onResume and onPause. A locale change applies the
 * new language, and every change reloads AppConfig2's locale settings.
 */
package com.zentetec.musicplayer.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.widget.Toast;

import com.zentetec.musicplayer.R;
import com.zentetec.musicplayer.activities.BasicLayoutsActivity;
import com.zentetec.musicplayer.app.AppConfig2;
import com.zentetec.musicplayer.app.MyApplication;
import com.zentetec.musicplayer.utils.AppUtils2;
import com.zentetec.musicplayer.utils.HttpClientProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener{

        @Override
        public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
                // Must come first, because each findPreference below looks up a key defined by
                // this resource. A missing key returns null and fails on the very next call.
                addPreferencesFromResource(R.xml.preferences);
                        // about button click event
                final Preference aboutButton = this.findPreference("about");
                aboutButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

                        @Override
                        public boolean onPreferenceClick(final Preference preference) {
                                // The intent carries the layout resource id and a localized title
                                // under the keys layout and activity_title. Returning true marks
                                // the click as handled.
                                final Intent i = new Intent(getActivity(), BasicLayoutsActivity.class);
                                i.putExtra("layout", R.layout.content_about);
                                i.putExtra("activity_title", getActivity().getString(R.string.preference_text_about));
                                startActivity(i);
                                return true;
                        }
                });

                // our apps button click event
                final Preference ourAppsButton = this.findPreference("our_apps");
                ourAppsButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

                        @Override
                        public boolean onPreferenceClick(final Preference preference) {
                                final Intent i = new Intent(getActivity(), BasicLayoutsActivity.class);
                                // Same activity as the about entry, pointed at the our-apps
                                // fragment layout instead.
                                i.putExtra("layout", R.layout.fragment_our_apps);
                                i.putExtra("activity_title", getString(R.string.text_our_apps));
                                startActivity(i);
                                return true;
                        }
                });

                // Download Folder - Select folder to save download files
                final Preference downloadFolderButton = this.findPreference("download_folder");
                // Shows the folder in effect when the screen opens. It changes only after a chosen
                // folder passes the write test in onSelect.
                downloadFolderButton.setSummary(AppConfig2.getDownloadFolder());
                downloadFolderButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

                        @Override
                        public boolean onPreferenceClick(final Preference preference) {
                                // Storage directory
                                com.codekidlabs.storagechooser.StorageChooser chooserDialog = new com.codekidlabs.storagechooser.StorageChooser.Builder()
                                        .withActivity(getActivity())
                                        .withFragmentManager(getActivity().getFragmentManager())
                                        .withMemoryBar(true)
                                        .allowCustomPath(true)
                                        .setType("dir")
                                        .allowAddFolder(true)
                                        .skipOverview(false)
                                        .showHidden(true)
                                        .setDialogTitle(getString(R.string.directory_chooser_title_storage_chooser))
                                        .withPredefinedPath(AppConfig2.getDownloadFolder())
                                        .withContent(HttpClientProvider.createDirectoryChooserContent())
                                        .build();
                                // The dialog picks directories only and starts at the current
                                // download folder. It allows custom paths, new folders and hidden
                                // entries, so the chosen path may not be writable, which onSelect
                                // checks.
                                chooserDialog.show();
                                chooserDialog.setOnSelectListener(new com.codekidlabs.storagechooser.StorageChooser.OnSelectListener() {
                                    @Override
                                    public void onSelect(String path) {
                                        MyApplication.getInstance().sendEvent("Settings", "SettingDefaultDownloadFolder", "ChangeDefaultDownloadFolder");
                                        // Write an empty test file to check that the app can write to the chosen folder
                                        String testFilePath = path + File.separator + "test_file.txt";
                                        File testFile = new File(testFilePath);
                                        try {
                                            // Opening with append set to false creates or
                                            // truncates the file, so an unwritable or missing
                                            // folder throws here. Writing zero bytes leaves the
                                            // file empty.
                                            FileOutputStream fos = new FileOutputStream(testFile, false);
                                            fos.write(new byte[0], 0, 0);
                                            fos.close();
                                            // Save selected folder as the default download folder
                                            AppUtils2.getPreferencesEditor(getActivity()).putString("default_download_folder", path).commit();
                                            // The preference is committed synchronously before the
                                            // summary changes, so the screen shows only a path
                                            // that was saved.
                                            downloadFolderButton.setSummary(path);
                                            // The boolean result of delete is ignored, so a test
                                            // file that cannot be removed goes unreported.
                                            testFile.delete();
                                        } catch (Exception iOex) {
                                            // On any failure the stored folder and the summary
                                            // stay unchanged, and the test file is removed if it
                                            // was created.
                                            iOex.printStackTrace();
                                            Toast.makeText(getContext(), "Permission Error! Folder could not selected.", Toast.LENGTH_LONG).show();
                                            if (testFile.exists()) {
                                                testFile.delete();
                                            }
                                        }
                                    }
                                });
                                return true;
                        }
                });

                // Show the current locale in the locale preference
                ListPreference localeList = (ListPreference) findPreference("locale");
                // Reads the locale from the resources' configuration rather than from the stored
                // preference, so the summary reflects the language actually applied.
                Locale appliedLocale = getResources().getConfiguration().locale;
                localeList.setSummary(appliedLocale.getDisplayName());
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // The callback fires for any preference. Only the locale entry triggers language
                // work, while the AppConfig2 reload below runs for every change.
                if (key.equals("locale")) {
                        Preference localeList = findPreference("locale");
                        // If no value is stored, the display name of the device's default language
                        // is passed to applyLanguage instead.
                        String currentLocale = sharedPreferences.getString(key, Locale.getDefault().getDisplayLanguage());
                        AppUtils2.applyLanguage(MyApplication.getInstance().getApplicationContext(), currentLocale);
                        // Show the updated locale
                        Locale appliedLocale = getResources().getConfiguration().locale;
                        localeList.setSummary(appliedLocale.getDisplayName());
                        Toast.makeText(getContext(), "Language changed. It will affect after reopen the app", Toast.LENGTH_LONG).show();
                        // Track the language change
                        MyApplication.getInstance().sendEvent("Settings", "SettingLanguage", "SettingLanguage__" + appliedLocale.getDisplayName());
                }
                // Load the config settings all over again
                AppConfig2.loadLocale(getActivity().getApplicationContext());
        }

        @Override
        public void onResume() {
                super.onResume();
                // Registering here and unregistering in onPause ties the callback to the visible
                // period. Changes made while the fragment is paused are not handled by it.
                getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
                getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
                super.onPause();
        }
}
