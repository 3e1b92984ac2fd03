/*
 * Pairs a track id with the StreamContext it is played from. Equality and hashing use both parts,
 * so the same track queued from two contexts counts as two entries, while toString shows the id
 * alone.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reference to one track in a play queue: its id plus the context (album, playlist, ...) it is played from.
 */
public class TrackInfo implements Parcelable {

    public String id;
    private StreamContext streamContext;

    public TrackInfo(String id, StreamContext streamContext) {
        this.id = id;
        this.streamContext = streamContext;
    }

    protected TrackInfo(Parcel in) {
        id = in.readString();
        // The context is read with StreamContext's class loader; a null written by writeParcelable
        // comes back as null.
        streamContext = in.readParcelable(StreamContext.class.getClassLoader());
    }

    public String getId() {
        return id;
    }

    public StreamContext getStreamContext() {
        return streamContext;
    }

    /**
     * Equal when id and context are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TrackInfo that = (TrackInfo) o;

        // These comparisons handle null, so two null ids are equal, and so are two null contexts.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        return streamContext != null ? streamContext.equals(that.streamContext) : that.streamContext == null;
    }

    @Override
    public int hashCode() {
        // Combines both parts with the 31 multiplier, consistent with equals; a null part
        // contributes 0.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (streamContext != null ? streamContext.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Shows only the id, so two entries with different contexts print the same.
        return id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeParcelable(streamContext, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TrackInfo> CREATOR = new Creator<TrackInfo>() {
        @Override
        public TrackInfo createFromParcel(Parcel in) {
            return new TrackInfo(in);
        }

        @Override
        public TrackInfo[] newArray(int size) {
            return new TrackInfo[size];
        }
    };
}
