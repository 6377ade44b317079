/*
 * Builds OkHttp clients and requests with shared settings, localized labels for a storage chooser
 * dialog, and resolves an MP3 file URL from a parsed page. The resolution is two-stage: the given
 * document yields the "MP3 Audio" link, that page is fetched asynchronously, its first download
 * link is requested without following redirects, and the Location target, or the link itself, is
 * reported through DownloadCallback. Results reach the callback on OkHttp's worker thread.
 */
package com.zentetec.musicplayer.utils;

import android.content.Context;

import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import com.zentetec.musicplayer.R;
import com.zentetec.musicplayer.app.AppConfig2;
import com.zentetec.musicplayer.app.MyApplication;
import com.zentetec.musicplayer.models.SearchSource;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HttpClientProvider {

    public static OkHttpClient createHttpClient() {

        // Timeouts are read from AppConfig2 on each call, so a change there applies to clients
        // built afterwards; with the defaults these are 10 s to connect and 20 s per read.
        return new OkHttpClient.Builder()
                .connectTimeout(AppConfig2.connectTimeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(AppConfig2.readTimeoutSeconds, TimeUnit.SECONDS)
                .build();
    }

    public static Request.Builder createRequestBuilder() {

        // Every request built from this carries the same referer, desktop browser user agent and
        // keep-alive header; callers add the URL and build.
        return new Request.Builder()
                .addHeader("Referer", "http://www.google.com")
                .addHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:52.0) Gecko/20100101 Firefox/52.0")
                .addHeader("Connection", "keep-alive");
    }

    public static com.codekidlabs.storagechooser.Content createDirectoryChooserContent() {

        com.codekidlabs.storagechooser.Content content = new com.codekidlabs.storagechooser.Content();
        
        // Uses the application context, so this must run after MyApplication.onCreate has set it.
        Context context = MyApplication.getAppContext();

        content.setInternalStorageText(context.getString(R.string.directory_chooser_title_storage_chooser_internal));
        content.setCreateLabel(context.getString(R.string.directory_chooser_label_create));
        content.setSelectLabel(context.getString(R.string.directory_chooser_label_select));
        content.setNewFolderLabel(context.getString(R.string.directory_chooser_new_folder));
        content.setTextfieldHintText(context.getString(R.string.directory_chooser_hint_folder_name));
        content.setTextfieldErrorText(context.getString(R.string.directory_chooser_error_tip_empty_field));
        content.setFolderCreatedToastText(context.getString(R.string.directory_chooser_create_folder_success));
        content.setFolderErrorToastText(context.getString(R.string.directory_chooser_create_folder_error));
        
        return content;
    }

    public interface DownloadCallback {
        /**
         * status is "success" with a one-element urlList and an empty dataMap, or "error" with
         * both null.
         */
        void onResult(String status, ArrayList<JSONObject> urlList, HashMap<String, String> dataMap);
    }

    public static void fetchMp3Link(Document doc, DownloadCallback listener) {

        try {

            SearchSource musicDownloadSource = SearchSource.SearchProvider.TUBIDY.getSource();

            // Takes the first matching anchor whose text contains "MP3 Audio"; if none matches, no
            // request is sent and the listener is never called.
            Elements materialItems = doc.select(".donwload-box .list-group-item a");

            Element pageUrlElement = null;

            for (Element item : materialItems) {
                if (item.text().contains("MP3 Audio")) {
                    pageUrlElement = item;
                    break;
                }
            }

            if (pageUrlElement != null) {
                // The href is appended to baseUrl as-is, so a root-relative href such as "/d/1"
                // yields baseUrl followed by "/d/1".
                String pageUrl = musicDownloadSource.baseUrl + pageUrlElement.attr("href");

                OkHttpClient client = HttpClientProvider.createHttpClient();

                Request request = HttpClientProvider.createRequestBuilder()
                        .url(pageUrl)
                        .build();

                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        listener.onResult("error", null, null);
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, Response response) throws IOException {
                        try {

                            // A non-successful response is closed and reported as an error.
                            if (response.isSuccessful()) {

                                ArrayList<JSONObject> urls = new ArrayList<>();

                                HashMap<String, String> datas = new HashMap<>();

                                // Reads the whole body into memory before closing it; the same
                                // selector as on the first page is applied to this one.
                                Document doc = Jsoup.parse(response.body().string());

                                response.body().close();

                                // first() returns null when nothing matches, so the resulting
                                // exception is caught below and reported as "error".
                                String linkUrl = doc.select(".donwload-box .list-group-item a")
                                        .first()
                                        .attr("href");

                                // resolve the redirect target without following it
                                URL url = new URL(linkUrl);
                                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                                // Without this the connection would follow the redirect and the
                                // Location header of the first response would be lost.
                                connection.setInstanceFollowRedirects(false);

                                // The Location may be absolute or relative to the link; without
                                // one there is no redirect and the link itself is the file.
                                String location = connection.getHeaderField("Location");
                                connection.disconnect();
                                // For example a relative Location "/files/a.mp3" is resolved
                                // against the link's scheme and host.
                                linkUrl = location == null ? linkUrl : new URL(url, location).toString();

                                JSONObject jsonObject = new JSONObject();

                                jsonObject.put("url", linkUrl);

                                urls.add(jsonObject);

                                // dataMap is always empty here.
                                listener.onResult("success", urls, datas);

                            } else {
                                response.close();
                                listener.onResult("error", null, null);
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            listener.onResult("error", null, null);
                        }
                    }
                });
            }

        } catch (Exception ex) {
            // Exceptions before the request is sent are only printed; the listener is not called
            // in that case.
            ex.printStackTrace();
        }
    }
}
