/*
 * Download states paired with numeric codes 1 to 4 and display labels. Each DownloadState constant
 * wraps one fixed DownloadStatus instance.
 */
package com.zentetec.musicplayer.models;

public class DownloadStatus {
    public int statusCode;
    public String statusLabel;

    public DownloadStatus(int statusCode, String statusLabel) {
        this.statusCode = statusCode;
        this.statusLabel = statusLabel;
    }

    public enum DownloadState {
        DOWNLOADING(new DownloadStatus(1, "Downloading")),
        DOWNLOADED(new DownloadStatus(2, "Downloaded")),
        DOWNLOAD_PAUSED(new DownloadStatus(3, "Download Paused")),
        DOWNLOAD_FAILED(new DownloadStatus(4, "Download Failed"));

        private DownloadStatus status;

        DownloadState(DownloadStatus status) {
            this.status = status;
        }

        /**
         * Returns the same instance on every call. Its fields are public and not final, so
         * changing them changes the status for every user of the constant.
         */
        public DownloadStatus getStatus()
        {
            return this.status;
        }
    }
}
