package com.zentetec.musicplayer.models;

/**
 * Cached remote setting row. A null settingId marks a setting that was never stored.
 */
public class RemoteSetting {
    public Integer settingId;
    public String key;
    public String value;
    public Long updateTime;
    // Used instead of updateTime when set
    public Long insertDate;
    public boolean isMissing(){
        return this.settingId == null;
    }
    public String getValueOrDefault(String defaultVal){
        return this.getTextOrDefault(defaultVal);
    }
    public String getTextOrDefault(String defaultVal){
        // Treats both null and "" as absent and returns the default.
        return this.value == null || this.value.isEmpty() ? defaultVal : this.value;
    }
}
