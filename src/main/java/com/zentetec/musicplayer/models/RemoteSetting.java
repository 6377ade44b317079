package com.zentetec.musicplayer.models;

/**
 * Cached remote setting row. A null cacheVersion marks a setting that was never stored.
 */
public class RemoteSetting {
    public Integer cacheVersion;
    public String key;
    public String value;
    public Long updateTime;
    // Used instead of updateTime when set
    public Long defaultUpdateTime;
    public boolean isMissing(){
        return this.cacheVersion == null;
    }
    public String getValueOrDefault(String defaultVal){
        return this.getTextOrDefault(defaultVal);
    }
    public String getTextOrDefault(String defaultVal){
        // Treats both null and "" as absent and returns the default.
        return this.value == null || this.value.isEmpty() ? defaultVal : this.value;
    }
}
