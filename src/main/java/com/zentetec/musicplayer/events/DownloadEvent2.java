/*
 * Carries a download item and the name of the event it belongs to, plus an optional unique id and
 * a two-int button location that the setter replaces wholesale.
 */
package com.zentetec.musicplayer.events;

import com.zentetec.musicplayer.models.Mp3DownloadItem;

public class DownloadEvent2 {

    public Mp3DownloadItem downloadItem;
    public String uniqueId = "";
    public String eventName = "";
    public int[] buttonLocations = new int[2];

    public DownloadEvent2(Mp3DownloadItem mp3Item, String event) {
        this.downloadItem = mp3Item;
        this.eventName = event;
    }

    public void setUniqueId(String unique) {
        uniqueId = unique;
    }

    public void setButtonLocations(int[] downloadButtonLocations) {
        buttonLocations = downloadButtonLocations;
    }
}
