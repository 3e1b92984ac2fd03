/*
 * Describes one playlist and is filled from API JSON by fromJsonV2, or moved between components as
 * a Parcel. RecyclerView-style diffing identifies items by id and compares their contents through
 * equals. equals and hashCode cover the same fields, and url is left out of both. The Parcel
 * layout encodes a null date as Long.MIN_VALUE.
 */
package no.rensavo.lib.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import java.util.Date;
import java.util.Objects;

import no.rensavo.lib.utils.ListDiffCallback;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Summary of one playlist without its tracks.
 */
public class PlaylistInfo implements Parcelable, ListDiffCallback.DiffComparable<PlaylistInfo> {

    public String id;
    public String title;
    /** Share link. */
    public String url;
    /**
     * Boxed, so it can be null after a Parcel round trip. It starts as false.
     */
    public Boolean isFavourite = false;
    /** The user may edit it (own playlist). */
    public boolean writePermission;
    /** Offline auto-download switched on (local state). */
    public Boolean isAutoLoad = false;
    public int track_count;
    /** Comma-separated cover URLs of the different releases in the playlist. */
    public String uniqueAlbumCoverUrls;
    /** Last change of the playlist. */
    public Date updated;

    public PlaylistInfo() {
    }

    public PlaylistInfo(String id) {
        this.id = id;
    }

    /**
     * JSON: {"id": "3", "title": "...", "favourite": true?, "write_permission": true?, "track_count": 12?,
     * "share_url": "..."?, "updated": "2019-05-01T12:30:00Z"?, "unique_album_covers": [{"&lt;imgSize&gt;": url}, ...]?}.
     * Keys that are absent keep the current values.
     */
    public void fromJsonV2(JSONObject obj, String imgSize) {
        // getString throws a JSONException when "id" is missing. Because id is read first, the
        // catch then leaves every other field unchanged.
        try {
            id = obj.getString("id");
            if (obj.has("title"))
                title = ModelJson.string(obj, "title");
            if (obj.has("favourite"))
                isFavourite = obj.getBoolean("favourite");
            if (obj.has("write_permission"))
                writePermission = obj.getBoolean("write_permission");
            if (obj.has("track_count"))
                track_count = obj.getInt("track_count");
            if (obj.has("share_url"))
                url = ModelJson.string(obj, "share_url");
            if (obj.has("updated"))
                updated = ModelJson.date(ModelJson.string(obj, "updated"), ModelJson.TIME);

            // Keeps only the URLs for imgSize, joined by commas. For example,
            // [{"m":"a"},{"s":"b"},{"m":"c"}] with imgSize "m" gives "a,c". A null imgSize skips
            // every cover.
            JSONArray covers = obj.optJSONArray("unique_album_covers");
            if (covers != null) {
                StringBuilder urls = new StringBuilder();
                for (int i = 0; i < covers.length(); i++) {
                    JSONObject cover = covers.getJSONObject(i);
                    if (imgSize == null || cover.isNull(imgSize))
                        continue;
                    if (urls.length() > 0)
                        urls.append(",");
                    urls.append(cover.getString(imgSize));
                }
                // An array that is present but yields no URL sets the field to null rather than to
                // an empty string.
                uniqueAlbumCoverUrls = urls.length() > 0 ? urls.toString() : null;
            }
        } catch (JSONException e) {
            // A non-object cover entry also lands here, after any fields already parsed have been
            // set.
            Logger.e(".v2api         ", "PlaylistInfo.fromJsonV2 - JSON error", e);
        }
    }

    /**
     * When the playlist last changed, relative to now (e.g. "3 days ago"); empty when unknown.
     */
    public String getRelativeDate(Context context) {
        if (updated == null)
            return "";
        // The minimum resolution is one minute, so anything newer than a minute is reported at
        // minute granularity.
        return DateUtils.getRelativeTimeSpanString(updated.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /** Same item: same id. */
    @Override
    public boolean areItemsTheSame(PlaylistInfo other) {
        // A null id never matches, so items without an id are always treated as different.
        return id != null && id.equals(other.id);
    }

    @Override
    public boolean areContentsTheSame(PlaylistInfo other) {
        // Content equality goes through equals, so a change only to url does not count as a
        // content change.
        return equals(other);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PlaylistInfo that = (PlaylistInfo) o;
        return writePermission == that.writePermission
                && track_count == that.track_count
                && Objects.equals(id, that.id)
                && Objects.equals(title, that.title)
                && Objects.equals(isFavourite, that.isFavourite)
                && Objects.equals(isAutoLoad, that.isAutoLoad)
                && Objects.equals(uniqueAlbumCoverUrls, that.uniqueAlbumCoverUrls)
                && Objects.equals(updated, that.updated);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, which keeps the two consistent.
        return Objects.hash(id, title, isFavourite, writePermission, isAutoLoad, track_count, uniqueAlbumCoverUrls, updated);
    }

    protected PlaylistInfo(Parcel in) {
        id = in.readString();
        title = in.readString();
        url = in.readString();
        // readValue restores a null Boolean as null, matching writeValue.
        isFavourite = (Boolean) in.readValue(Boolean.class.getClassLoader());
        writePermission = in.readByte() != 0;
        isAutoLoad = (Boolean) in.readValue(Boolean.class.getClassLoader());
        track_count = in.readInt();
        uniqueAlbumCoverUrls = in.readString();
        long time = in.readLong();
        // Long.MIN_VALUE is the sentinel that writeToParcel uses for a null date.
        updated = time == Long.MIN_VALUE ? null : new Date(time);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeValue(isFavourite);
        dest.writeByte((byte) (writePermission ? 1 : 0));
        dest.writeValue(isAutoLoad);
        dest.writeInt(track_count);
        dest.writeString(uniqueAlbumCoverUrls);
        // The write order must match the Parcel constructor field for field.
        dest.writeLong(updated == null ? Long.MIN_VALUE : updated.getTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PlaylistInfo> CREATOR = new Creator<PlaylistInfo>() {
        @Override
        public PlaylistInfo createFromParcel(Parcel in) {
            return new PlaylistInfo(in);
        }

        @Override
        public PlaylistInfo[] newArray(int size) {
            return new PlaylistInfo[size];
        }
    };
}
