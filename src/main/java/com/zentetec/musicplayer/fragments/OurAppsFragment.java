/*
 * Shows a list of other apps, read from a Firebase Realtime Database node and cached as a local
 * settings row, and opens the store page of the app the user taps. onCreateView builds the helpers
 * and wires the RecyclerView to the static ourAppsList. loadOurApps then fills that same list from
 * memory, the cache or Firebase, and calls notifyDataSetChanged so the adapter redraws. Because
 * the list is static it outlives the fragment, so a later open that finds items already present
 * skips both the cache and the network.
 */
package com.zentetec.musicplayer.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zentetec.musicplayer.R;
import com.zentetec.musicplayer.adapters.OurAppsItemAdapter;
import com.zentetec.musicplayer.app.AppConfig2;
import com.zentetec.musicplayer.app.MyApplication;
import com.zentetec.musicplayer.data.AppSettingDao;
import com.zentetec.musicplayer.models.RemoteSetting;
import com.zentetec.musicplayer.utils.DatabaseHelper;
import com.zentetec.musicplayer.utils.IdGenerator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class OurAppsFragment extends Fragment{
    public final String tag = OurAppsFragment.class.getName();
    /**
     * Static, so every instance shares it. The adapter holds this same list object, so filling it
     * and then calling notifyDataSetChanged is how new data reaches the screen.
     */
    public static List<JSONObject> ourAppsList = new ArrayList<>();
    OurAppsItemAdapter adapter;
    @BindView(R.id.recyclerViewOurApps)
    RecyclerView recyclerViewOurApps;
    @BindView(R.id.txtViewEmptyMessage)
    TextView txtViewEmptyMessage;
    private DatabaseHelper cacheHelper;
    AppSettingDao appSettingsStore;
    OurAppsItemAdapter.OnItemClickListener itemClickListener;
    public OurAppsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_our_apps, container, false);
        ButterKnife.bind(this, rootView);
        // Both helpers must exist before loadOurApps reads the cached setting. They take the
        // application context rather than the activity.
        cacheHelper = new DatabaseHelper(getActivity().getApplicationContext());
        appSettingsStore = new AppSettingDao(getActivity().getApplicationContext());
        // Must run before loadOurApps, because loadOurApps calls notifyDataSetChanged on the
        // adapter created here.
        setupRecyclerView();
        loadOurApps();
        return rootView;

    }

    private void setupRecyclerView(){
        itemClickListener = new OurAppsItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, JSONObject item) {
                try {
                    // getString throws if the item has no app_package_name. The outer catch then
                    // only logs, so nothing opens and no event is sent.
                    String appPackageName = item.getString("app_package_name");

                    final Uri marketUri = Uri.parse("market://details?id=" + appPackageName);
                    final Uri appPageUri = Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName);
                    final Intent goToMarket = new Intent(Intent.ACTION_VIEW, marketUri);
                    // NO_HISTORY keeps the store screen out of the back stack once the user leaves
                    // it.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        getActivity().startActivity(goToMarket);
                    } catch (final ActivityNotFoundException e) {
                        // No market app installed, open the store page in a browser instead
                        getActivity().startActivity(new Intent(Intent.ACTION_VIEW, appPageUri));
                    }

                    // Reached only when one of the two startActivity calls succeeded. If the web
                    // fallback also throws, the outer catch logs it and the event is skipped.
                    MyApplication.getInstance().sendEvent("OurApps", "OpenOurApp", appPackageName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        adapter = new OurAppsItemAdapter(getActivity(), ourAppsList, itemClickListener, R.layout.list_item_our_app);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerViewOurApps.setLayoutManager(layoutManager);
        recyclerViewOurApps.setItemAnimator(new DefaultItemAnimator());
        recyclerViewOurApps.setAdapter(adapter);
    }
    private void loadOurApps(){
        // A list already filled by an earlier instance is shown as it is, with no cache read and
        // no fetch.
        if (ourAppsList != null && ourAppsList.size() > 0){
            txtViewEmptyMessage.setVisibility(View.GONE);
        }
        else if (AppConfig2.showOurApps){
            try {
                RemoteSetting appSettingFirebaseOurApps = appSettingsStore.getSetting(cacheHelper, "our_apps");
                // True means the cache is bypassed and Firebase is queried. It stays true when no
                // row was ever stored.
                boolean checkCachedData = true;
                if (!appSettingFirebaseOurApps.isMissing()){
                    Date now = new Date();
                    // insertDate takes precedence over updateTime. If both are null,
                    // unboxing throws, the outer catch logs it, and nothing loads.
                    Date lastUpdated = new Date(appSettingFirebaseOurApps.insertDate == null ? appSettingFirebaseOurApps.updateTime : appSettingFirebaseOurApps.insertDate);
                    long hoursDiff = IdGenerator.getTimeDifference(now, lastUpdated, TimeUnit.HOURS);
                    // Staleness test with a strict greater-than. With a limit of 24 hours, a gap
                    // of 30 sends the load to Firebase, while a gap of 10, or exactly 24, uses the
                    // cached text.
                    checkCachedData = (hoursDiff > AppConfig2.ourAppsCacheHours);
                }
                if (!checkCachedData){
                    // Cached is hit
                    JSONArray itemsAsJsonArray = new JSONArray(appSettingFirebaseOurApps.getValueOrDefault(""));
                    for (int i = 0; i<itemsAsJsonArray.length(); i++){
                        ourAppsList.add(itemsAsJsonArray.getJSONObject(i));
                    }
                    txtViewEmptyMessage.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
                else {
                    FirebaseDatabase database = FirebaseDatabase.getInstance();
                    // orderByChild("order") sorts the children by their order field. The
                    // single-value listener fires once and then detaches.
                    database.getReference().child("our_apps").orderByChild("order").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            try {
                                // The cast expects the node to come back as a list of string maps.
                                // An empty node (null) or any other shape throws, and the catch
                                // below hides the empty message and logs.
                                ArrayList<HashMap<String, String>> apps = (ArrayList<HashMap<String, String>>) dataSnapshot.getValue();
                                // Another fetch may have filled the shared list meanwhile, so it is replaced.
                                ourAppsList.clear();
                                for (HashMap<String, String> h : apps) {
                                    ourAppsList.add(new JSONObject(h));
                                }
                                txtViewEmptyMessage.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                                // Runs after the screen is updated. The JSON array string saved
                                // here is exactly what the cache branch parses back on a later
                                // load.
                                appSettingsStore.
                                        saveSetting(cacheHelper, "our_apps", new JSONArray(ourAppsList).toString());
                            } catch (Exception e) {
                                txtViewEmptyMessage.setVisibility(View.GONE);
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports a screen view under tag, the fully qualified class name, each time the fragment
        // resumes.
        MyApplication.getInstance().sendScreenView(tag);
    }
}
