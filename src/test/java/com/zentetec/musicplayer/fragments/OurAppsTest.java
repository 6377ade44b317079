/*
 * Tests the screen that lists the company's other apps, opened either from the settings list or
 * straight into BasicLayoutsActivity. open() starts that screen, keeps the activity in screen and
 * its fragment in list, waits for rows and returns the names shown. tapFirstApp() uses those
 * fields, so it only works after open(). cached() reads the stored "our_apps" setting. Through
 * these helpers, the tests check the list order, the cache age limit, failure handling and the
 * store or browser link.
 */
package com.zentetec.musicplayer.fragments;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentetec.musicplayer.AppTestBase;
import com.zentetec.musicplayer.R;
import com.zentetec.musicplayer.activities.AppPreferenceActivity;
import com.zentetec.musicplayer.activities.BasicLayoutsActivity;
import com.zentetec.musicplayer.data.AppSettingDao;
import com.zentetec.musicplayer.utils.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowResolveInfo;

/** The our-apps list: loaded from Firebase in "order", cached in app_setting, opens store pages. */
public class OurAppsTest extends AppTestBase {
    /**
     * The names expected top to bottom, in the order open() reads the attached rows.
     */
    static final List<String> APPS = asList("Radio Tuner", "Note Pad");
    Application app = RuntimeEnvironment.getApplication();
    BasicLayoutsActivity screen;
    OurAppsFragment list;

    /**
     * Reads only views already attached to the RecyclerView, not adapter items. With two apps both
     * rows are laid out, but a longer list could return fewer names than it holds.
     */
    private List<String> open(Intent intent) {
        screen = start(BasicLayoutsActivity.class, intent);
        list = (OurAppsFragment) screen.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        // Polls until at least one row is attached, so the names are not read from a list that is
        // still filling.
        waitFor("the list", () -> list.recyclerViewOurApps.getChildCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.recyclerViewOurApps.getChildCount(); i++) {
            names.add(((TextView) list.recyclerViewOurApps.getChildAt(i).findViewById(R.id.txtViewAppName)).getText().toString());
        }
        return names;
    }

    private List<String> open() {
        // The layout extra picks the layout BasicLayoutsActivity shows. Here it makes the activity
        // host the OurAppsFragment that open() looks up in frameLayout.
        return open(new Intent(app, BasicLayoutsActivity.class).putExtra("layout", R.layout.fragment_our_apps));
    }

    private String cached() {
        // The unreadable-data test expects null here, so getSetting must return a row object whose
        // value is null; returning no object would throw before the assert.
        return new AppSettingDao(app).getSetting(new DatabaseHelper(app), "our_apps").value;
    }

    private void tapFirstApp() {
        // Position 0 is "Radio Tuner", the app whose store id the tests expect in the started
        // intent.
        list.recyclerViewOurApps.getChildAt(0).performClick();
    }

    /** Settings, Our apps: the Firebase list in order, cached; tapping an app opens its store page. */
    @Test
    public void ourAppsListsTheAppsAndOpensTheirStorePage() throws Exception {
        AppPreferenceActivity settings = start(AppPreferenceActivity.class, new Intent(app, AppPreferenceActivity.class));
        SettingsFragment prefs = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.preferenceFrameLayout);
        // Child 2 of the preference list is the entry that opens this screen. The test depends on
        // that order. The intent it starts is then replayed by open(), since Robolectric records
        // started activities instead of launching them.
        prefs.getListView().getChildAt(2).performClick();
        assertEquals(APPS, open(shadowOf(settings).getNextStartedActivity()));
        assertEquals("Our Apps", screen.getSupportActionBar().getTitle());
        // The cache keeps the same order as the screen: index 1 is the second app.
        assertEquals("Note Pad", new JSONArray(cached()).getJSONObject(1).getString("title"));
        tapFirstApp();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.zentetec.radio", store.getDataString());
    }

    /** Rotating the screen keeps one list: the restored one, with none added over it. */
    @Test
    public void rotatedScreenHoldsOneList() {
        // Built through a controller rather than start() so the same activity can be recreated;
        // setup() runs create, start and resume.
        ActivityController<BasicLayoutsActivity> rotated = Robolectric.buildActivity(BasicLayoutsActivity.class,
                new Intent(app, BasicLayoutsActivity.class).putExtra("layout", R.layout.fragment_our_apps)).setup();
        // Destroys and rebuilds the activity with its saved state, as a rotation does. If onCreate
        // added a fresh fragment on top of the restored one, frameLayout would hold two views.
        rotated.recreate();
        assertEquals(1, ((ViewGroup) rotated.get().findViewById(R.id.frameLayout)).getChildCount());
        rotated.pause().stop().destroy();
    }

    /** Clears the process's copies, ages the cached row by hours and opens the list again. */
    private List<String> reopenWithCacheAged(int hours) {
        // Both static copies outlive a screen. Left filled, they would serve the old list whatever
        // the database row's age.
        OurAppsFragment.ourAppsList.clear();
        AppSettingDao.cache.clear();
        // Sets every app_setting row's insert date back by hours × 3,600,000 ms; 25 hours gives
        // 90,000,000 ms. The long literal keeps the product from overflowing int beyond about 596
        // hours.
        new DatabaseHelper(app).getWritableDatabase().execSQL("UPDATE app_setting SET insert_date=?",
                new Object[] {System.currentTimeMillis() - hours * 3600000L});
        return open();
    }

    /** The cached list is served until it is more than AppConfig2.ourAppsCacheHours (24) old. */
    @Test
    public void cachedListIsServedFor24HoursThenRefetched() {
        // Fills the cache from the first data set, then swaps the source. Ages 0 and 24 still
        // serve the old names, so exactly 24 hours counts as fresh. Age 25 fetches the new data
        // and replaces the cached text.
        open();
        useFirebaseData("src/test/resources/firebase-new-apps.json");
        assertEquals(APPS, reopenWithCacheAged(0));
        assertEquals(APPS, reopenWithCacheAged(24));
        assertEquals(asList("Chess Clock"), reopenWithCacheAged(25));
        assertTrue(cached().contains("Chess Clock") && !cached().contains("Radio Tuner"));
    }

    /** Unreadable Firebase data: nothing is listed or cached, and the empty message shows. */
    @Test
    public void unreadableFirebaseDataShowsTheEmptyMessage() {
        useFirebaseData("src/test/resources/missing.json");
        screen = start(BasicLayoutsActivity.class, new Intent(app, BasicLayoutsActivity.class).putExtra("layout", R.layout.fragment_our_apps));
        list = (OurAppsFragment) screen.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        // Checked at once: a wait for a first row, as open() does, could never be met here.
        assertEquals(0, list.recyclerViewOurApps.getChildCount());
        assertTrue(shown(list.txtViewEmptyMessage));
        assertEquals(null, cached());
    }

    /** Without a store app, tapping an app opens its store page in the browser. */
    @Test
    public void withoutAStoreAppTheBrowserOpens() {
        open();
        String page = "https://play.google.com/store/apps/details?id=com.zentetec.radio";
        // Only the https page gets a resolving activity; no store app is registered for the market
        // link.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)),
                ShadowResolveInfo.newResolveInfo("Browser", "com.browser", "com.browser.Main"));
        // With checkActivities on, Robolectric throws ActivityNotFoundException for intents
        // nothing resolves. The market intent fails, and the recorded intent is the browser page
        // the app falls back to.
        shadowOf(app).checkActivities(true);
        tapFirstApp();
        assertEquals(page, shadowOf(screen).getNextStartedActivity().getDataString());
    }
}
