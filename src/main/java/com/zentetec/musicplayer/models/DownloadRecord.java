/*
 * Plain data holder for a stored download. Its metadata is kept as JSON text, which getMetadata
 * parses on demand.
 */
package com.zentetec.musicplayer.models;

import org.json.JSONObject;

public class DownloadRecord {
    public int recordId;
    public Integer insertDate;
    public String fileName;
    public String description;
    public String filePath;
    public String fileGuid;
    public Integer fileTypeId;
    public Integer statusCode;
    public long downloadedSize;
    public long fileSize;
    public String metadataJson;

    /**
     * Parses metadataJson anew on each call. Null, empty or malformed text yields an empty object,
     * and edits to the returned object are not written back to the field.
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
