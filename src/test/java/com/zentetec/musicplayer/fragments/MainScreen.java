/*
 * Base for the search and download tests: open starts the main screen and finds its search
 * fragment, which search, row and text then work on. open must run first, since main and f stay
 * null until then.
 */
package com.zentetec.musicplayer.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zentetec.musicplayer.AppTestBase;
import com.zentetec.musicplayer.activities.DownloaderMainActivity;

/** The main screen and its Search tab, shared by the search and download tests. */
abstract class MainScreen extends AppTestBase {
    DownloaderMainActivity main;
    Mp3SearchFragment f;

    <T> T frag(Class<T> type) {
        // Returns the first attached fragment of the given type; get() throws when there is none.
        return main.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).map(type::cast).findFirst().get();
    }

    void open() {
        main = startMain();
        f = frag(Mp3SearchFragment.class);
    }

    void search(String q, int rows) {
        f.editTextQ.setText(q);
        idle();
        f.btnSearch.performClick();
        // The search counts as done only when the row count matches and the loading view is
        // hidden, so a partial list does not pass.
        waitFor(q, () -> f.items.size() == rows && !shown(f.linearLayoutLoadingContainer));
    }

    static View row(RecyclerView list, int i) {
        // Scrolling and idling make the RecyclerView bind position i; for a row that is never
        // bound the holder is null.
        list.scrollToPosition(i);
        idle();
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
