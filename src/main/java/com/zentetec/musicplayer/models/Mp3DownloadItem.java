/*
 * Carries one song entry between Android components through a Parcel, and derives the file name
 * used to save it.
 */
package com.zentetec.musicplayer.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentetec.musicplayer.utils.IdGenerator;

/**
 * Download entry passed between components as a Parcelable. downloadRecord and fileSize are not
 * parceled and come back as null and 0.
 */
public class Mp3DownloadItem implements Parcelable{
    public String guid;
    public String pageUrl = null;
    public String downloadUrl = null;
    public String title;
    public String artist;
    public String duration = "";
    public float progress = 0;
    public int downloadStatusId;
    public int recordId;
    public boolean playing = false;
    public DownloadRecord downloadRecord;
    public long fileSize = 0;

    public Mp3DownloadItem() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering either side
     * without the other shifts every later value. playing travels as a byte, where nonzero means
     * true.
     */
    protected Mp3DownloadItem(Parcel in) {
        guid = in.readString();
        pageUrl = in.readString();
        downloadUrl = in.readString();
        title = in.readString();
        artist = in.readString();
        duration = in.readString();
        progress = in.readFloat();
        downloadStatusId = in.readInt();
        recordId = in.readInt();
        playing = in.readByte() != 0;
    }

    /**
     * Parcelable requires this static CREATOR so Android can rebuild single items and arrays from
     * a Parcel.
     */
    public static final Creator<Mp3DownloadItem> CREATOR = new Creator<Mp3DownloadItem>() {
        @Override
        public Mp3DownloadItem createFromParcel(Parcel in) {
            return new Mp3DownloadItem(in);
        }

        @Override
        public Mp3DownloadItem[] newArray(int size) {
            return new Mp3DownloadItem[size];
        }
    };

    /**
     * Builds "artist - title", passes it through sanitizeFileName, and appends the download URL's
     * extension, or mp3 when that comes back empty. For example, artist Foo, title Bar and no
     * extension give "Foo - Bar.mp3", if sanitizing keeps those characters. A null artist or title
     * becomes the text "null" through string concatenation. Hash signs are stripped after
     * sanitizing, so they are also removed from the extension.
     */
    public String getFileName(){
        String fileName = IdGenerator.sanitizeFileName(this.artist + " - " + this.title) +
                "." +
                (IdGenerator.getFileExtension(downloadUrl).isEmpty() ?
                        "mp3" :
                        IdGenerator.getFileExtension(downloadUrl));
        // Remove hash signs from the file name
        try{
            fileName = fileName.replace("#", "");
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return fileName;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(guid);
        dest.writeString(pageUrl);
        dest.writeString(downloadUrl);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(duration);
        dest.writeFloat(progress);
        dest.writeInt(downloadStatusId);
        dest.writeInt(recordId);
        dest.writeByte((byte) (playing ? 1 : 0));
    }
}
