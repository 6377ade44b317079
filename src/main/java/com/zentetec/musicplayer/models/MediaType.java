/*
 * Media kinds paired with numeric codes and display names. Each MediaTypeKind constant wraps one
 * MediaType.
 */
package com.zentetec.musicplayer.models;

public class MediaType {
    public int code;
    public String name;

    public MediaType(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public enum MediaTypeKind {
        /**
         * The code field, not the enum ordinal, carries the number. OTHER uses 99, so the codes
         * are not contiguous.
         */
        IMAGE(new MediaType(1, "Image")),
        VIDEO(new MediaType(2, "Video")),
        MP3(new MediaType(2, "Mp3")),
        OTHER(new MediaType(99, "Other"));

        private MediaType type;

        MediaTypeKind(MediaType type) {
            this.type = type;
        }

        public MediaType getType()
        {
            return this.type;
        }
    }
}
