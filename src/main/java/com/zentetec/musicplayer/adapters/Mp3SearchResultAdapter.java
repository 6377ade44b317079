/*
 * Shows search results as a list in which non-null entries become song rows and null entries
 * become native ad slots. On each song row, the download and play buttons first count the click
 * and ask the host activity to show an interstitial. They then fetch the item's page over OkHttp
 * and take a file URL from it, either with Jsoup or with HttpClientProvider.fetchMp3Link,
 * depending on the source set through setDownloadSource. That URL is written into the item, which
 * is then passed either to Mp3MultiDownloadService or to MusicService. A source that matches
 * neither provider's getSource() leads to no request at all. The activity is cast to
 * DownloaderMainActivity, so the adapter only works inside that activity.
 */
package com.zentetec.musicplayer.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.zentetec.musicplayer.R;
import com.zentetec.musicplayer.activities.DownloaderMainActivity;
import com.zentetec.musicplayer.app.AppConfig2;
import com.zentetec.musicplayer.data.AppFileDao;
import com.zentetec.musicplayer.models.DownloadRecord;
import com.zentetec.musicplayer.models.DownloadStatus;
import com.zentetec.musicplayer.models.Mp3DownloadItem;
import com.zentetec.musicplayer.models.SearchSource;
import com.zentetec.musicplayer.services.Mp3MultiDownloadService;
import com.zentetec.musicplayer.services.MusicService;
import com.zentetec.musicplayer.utils.AppUtils2;
import com.zentetec.musicplayer.utils.DatabaseHelper;
import com.zentetec.musicplayer.utils.HttpClientProvider;
import com.zentetec.musicplayer.utils.IdGenerator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class Mp3SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Needed for the casts to DownloaderMainActivity, for the storage permission check and for the
     * dialog, which must be built on an activity.
     */
    Activity activity;
    /**
     * Taken from the activity's application context in the constructor. It is used for toasts,
     * string lookups, the database helper and service starts.
     */
    Context context;
    /**
     * Compared by reference against each provider's getSource() to choose the scraping path. It
     * stays null until setDownloadSource is called.
     */
    SearchSource downloadSource;
    /**
     * The caller's list, kept by reference. Null entries are ad slots, and the click callbacks
     * write resolved items back into it by position.
     */
    private List<Mp3DownloadItem> items;

    public Mp3SearchResultAdapter(Activity activity, List<Mp3DownloadItem> items) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.items = items;
    }

    public void setDownloadSource(SearchSource source) {
        this.downloadSource = source;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;
        // Type 1 comes from getItemViewType for a non-null entry. Any other type inflates the ad
        // layout, whose holder starts loading an ad as soon as it is built.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.list_item_mp3_search_result_item, parent, false);
            holder = new MyViewHolder(view);
        } else {
            View facebookAd = inflater.inflate(R.layout.list_item_facebook_native_ad, parent, false);
            holder = new FacebookNativeAdViewHolder(facebookAd);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder iholder, int position) {
        // Ad holders are skipped here, because their content is filled by the ad listener once the
        // ad loads.
        if (iholder instanceof MyViewHolder) {
            final MyViewHolder holder = (MyViewHolder) iholder;
            // The listeners below capture this position and item and run later, writing the
            // resolved item back to this same index.
            final Mp3DownloadItem item = items.get(position);
            // The pause button is shown for items flagged playing, and the play button otherwise.
            if (item.playing) {
                holder.imageButtonPlayMusic.setVisibility(View.GONE);
                holder.imageButtonPauseMusic.setVisibility(View.VISIBLE);
            } else {
                holder.imageButtonPlayMusic.setVisibility(View.VISIBLE);
                holder.imageButtonPauseMusic.setVisibility(View.GONE);
            }
            holder.txtViewMusicName.setText(item.title);
            holder.txtViewArtistFullName.setText(item.artist);
            holder.txtViewDuration.setText(item.duration);
            holder.imageButtonDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Each tap increments the shared click counter and asks the host activity for
                    // an interstitial, whether or not a download then starts.
                    AppConfig2.clickCount++;
                    ((DownloaderMainActivity) activity).showInterstitialAd(true);
                    // A new id is generated on every tap. It travels to the service as the
                    // "unique" extra.
                    item.guid = IdGenerator.generateId();
                    // The item's download status is set to the DOWNLOADING status code
                    // before the download starts.
                    item.downloadStatusId = DownloadStatus.DownloadState.DOWNLOADING.getStatus().statusCode;
                    // The button's window position is read now, while the view is attached. It is
                    // sent to the service as "download_button_locations" once the URL is resolved.
                    final int[] locations = new int[2];
                    v.getLocationInWindow(locations);
                    // Duplicates are matched by file name against the service's static download
                    // list. A second tap on a song already in that list only shows a toast.
                    for (int i = 0; i < Mp3MultiDownloadService.downloadList.size(); i++) {
                        Mp3DownloadItem downloadingItem = Mp3MultiDownloadService.downloadList.get(i);
                        if (downloadingItem.getFileName().equals(item.getFileName())) {
                            Toast.makeText(context, "Already downloading", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // A stored record with the same file name means the song was downloaded
                    // before, which leads to the confirmation dialog further down.
                    DatabaseHelper db = new DatabaseHelper(context);
                    DownloadRecord oldFileItem = new AppFileDao().getFileByName(db, item.getFileName());
                    // A first download and a confirmed re-download both fetch the song page, so
                    // the file URL is always resolved afresh. Without storage permission, the
                    // tap only requests it under code 102; the user has to tap again once it is
                    // granted.
                    final Runnable startDownload = new Runnable() {
                        @Override
                        public void run() {
                            if (!AppUtils2.hasStoragePermission(activity)) {
                                AppUtils2.requestStoragePermission(activity, 102);
                            } else {
                                Toast.makeText(context, context.getString(R.string.text_download_is_starting), Toast.LENGTH_LONG).show();
                                // A new client is built for each download. Both branches enqueue
                                // the request, so the callbacks run on OkHttp's background threads
                                // rather than the main thread.
                                OkHttpClient client = HttpClientProvider.createHttpClient();
                                if (downloadSource == SearchSource.SearchProvider.MP3PN.getSource()) {
                                    Request request = HttpClientProvider.createRequestBuilder().url(item.pageUrl).build();
                                    client.newCall(request)
                                            .enqueue(new Callback() {
                                                @Override
                                                public void onFailure(Call call, IOException e) {
                                                }

                                                @Override
                                                public void onResponse(Call call, Response response) throws IOException {
                                                    // The body is read fully into a string, so the
                                                    // stream can be closed before the selector runs.
                                                    Document doc = Jsoup.parse(response.body().string());
                                                    response.body().close();
                                                    // The first download link inside the song block is
                                                    // used. A page without one starts nothing.
                                                    Element downloadLinkDom = doc.select(".onesongblock-btns .cplayer-ui-download").first();
                                                    if (downloadLinkDom == null) {
                                                        return;
                                                    }
                                                    item.downloadUrl = downloadLinkDom.attr("href");
                                                    // The item now carries its download URL and is
                                                    // written back at the position captured at bind
                                                    // time, before the service is started.
                                                    Mp3SearchResultAdapter.this.items.set(position, item);

                                                    // The service receives the whole item, including its
                                                    // new downloadUrl, together with its guid and the
                                                    // recorded button position.
                                                    Intent serviceIntent = new Intent(context, Mp3MultiDownloadService.class);
                                                    serviceIntent.putExtra("unique", item.guid);
                                                    serviceIntent.putExtra("mp3Item", item);
                                                    serviceIntent.putExtra("download_button_locations", locations);
                                                    context.startService(serviceIntent);

                                                }
                                            });
                                } else if (downloadSource == SearchSource.SearchProvider.TUBIDY.getSource()) {
                                    // drop the query string from the page url
                                    if (item.pageUrl.indexOf("?") > -1) {
                                        // For example, "page/12?ref=x" becomes "page/12". The
                                        // shortened URL is stored on the item, so later taps
                                        // already see it without the query.
                                        item.pageUrl = item.pageUrl.substring(0, item.pageUrl.indexOf("?"));
                                    }
                                    Request request = HttpClientProvider.createRequestBuilder().url(item.pageUrl).build();
                                    client.newCall(request)
                                            .enqueue(new Callback() {
                                                @Override
                                                public void onFailure(Call call, IOException e) {
                                                }

                                                @Override
                                                public void onResponse(Call call, Response response) throws IOException {
                                                    Document doc = Jsoup.parse(response.body().string());
                                                    response.body().close();
                                                    // fetchMp3Link works on the parsed page and reports
                                                    // back through the callback. Any status other than
                                                    // "error" counts as success, and the first entry's
                                                    // "url" field is used.
                                                    HttpClientProvider.fetchMp3Link(doc, new HttpClientProvider.DownloadCallback() {
                                                        @Override
                                                        public void onResult(String status, ArrayList<JSONObject> urls, HashMap<String, String> datas) {
                                                            if (!status.equals("error")) {
                                                                try {
                                                                    // If the first entry has no "url" key, the
                                                                    // JSONException is only printed, the item keeps its
                                                                    // old downloadUrl and no service is started.
                                                                    item.downloadUrl = urls.get(0).getString("url");
                                                                    Mp3SearchResultAdapter.this.items.set(position, item);
                                                                    Intent serviceIntent = new Intent(context, Mp3MultiDownloadService.class);
                                                                    serviceIntent.putExtra("unique", item.guid);
                                                                    serviceIntent.putExtra("mp3Item", item);
                                                                    serviceIntent.putExtra("download_button_locations", locations);
                                                                    context.startService(serviceIntent);

                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        }
                                                    });
                                                }
                                            });
                                }
                            }
                        }
                    };
                    // Only a song with a stored record asks for confirmation. "No" closes the
                    // dialog with nothing started, and "Yes" runs the same startDownload path as a
                    // first download.
                    if (oldFileItem != null) {
                        // The dialog is built on the activity wrapped in the app's dialog theme,
                        // because an application context cannot host a dialog window.
                        android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AppDialogTheme));
                        alertDialog
                                .setMessage(context.getString(R.string.text_it_is_already_downloaded_message_))
                                .setPositiveButton(context.getString(R.string.word_yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                startDownload.run();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                })
                                .setNegativeButton(context.getString(R.string.word_no), null)
                                .show();

                    } else {
                        startDownload.run();
                    }
                }
            });
            holder.imageButtonPlayMusic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    AppConfig2.clickCount++;
                    ((DownloaderMainActivity) activity).showInterstitialAd(true);
                    // Playback uses the item and position captured at bind time, the same as the
                    // download path.
                    playItem(position, item);
                }
            });
        }
    }

    /**
     * Resolves the item's file URL the same way the download path does, then sets the music
     * service's playlist to just this item and plays it. Without overlay permission, the host
     * activity shows its permission dialog instead and nothing plays, so the user has to tap
     * again.
     */
    private void playItem(final int position, final Mp3DownloadItem item) {
        if (!((DownloaderMainActivity) activity).hasOverlayPermission()) {
            ((DownloaderMainActivity) activity).showOverlayPermissionDialog();
        } else {
            Toast.makeText(context, context.getString(R.string.text_music_is_starting_to_play), Toast.LENGTH_SHORT).show();
            // The try covers only building the client and enqueueing the request. Exceptions
            // thrown inside the callbacks happen later on another thread and are not caught here.
            try {
                OkHttpClient client = HttpClientProvider.createHttpClient();
                if (downloadSource == SearchSource.SearchProvider.MP3PN.getSource()) {
                    Request request = HttpClientProvider.createRequestBuilder().url(item.pageUrl).build();
                    client.newCall(request)
                            .enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {

                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    Document doc = Jsoup.parse(response.body().string());
                                    response.body().close();
                                    Element downloadLinkDom = doc.select(".onesongblock-btns .cplayer-ui-download").first();
                                    if (downloadLinkDom == null) {
                                        return;
                                    }
                                    item.downloadUrl = downloadLinkDom.attr("href");
                                    Mp3SearchResultAdapter.this.items.set(position, item);
                                    // With a one-element playlist, the music service holds only
                                    // the tapped song.
                                    Mp3DownloadItem[] array = {item};
                                    MusicService.setPlaylist(context, array);
                                    MusicService.play(context, item);
                                }
                            });
                } else if (downloadSource == SearchSource.SearchProvider.TUBIDY.getSource()) {
                    // This is the same query stripping as in the download path, and it changes
                    // item.pageUrl permanently in the same way.
                    if (item.pageUrl.indexOf("?") > -1) {
                        item.pageUrl = item.pageUrl.substring(0, item.pageUrl.indexOf("?"));
                    }
                    Request request = HttpClientProvider.createRequestBuilder().url(item.pageUrl).build();
                    client.newCall(request)
                            .enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    Document doc = Jsoup.parse(response.body().string());
                                    response.body().close();
                                    HttpClientProvider.fetchMp3Link(doc, new HttpClientProvider.DownloadCallback() {
                                        @Override
                                        public void onResult(String status, ArrayList<JSONObject> urls, HashMap<String, String> datas) {
                                            if (!status.equals("error")) {
                                                try {
                                                    item.downloadUrl = urls.get(0).getString("url");
                                                    Mp3SearchResultAdapter.this.items.set(position, item);
                                                    Mp3DownloadItem[] array = {item};
                                                    MusicService.setPlaylist(context, array);
                                                    MusicService.play(context, item);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                }
                            });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        // Ad slots are counted too, since they are the null entries of the same list.
        return items.size();
    }


    // null entries are ad slots (2), everything else is a song row (1)
    @Override
    public int getItemViewType(int position) {
        // The type is read straight from the entry, so inserting a null anywhere in the list is
        // all it takes to place an ad there.
        return (items.get(position) == null) ? 2 : 1;
    }

    public static boolean isAdPosition(int position) {
        return false;
    }

    /**
     * Holder for an ad slot. Each holder creates and loads its own NativeAd in its constructor, so
     * every ad view the RecyclerView inflates requests a new ad, and a recycled holder keeps the
     * ad it already has.
     */
    public class FacebookNativeAdViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.linearLayoutContainerNativeAd)
        public LinearLayout nativeAdContainer;
        private NativeAd nativeAd;

        public FacebookNativeAdViewHolder(final View view) {
            super(view);
            ButterKnife.bind(this, view);
            // The placement id comes from a string resource.
            nativeAd = new NativeAd(activity, context.getString(R.string.facebook_native));
            nativeAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // The ad's sub-views are looked up on the holder's root view when the ad
                    // arrives, not bound in advance by ButterKnife.
                    ImageView nativeAdIcon = view.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = view.findViewById(R.id.native_ad_title);
                    MediaView nativeAdMedia = view.findViewById(R.id.native_ad_media);
                    TextView nativeAdSocialContext = view.findViewById(R.id.native_ad_social_context);
                    TextView nativeAdBody = view.findViewById(R.id.native_ad_body);
                    Button nativeAdCallToAction = view.findViewById(R.id.native_ad_call_to_action);
                    nativeAdTitle.setText(nativeAd.getAdTitle());
                    nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                    nativeAdBody.setText(nativeAd.getAdBody());
                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                    NativeAd.Image adIcon = nativeAd.getAdIcon();
                    NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);
                    LinearLayout adChoicesContainer = view.findViewById(R.id.ad_choices_container);
                    AdChoicesView adChoicesView = new AdChoicesView(activity, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);
                    // The media view and the bottom container are hidden, leaving only the views
                    // filled above on show.
                    nativeAdMedia.setVisibility(View.GONE);
                    LinearLayout bottomContainer = view.findViewById(R.id.native_ad_botom_container);
                    bottomContainer.setVisibility(View.GONE);
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);
                    // Only the title and the call-to-action button are registered as clickable,
                    // inside the container that ButterKnife bound.
                    nativeAd.registerViewForInteraction(FacebookNativeAdViewHolder.this.nativeAdContainer, clickableViews);
                }

                @Override
                public void onAdClicked(Ad ad) {
                }
            });
            // Loading starts during construction, once per created holder. The result arrives
            // later through the listener above.
            nativeAd.loadAd();
        }
    }


    /**
     * Holder for a song row. ButterKnife fills the six annotated fields in the constructor, and
     * onBindViewHolder relies on all of them being set.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.imageButtonDownload)
        public ImageButton imageButtonDownload;
        @BindView(R.id.imageButtonPauseMusic)
        public ImageButton imageButtonPauseMusic;
        @BindView(R.id.imageButtonPlayMusic)
        public ImageButton imageButtonPlayMusic;
        @BindView(R.id.txtViewArtistFullName)
        public TextView txtViewArtistFullName;
        @BindView(R.id.txtViewDuration)
        public TextView txtViewDuration;
        @BindView(R.id.txtViewMusicName)
        public TextView txtViewMusicName;

        public MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
