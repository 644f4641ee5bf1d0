package com.ixlerel.dev529291.app900654;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Locale;

/**
 * One track of a playlist. The uri is an http(s) address (remote), an absolute path or file: uri,
 * or else the name of a file under assets/&lt;audioFolder&gt;/ of the playlist (an asset).
 */
public class AudioItem implements Parcelable {

    /**
     * The track_types resource arrays hold the lower-case names ("file", "stream", "playlist").
     * STREAM is a live stream; PLAYLIST is an .m3u file that expanding replaces by its entries.
     */
    public enum TrackType {
        FILE, STREAM, PLAYLIST;

        public boolean isLiveStream() {
            return this == STREAM;
        }

        static TrackType fromName(String name) {
            return valueOf(name.toUpperCase(Locale.US));
        }
    }

    public String title;
    public String description;
    public String uri;
    public String album;
    public String artist;
    public String year;
    public TrackType type;

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in);
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    public AudioItem(String title, String description, String uri, TrackType type) {
        this.title = title;
        this.description = description;
        this.uri = uri;
        this.type = type;
    }

    private AudioItem(Parcel in) {
        title = in.readString();
        description = in.readString();
        uri = in.readString();
        album = in.readString();
        artist = in.readString();
        year = in.readString();
        type = TrackType.valueOf(in.readString());
    }

    /**
     * A placeholder that is the same as no real track.
     */
    public static AudioItem empty() {
        return new AudioItem("", "", "", TrackType.FILE);
    }

    /**
     * False when either item is null.
     */
    public static boolean isSame(AudioItem a, AudioItem b) {
        return a != null && a.isSameAs(b);
    }

    /**
     * Same uri, title and type; the other fields (tags, description) may differ.
     */
    public boolean isSameAs(AudioItem other) {
        return other != null && TextUtils.equals(uri, other.uri) && TextUtils.equals(title, other.title)
                && type == other.type;
    }

    public boolean isRemote() {
        return isRemoteUri(uri);
    }

    public boolean isAsset() {
        return uri != null && !isRemote() && !uri.startsWith("/") && !uri.startsWith("file:");
    }

    /**
     * Only remote tracks can be downloaded, and a live stream has no end to download.
     */
    public boolean isDownloadable() {
        return isRemote() && !type.isLiveStream();
    }

    static boolean isRemoteUri(String uri) {
        if (uri == null) {
            return false;
        }
        String lower = uri.toLowerCase(Locale.US);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(description);
        out.writeString(uri);
        out.writeString(album);
        out.writeString(artist);
        out.writeString(year);
        out.writeString(type.name());
    }
}
