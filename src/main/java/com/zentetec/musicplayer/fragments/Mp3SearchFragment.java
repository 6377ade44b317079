/*
 * Shows a music search screen that fetches result pages over HTTP, parses them with Jsoup and
 * lists the rows in a RecyclerView. A search starts from the search button, the keyboard search
 * action or a source switch. startSearch resets paging and the list, then runs SearchTask with a
 * URL built from the current source's template. SearchTask does the request and parsing on a
 * worker thread, gathers rows in its own list, and appends them to the items list the adapter
 * shows once it is back on the main thread. Scrolling to the end clicks the next-page button,
 * which runs SearchTask again with the nextPageUrl the last parse left behind.
 */
package com.zentetec.musicplayer.fragments;

import co.mobiwise.materialintro.shape.ShapeType;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.google.android.gms.ads.AdView;
import com.zentetec.musicplayer.R;
import com.zentetec.musicplayer.activities.DownloaderMainActivity;
import com.zentetec.musicplayer.adapters.Mp3SearchResultAdapter;
import com.zentetec.musicplayer.app.AppConfig2;
import com.zentetec.musicplayer.events.DownloadEvent2;
import com.zentetec.musicplayer.utils.AppUtils2;
import com.zentetec.musicplayer.utils.EndlessScrollListener;
import com.zentetec.musicplayer.utils.HttpClientProvider;
import com.zentetec.musicplayer.utils.IdGenerator;
import com.zentetec.musicplayer.models.Mp3DownloadItem;
import com.zentetec.musicplayer.models.SearchSource;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Mp3SearchFragment extends Fragment    {
    /**
     * Log tag: the fully qualified class name.
     */
    public final String tag = Mp3SearchFragment.class.getName();
    /**
     * Built in onCreateView over the same items list, so changes to items only need a notify call.
     */
    Mp3SearchResultAdapter adapter;
    /**
     * Shared with the adapter. It holds result rows plus null entries at ad positions, and is
     * grown only when SearchTask returns to the main thread.
     */
    List<Mp3DownloadItem> items = new ArrayList<>();
    /**
     * Set when the last page is reached or a fetch fails. startSearch resets it.
     */
    boolean noMorePages = false;
    /**
     * Pages fetched for the current query. startSearch resets it to 0, and each SearchTask run
     * increments it before its request, so the first fetch is page 1.
     */
    int currentPage = 0;

    @BindView(R.id.relativeLayoutContainerSearch) RelativeLayout relativeLayoutContainerSearch;
    @BindView(R.id.bannerAdViewContainer) RelativeLayout bannerAdViewContainer;
    @BindView(R.id.editTextQ) EditText editTextQ;
    @BindView(R.id.btnSearch) ImageButton btnSearch;
    @BindView(R.id.recyclerViewSearchResult) RecyclerView recyclerViewSearchResult;
    @BindView(R.id.avi) AVLoadingIndicatorView avi;
    @BindView(R.id.linearLayoutLoadingContainer) LinearLayout linearLayoutLoadingContainer;
    @BindView(R.id.btnNextPage) Button btnNextPage;
    @BindView(R.id.btnOpenSelectSourcePopup) Button btnOpenSelectSourcePopup;
    @BindView(R.id.layoutContainer) RelativeLayout layoutContainer;
    @BindView(R.id.imageViewLogo) ImageView imageViewLogo;
    @BindView(R.id.txtViewEmptyMessage) TextView txtViewEmptyMessage;
    @BindView(R.id.adView) AdView adView;

    /**
     * Null until onCreateView defaults it to MP3PN. It is compared by identity against the
     * providers' getSource() results.
     */
    SearchSource source;
    /**
     * Text of the current search. SearchTask reads it again to build MP3PN next-page URLs.
     */
    String query;
    /**
     * Becomes true on the first search and gates moveSearchToTop.
     */
    boolean searchStarted = false;
    private EndlessScrollListener scrollListener;
    /**
     * Next-page URL left by the last parse. An empty string means there is no further page.
     */
    private String nextPageUrl;
    SearchView.OnQueryTextListener searchListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the fragment take part in options menu callbacks such as onPrepareOptionsMenu.
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_mp3_search, container, false);
        ButterKnife.bind(this, rootView);
        // Keeps the soft keyboard hidden when the screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Keeps a source already chosen when the view is recreated, and falls back to MP3PN the
        // first time.
        source = (source == null) ?  SearchSource.SearchProvider.MP3PN.getSource() : source;
        adapter = new Mp3SearchResultAdapter(getActivity(), items);
        adapter.setDownloadSource(source);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerViewSearchResult.setLayoutManager(layoutManager);
        recyclerViewSearchResult.setItemAnimator(new DefaultItemAnimator());
        recyclerViewSearchResult.setAdapter(adapter);
        // Reaching the end of the list fires the next-page button's handler, so scroll paging
        // reuses onClickBtnNextPage. loadPage stays empty.
        scrollListener = new EndlessScrollListener((LinearLayoutManager) layoutManager) {
            @Override
            public void loadPage(int pageNumber) { }

            @Override
            public void onLoadMore() {
                btnNextPage.performClick();
            }
        };

        recyclerViewSearchResult.setOnScrollListener(scrollListener);

        // The keyboard's search action runs the same path as the search button. Other actions are
        // not consumed.
        editTextQ.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean consumed = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    btnSearch.performClick();
                    consumed = true;
                }

                return consumed;
            }
        });
        searchListener = new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                Toast.makeText(getActivity().getApplicationContext(), newText, Toast.LENGTH_LONG).show();
                return false;
            }

        };

        // Highlights the source switch button with an intro text, tracked under the given usage
        // id.
        showIntro(btnOpenSelectSourcePopup, "intro_show_status_btn_change_source2", getString(R.string.text_btn_source_change_intro_text));

        return rootView;
    }

    /**
     * Draws a rectangle with 10 px padding around v, with the message text, after a 500 ms delay.
     * introKey is passed as the library's usage id.
     */
    private void showIntro(View v, String introKey, String message) {

        new co.mobiwise.materialintro.view.MaterialIntroView.Builder(getActivity())

                .enableIcon(true)
                .enableFadeAnimation(true)
                .enableDotAnimation(true)
                .setDelayMillis(500)
                .performClick(true)
                .setInfoText(message)
                .setTarget(v)
                .setUsageId(introKey)
                .setShape(ShapeType.RECTANGLE)
                .setTargetPadding(10)
                .show();
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Marks only the item whose guid matches the event as playing and clears the flag on
     * every other item. Only rows whose state changes are redrawn. Ad slots in the list are null
     * and are skipped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMp3DownloadItemEvent(DownloadEvent2 event) {
        try
        {
            // Only the start_play_from_url event is handled. Other event names are ignored.
            if (event.eventName.equals("start_play_from_url")) {
                ((DownloaderMainActivity) getActivity()).showInterstitialAd(true);
                for (int i = 0; i < items.size(); i++) {
                    Mp3DownloadItem mp3Item = items.get(i);
                    if (mp3Item == null) {
                        continue;
                    }
                    if (event.downloadItem.guid.equals(mp3Item.guid)) {
                        mp3Item.playing = true;
                        items.set(i, mp3Item);
                        adapter.notifyItemChanged(i);
                    } else {
                        if(mp3Item.playing) {
                            mp3Item.playing = false;
                            items.set(i, mp3Item);
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Returning true consumes every touch on the container, so those touches go no further.
     */
    @OnTouch(R.id.layoutContainer)
    public boolean onClickLayoutContainer(View v, final MotionEvent event) {
        Log.i(tag, "Any Clicked");
        return true;
    }

    /**
     * Once a search has started, clears the CENTER_IN_PARENT rule (addRule with 0 removes it) so
     * the search bar leaves the middle of the screen, and hides the logo.
     */
    private void moveSearchToTop() {

        if(searchStarted) {
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) relativeLayoutContainerSearch.getLayoutParams();
            relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            relativeLayoutContainerSearch.setLayoutParams(relativeParams);
            imageViewLogo.setVisibility(View.GONE);
        }
    }
    /**
     * Resets scroll paging, the page count, the end flag and the list before reading the query, so
     * every new search starts from page 1 on an empty list.
     */
    private void startSearch() {
        scrollListener.reset();
        searchStarted = true;
        recyclerViewSearchResult.scrollToPosition(0);
        ((DownloaderMainActivity) getActivity()).showInterstitialAd(true);
        moveSearchToTop();
        // A missing network only shows a toast. The search still goes ahead.
        if(!AppUtils2.isNetworkAvailable(getActivity().getApplicationContext())) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.text_internet_connection_is_required, Toast.LENGTH_LONG).show();
        }
        currentPage = 0;
        noMorePages = false;
        items.clear();
        adapter.notifyDataSetChanged();
        AppUtils2.hideKeyboard(getActivity(), getActivity().getCurrentFocus());
        query = editTextQ.getText().toString();
        // Empty text shows a validation toast and leaves the list empty.
        if (!(query == null || query.isEmpty())) {
            // The query is URL-encoded into the template.
            String url = source.searchUrlTemplate.replace("{q}", Uri.encode(query));
            new Mp3SearchFragment.SearchTask().execute(url);
        }
        else {
            Toast.makeText(getActivity(), R.string.validation_search_music_text_required, Toast.LENGTH_LONG).show();
        }
    }

    @OnClick(R.id.btnSearch)
    public void onClickBtnSeach() {
        startSearch();
    }

    /**
     * An empty nextPageUrl marks the last page, so no request is made.
     */
    @OnClick(R.id.btnNextPage)
    public void onClickBtnNextPage() {
        if(!nextPageUrl.isEmpty()) {
            ((DownloaderMainActivity) getActivity()).showInterstitialAd(true);
            new Mp3SearchFragment.SearchTask().execute(nextPageUrl);
        }
    }

    @OnClick(R.id.btnOpenSelectSourcePopup)
    public void onClickBtnOpenSelectSourcePopup() {
        try {
            // Providers are compared by identity, so getSource() must return the same object on
            // each call for the toggle to switch.
            if(source == SearchSource.SearchProvider.MP3PN.getSource()) {
                source = SearchSource.SearchProvider.TUBIDY.getSource();
            }
            else if(source == SearchSource.SearchProvider.TUBIDY.getSource()) {
                source = SearchSource.SearchProvider.MP3PN.getSource();
            }

            adapter.setDownloadSource(source);
            if(items != null) {
                items.clear();
            }
            adapter.notifyDataSetChanged();

            Toast.makeText(getActivity(), R.string.text_music_search_source_changed, Toast.LENGTH_SHORT).show();
            btnOpenSelectSourcePopup.setText(source.shortName);

            // startSearch reads the text again itself. This read only decides whether to search at
            // all.
            query = editTextQ.getText().toString();
            if (!(query == null || query.isEmpty())) {
                startSearch();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers only while the fragment is started, matching the unregister in onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on a worker thread but writes fragment fields (nextPageUrl, noMorePages, currentPage)
     * directly. The rows it finds join items, and the UI is notified, only in onPostExecute.
     */
    private class SearchTask extends AsyncTask<String, Void, Void> {
        /**
         * True only when a try returned success with a body. showResults uses it to show the
         * server error toast.
         */
        private boolean responseOk;
        /**
         * Rows parsed by this run, with null at ad positions. They are kept apart from items until
         * the main thread appends them.
         */
        private List<Mp3DownloadItem> found = new ArrayList<>();

        @Override
        protected Void doInBackground(String... urls) {
        String url = urls[0];
        // Counts the page before the request, so for MP3PN currentPage equals the number of the
        // page being fetched.
        currentPage++;
        try {
            OkHttpClient client = HttpClientProvider.createHttpClient();
            Response response = null;
            Request request = HttpClientProvider.createRequestBuilder().url(url)
                    .build();
            responseOk = false;
            // retry until a successful response with a body arrives
            for(int counter=1; counter <= AppConfig2.maxRetries; counter++) {
                response = client.newCall(request).execute();
                ResponseBody responseBody = response.body();
                boolean requestIsSuccessful = response.isSuccessful();
                if(requestIsSuccessful && responseBody != null) {
                    responseOk = true;
                    break;
                }
                else {
                    response.close();
                    // Waits counter + 1001 ms between tries: 1002 ms after the first failure, 1003
                    // ms after the second.
                    Thread.sleep(counter + 1 + 1000);
                }
            }
            // When every try fails, found stays empty and showResults shows the server error
            // toast.
            if(!responseOk) {
                return null;
            }

            // Reads the whole body into a string before parsing.
            Document doc = Jsoup.parse(response.body().string());
            response.body().close();
            // Each provider has its own markup, so parsing branches on the source's identity.
            if (source == SearchSource.SearchProvider.MP3PN.getSource()) {
                // Defaults to one page when the page bar is missing. Otherwise the count is the
                // number text in .listalka-page i.
                int pageCount = 1;
                Element elemPageInfo =  doc.select("div.listalka").first();
                if(elemPageInfo != null) {
                    pageCount = Integer.valueOf(elemPageInfo.select(".listalka-page i").first().text());
                }

                Elements elems = doc.select("ul.mp3list li.cplayer-sound-item");
                // Example: with pageCount 3, the first fetch builds the URL for page 2, and the
                // third fetch sets noMorePages and empties nextPageUrl.
                if(currentPage == pageCount) {
                    noMorePages = true;
                }
                nextPageUrl = source.searchUrlWithPageTemplate.replace("{q}", Uri.encode(query)).replace("{p}", String.valueOf(currentPage+1));
                if(noMorePages) {
                    nextPageUrl = "";
                }
                // i is the list position the next row will take, counting from the rows already
                // shown. Example: if items holds 5 entries and isAdPosition(5) is true, a null
                // goes in first and the row lands at position 6.
                int i = items.size();
                for (Element elem : elems) {
                    if(Mp3SearchResultAdapter.isAdPosition(i)) {
                        found.add(null);
                        i++;
                    }
                    // The first h4 link is the artist and the second is the title. With fewer than
                    // two links, get throws; the catch ends paging, and rows already in found are
                    // still shown.
                    Elements links = elem.select("h4 a");
                    Element aArtist = links.get(0);
                    Element aMusic = links.get(1);
                    Mp3DownloadItem musicItem = new Mp3DownloadItem();
                    musicItem.guid = IdGenerator.generateId();
                    musicItem.artist = aArtist.text();
                    musicItem.title = aMusic.text();
                    // The relative href is joined to the source's base URL.
                    musicItem.pageUrl = source.baseUrl+aMusic.attr("href");
                    musicItem.duration = elem.select(".cplayer-data-sound-time").first().text();
                    found.add(musicItem);
                    i++;
                }
            }
            else if(source == SearchSource.SearchProvider.TUBIDY.getSource()) {
                // The next-page link comes from the pager's next item. If the item or its link is
                // missing, nextPageUrl stays empty, which also sets noMorePages.
                Element elemPageInfo =  doc.select("ul.pager li.next").first();
                nextPageUrl = "";
                if(elemPageInfo != null) {
                    Element elemNextPageLink = elemPageInfo.select("a").first();
                    nextPageUrl = (elemNextPageLink == null)? "" : source.baseUrl+elemNextPageLink.attr("href");

                }
                if(nextPageUrl.isEmpty()) {
                    noMorePages = true;
                }

                Elements elems = doc.select("div.list-container .media");
                int i = items.size();
                for (Element elem : elems) {
                    if(Mp3SearchResultAdapter.isAdPosition(i)) {
                        found.add(null);
                        i++;
                    }
                    Elements links = elem.select("a");
                    // The second anchor holds the title and the page link.
                    Element aMusic = links.get(1);
                    Element imgThumb = elem.select("img").first();
                    Mp3DownloadItem musicItem = new Mp3DownloadItem();
                    musicItem.pageUrl = source.baseUrl + aMusic.attr("href");
                    // Cuts the URL at the first '?'. If the href has no '?', indexOf returns -1,
                    // substring throws, and the catch below ends paging.
                    musicItem.pageUrl = musicItem.pageUrl.substring(0, musicItem.pageUrl.indexOf("?"));
                    musicItem.guid = IdGenerator.generateId();
                    musicItem.artist = "";
                    musicItem.title = aMusic.text();
                    musicItem.duration = "";
                    found.add(musicItem);
                    i++;
                }
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
            noMorePages = true;
        }
        catch (Exception ex) {
            noMorePages = true;
        }
        return null;
    }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after doInBackground.
            showResults(aVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the loading panel before the worker starts.
            linearLayoutLoadingContainer.setVisibility(View.VISIBLE);
        }

        protected void showResults(Void aVoid) {
            // The screen may have been closed while the task ran.
            if (getActivity() == null) {
                return;
            }
            // Items is appended only here on the main thread, where the adapter reads it.
            items.addAll(found);
            if(!responseOk) {
                Toast.makeText(getActivity(), R.string.text_server_is_not_responding_please_try_againg, Toast.LENGTH_LONG).show();
            }
            // The empty message shows only when no rows have been found across all pages fetched
            // so far.
            if(items.size() == 0) {
                txtViewEmptyMessage.setVisibility(View.VISIBLE);
            }
            else {
                txtViewEmptyMessage.setVisibility(View.GONE);
            }
            linearLayoutLoadingContainer.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            // The next-page button stays hidden. Paging goes through the scroll listener clicking
            // it.
            btnNextPage.setVisibility(View.GONE);
        }
    }

}
