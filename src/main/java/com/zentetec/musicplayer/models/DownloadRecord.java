package com.zentetec.musicplayer.models;

import org.json.JSONObject;

public class DownloadRecord {
    public int recordId;
    public Integer retryCount;
    public String remoteUrl;
    public String mimeType;
    public String localName;
    public String filePath;
    public Integer progressPercent;
    public Integer statusCode;
    public long totalBytes;
    public long bytesDownloaded;
    public String metadataJson;

    /**
     * Parses metadataJson, returning an empty object if it is null or malformed, so callers never
     * get null.
     */
    public JSONObject getMetadata(){
        JSONObject metadata;
        try {
            metadata = new JSONObject(this.metadataJson);
        } catch (Exception e) {
            e.printStackTrace();
            metadata = new JSONObject();
        }
        return metadata;
    }
}
