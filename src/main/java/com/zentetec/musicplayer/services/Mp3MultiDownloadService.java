/*
 * Runs MP3 downloads in a started Android service, queuing each request on a pool of ten threads
 * and reporting each stage over EventBus. onStartCommand marks the item as downloading, adds it to
 * the shared static list, posts a "start" event and hands a DownloadTask to the pool. Each task
 * fetches the URL with retries and streams it into a ".part" file. It then checks the byte count,
 * replaces any older file of the same name, renames the part file and inserts an app_file row.
 * Whatever the outcome, the task posts an "end" event. The static list is shared by the service
 * and every running task.
 */
package com.zentetec.musicplayer.services;

import android.app.Service;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.zentetec.musicplayer.app.AppConfig2;
import com.zentetec.musicplayer.app.MyApplication;
import com.zentetec.musicplayer.events.DownloadEvent2;
import com.zentetec.musicplayer.utils.DatabaseHelper;
import com.zentetec.musicplayer.utils.HttpClientProvider;
import com.zentetec.musicplayer.data.AppFileDao;
import com.zentetec.musicplayer.models.DownloadRecord;
import com.zentetec.musicplayer.models.DownloadStatus;
import com.zentetec.musicplayer.models.MediaType;
import com.zentetec.musicplayer.models.Mp3DownloadItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class Mp3MultiDownloadService extends Service {

    public final String logTag = Mp3MultiDownloadService.class.getName();

    // at most 10 downloads run at the same time
    private ExecutorService downloadExecutor = Executors.newFixedThreadPool(10);

    /**
     * Items are added on the main thread when a request is queued and updated from pool threads;
     * the synchronized wrapper makes each single call on the list atomic.
     */
    public static List<Mp3DownloadItem> downloadList = Collections.synchronizedList(new ArrayList<Mp3DownloadItem>());
    /**
     * True from onCreate until onDestroy, so other code can tell whether a service instance is
     * alive.
     */
    public static boolean downloadRunning = false;

    /**
     * Holds the unique id of the most recent start request; each task copies it in its
     * constructor, so a later start does not change the id of a task already queued.
     */
    String currentUnique = "";

    /**
     * The service is only started, never bound; returning null gives binders nothing to connect
     * to.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Called once per download request on the main thread. The intent must carry extras with
     * "unique" and "mp3Item", because a null bundle or item throws here before anything is queued.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String action = intent.getAction();

        Bundle bundle = intent.getExtras();

        String unique = bundle.getString("unique");
        currentUnique = unique;
        Mp3DownloadItem mp3Item = bundle.getParcelable("mp3Item");
        int[] downloadButtonLocations = bundle.getIntArray("download_button_locations");// location of download Animation Icon
        // The status is set before the item enters the list and before the start event, so
        // listeners see it as downloading at once.
        mp3Item.downloadStatusId = DownloadStatus.DownloadState.DOWNLOADING.getStatus().statusCode;
        Mp3MultiDownloadService.downloadList.add(mp3Item);
        // event bus
        DownloadEvent2 downloadEvent = new DownloadEvent2(mp3Item, "start");
        downloadEvent.setUniqueId(unique);
        downloadEvent.setButtonLocations(downloadButtonLocations);
        EventBus.getDefault().post(downloadEvent);

        // Kuyruğa Ekle
        downloadExecutor.execute(new DownloadTask(currentUnique, mp3Item, downloadButtonLocations));

        // With START_NOT_STICKY, a service whose process is killed is not restarted just to
        // redeliver these requests, so queued downloads are not resumed.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        Log.i(logTag, "onCreate");
        super.onCreate();
        // onCreate runs once per service instance, before its first onStartCommand.
        downloadRunning = true;
    }

    @Override
    public void onDestroy() {
        Log.i(logTag, "onDestroy");
        // shutdown refuses new tasks but lets those already queued or running go on to completion.
        downloadExecutor.shutdown();// Tüm İşleri Durdur
        downloadRunning = false;
        super.onDestroy();

    }

    /**
     * Inner, non-static class so it can call getApplicationContext and sendBroadcast on the
     * service; one instance is made per request and run on a pool thread.
     */
    class DownloadTask implements Runnable {

        public final String logTag = DownloadTask.class.getName();

        String uniqueKey = "";
        Mp3DownloadItem mp3Item;
        int[] downloadButtonLocations;

        public DownloadTask(String uniqueKey,  Mp3DownloadItem mp3Item, int[] downloadButtonLocations) {
            this.uniqueKey = uniqueKey;
            this.mp3Item = mp3Item;
            this.downloadButtonLocations = downloadButtonLocations;
        }

        @Override
        public void run() {

            Log.i(logTag, this.uniqueKey + " >> Download Started");

            OkHttpClient client = HttpClientProvider.createHttpClient();
            ResponseBody responseBody = null;

            File file = null;
            // Each task opens its own helper and closes it when it ends.
            DatabaseHelper db = new DatabaseHelper(getApplicationContext());
            AppFileDao fileDataSource = new AppFileDao();
            DownloadRecord appFile;

            try {
                String targetFileDirPath = AppConfig2.getDownloadFolder();
                File targetDir = new File(targetFileDirPath);
                targetDir.mkdirs();
                String targetFileName = mp3Item.getFileName();
                String targetDirCanonicalPath = targetDir.getCanonicalPath();
                String targetFileCanonicalPath = new File(targetDir, targetFileName).getCanonicalPath();
                // Both paths are resolved first, so a name such as "../x.mp3" that ends up outside
                // the download folder is rejected. An empty name resolves to the folder itself,
                // which lacks the trailing separator, and is rejected too.
                if (!targetFileCanonicalPath.startsWith(targetDirCanonicalPath + File.separator)) {
                    throw new Exception("Invalid file name. << " + targetFileName + " >>");
                }

                // The download goes to a ".part" file; an older download of the same name is
                // replaced only once the new one has arrived whole.
                file = new File(targetDir, targetFileName + ".part");
                Response response;
                Request request = HttpClientProvider.createRequestBuilder()
                        .url(this.mp3Item.downloadUrl)
                        .build();
                // i counts failed attempts.
                int i = 0;
                // Up to maxRetries + 1 requests in total; the wait grows with each failure, e.g.
                // 1500 ms, then 2000 ms, then 2500 ms.
                while (i <= AppConfig2.maxRetries) {
                    response = client.newCall(request).execute();
                    responseBody = response.body();
                    // A body of unknown length (-1) counts as a failure, because the progress
                    // figure and the final size check both need the length. Each failed response
                    // is closed before the next attempt.
                    if (!response.isSuccessful() || responseBody == null || responseBody.contentLength() <= -1) {
                        response.close();
                        i++;
                        Thread.sleep((i * 500) + 1000);
                    } else {
                        break;
                    }
                }

                // After the last retry the loop ends without a good response, so the body may
                // still be an error, null or of unknown length; that case fails the whole download here.
                if (i > AppConfig2.maxRetries || responseBody == null || responseBody.contentLength() == -1) {
                    // Reached when every attempt failed, e.g. with maxRetries of 2 after three
                    // failed requests, when i is 3.
                    throw new Exception("Response Body null problem. << " + this.mp3Item.title + " >>");
                }
                BufferedInputStream inputStream = new BufferedInputStream(responseBody.byteStream());

                // Opening the stream creates or truncates the .part file; from here any exception
                // leaves the file to be deleted in the catch.
                OutputStream output = new FileOutputStream(file);

                long totalByteSize = responseBody.contentLength();

                byte data[] = new byte[AppConfig2.bufferSize];
                long total = 0;
                int count;
                // fileSize holds the expected byte count so the total can be checked against it
                // after the stream ends.
                this.mp3Item.fileSize = totalByteSize;
                int before = 0;
                while ((count = inputStream.read(data)) != -1) {
                    total += count;
                    output.write(data, 0, count);

                    // Percent of the expected length, e.g. 1500 of 6000 bytes gives 25.0; the cast
                    // below truncates, so 2.9 becomes 2.
                    this.mp3Item.progress = (float) total / totalByteSize * 100;

                    int now = (int) this.mp3Item.progress;

                    // The operators group as (before != now && now % 3 == 0) || now == 100. Events
                    // therefore fire at 3, 6 and so on up to 99, and again at 100. Because before
                    // starts at 0, nothing is posted at 0%.
                    if (before != now && now % 3 == 0 || now == 100) {// decrease events
                        before = now;
                        // event bus
                        DownloadEvent2 downloadEventProgress = new DownloadEvent2(this.mp3Item, "progress");
                        EventBus.getDefault().post(downloadEventProgress);
                        Log.i(logTag, "Progress >> " + this.mp3Item.title + " /" + this.mp3Item.progress);
                    }
                }
                responseBody.close();
                output.flush();
                output.close();
                inputStream.close();
                // The status is set to downloaded before the size check; on a mismatch the catch
                // overwrites it with failed.
                this.mp3Item.downloadStatusId = DownloadStatus.DownloadState.DOWNLOADED.getStatus().statusCode;

                // A short read fails the download.
                if (total != this.mp3Item.fileSize) {
                    throw new Exception("Download Error : " + this.mp3Item.title);
                }

                // DELETE OLD FILE
                appFile = fileDataSource.getFileByName(db, targetFileName);
                // An earlier record with the same file name is removed from the database and its
                // file from disk before the new one is stored. Listeners then get a "file_delete"
                // event keyed by the old record id.
                if (appFile != null) {
                    fileDataSource.deleteFile(db, appFile.recordId);
                    File oldFile = new File(appFile.filePath);
                    if (oldFile.exists()) {
                        oldFile.delete();
                    }
                    DownloadEvent2 downloadEventDelete = new DownloadEvent2(this.mp3Item, "file_delete");
                    downloadEventDelete.setUniqueId(String.valueOf(appFile.recordId));
                    EventBus.getDefault().post(downloadEventDelete);
                }
                // From here, file names the final file, whose path is stored in the row and passed
                // to the media scan.
                File partFile = file;
                file = new File(targetDir, targetFileName);
                partFile.renameTo(file);

                // VERİTABANINA KAYIT

                String insertQry = "INSERT INTO app_file(" +
                        "file_guid," +
                        "file_type_id," +
                        " file_path," +
                        "file_name," +
                        "file_mime_type," +
                        "file_size," +
                        "file_downloaded_size," +
                        "file_download_status_id," +
                        "insert_date," +
                        "file_extra_data" +
                        ") VALUES(" +
                        "@file_guid," +
                        "@file_type_id," +
                        "@file_path," +
                        "@file_name," +
                        "@file_mime_type," +
                        "@file_size," +
                        "@file_downloaded_size," +
                        "@file_download_status_id," +
                        "@insert_date," +
                        "@file_extra_data)";
                // Each placeholder is swapped by plain text replacement. Text values go through
                // sqlEscapeString, which wraps them in single quotes and doubles any inner ones,
                // while numbers are put in bare.
                insertQry = insertQry.replace("@file_guid", DatabaseUtils.sqlEscapeString(this.mp3Item.guid));
                insertQry = insertQry.replace("@file_type_id", String.valueOf(MediaType.MediaTypeKind.MP3.getType().code));
                insertQry = insertQry.replace("@file_path", DatabaseUtils.sqlEscapeString(file.getPath()));
                insertQry = insertQry.replace("@file_name", DatabaseUtils.sqlEscapeString(targetFileName));
                // The MIME type is guessed from the file name's extension alone, not from the
                // downloaded bytes.
                insertQry = insertQry.replace("@file_mime_type", DatabaseUtils.sqlEscapeString(URLConnection.guessContentTypeFromName(targetFileName)));
                insertQry = insertQry.replace("@file_size", String.valueOf(totalByteSize));
                insertQry = insertQry.replace("@file_downloaded_size", String.valueOf(total));
                insertQry = insertQry.replace("@file_download_status_id", String.valueOf(this.mp3Item.downloadStatusId));
                // The insert date is stored as milliseconds since the epoch.
                insertQry = insertQry.replace("@insert_date", String.valueOf(new Date().getTime()));

                // Song details that have no column of their own are kept as one JSON text in
                // file_extra_data.
                JSONObject fileExtraDataJsonObj = new JSONObject();
                fileExtraDataJsonObj.put("artist_full_name", this.mp3Item.artist);
                fileExtraDataJsonObj.put("duration", this.mp3Item.duration);
                fileExtraDataJsonObj.put("page_url", this.mp3Item.pageUrl);
                fileExtraDataJsonObj.put("url", this.mp3Item.downloadUrl);
                fileExtraDataJsonObj.put("file_name", targetFileName);
                fileExtraDataJsonObj.put("music_name", this.mp3Item.title);
                insertQry = insertQry.replace("@file_extra_data", DatabaseUtils.sqlEscapeString(fileExtraDataJsonObj.toString()));

                // UPDATE DOWNLOAD LIST
                this.mp3Item.recordId = db.executeInsert(insertQry);
                // The item is written back at its own index when it is still in the shared list;
                // the new recordId is already on the same object.
                if (Mp3MultiDownloadService.downloadList.indexOf(mp3Item) != -1) {
                    Mp3MultiDownloadService.downloadList.set(downloadList.indexOf(mp3Item), mp3Item);
                }
                Log.i(logTag, this.uniqueKey + " / downloaded /" + targetFileName);

                db.close();


                // short pause before the end event
                Thread.sleep(500);
                // event bus
                DownloadEvent2 downloadEventEnd = new DownloadEvent2(this.mp3Item, "end");
                // "end" is posted on both success and failure; listeners tell them apart by
                // downloadStatusId.
                EventBus.getDefault().post(downloadEventEnd);

                // Tracking and the media scan sit in their own try, so a failure there is only
                // printed and does not turn a finished download into a failed one.
                try {

                    if (this.mp3Item.downloadStatusId == DownloadStatus.DownloadState.DOWNLOADED.getStatus().statusCode) {
                        // tracking
                        MyApplication.getInstance().sendEvent("Download", "DownloadedSuccessfully", "DownloadedSuccessfully_MUSIC");
                    }


                    // The scan broadcast asks the media store to index the new file so that other
                    // apps can list it.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(file);
                    mediaScanIntent.setData(contentUri);
                    sendBroadcast(mediaScanIntent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Log.i(logTag, this.uniqueKey + " >> Download End");
            } catch (Exception e) {
                // Any exception in the steps above ends here, including a bad name, exhausted
                // retries, a short read and a database error.
                this.mp3Item.downloadStatusId = DownloadStatus.DownloadState.DOWNLOAD_FAILED.getStatus().statusCode;
                if (file != null) {
                    // file points at the .part file before the rename and at the final file after
                    // it, so whichever one exists when the failure happens is removed.
                    file.delete();
                }
                db.close();
                // event bus
                DownloadEvent2 downloadEventEnd = new DownloadEvent2(this.mp3Item, "end");
                // The item is not removed from the shared list; its status now reads failed.
                EventBus.getDefault().post(downloadEventEnd);

                try {
                    // tracking
                    MyApplication.getInstance().sendEvent("Download", "DownloadedFailed", "DownloadedFailed_MUSIC");
                } catch (Exception ex) {
                }
                e.printStackTrace();
            }
        }
    }
}
