/*
 * Parcelable value holder that describes what to play: a track container id and type, an offset, a
 * position in the track, whether to start playing, and a stream context. The copy constructor
 * copies each field and shares the same streamContext reference. equals and hashCode use all six
 * fields, with null-safe handling for the two object fields, so instances with equal fields behave
 * alike as map keys. writeToParcel and the Parcel constructor must keep the same field order.
 */
package no.rensavo.lib.playback;

import android.os.Parcel;
import android.os.Parcelable;

import no.rensavo.lib.model.StreamContext;

public class BeatPlaybackParams implements Parcelable {

    public String trackContainerId;
    public int offset;
    public boolean startPlaying;
    public int trackContainerType;
    public long trackPosition;
    public StreamContext streamContext;

    public BeatPlaybackParams() {
    }

    /**
     * Shallow copy: trackContainerId and streamContext refer to the same objects as in the source,
     * and a null argument throws NullPointerException.
     */
    public BeatPlaybackParams(BeatPlaybackParams playbackParams) {
        this.trackContainerId = playbackParams.trackContainerId;
        this.offset = playbackParams.offset;
        this.startPlaying = playbackParams.startPlaying;
        this.trackContainerType = playbackParams.trackContainerType;
        this.trackPosition = playbackParams.trackPosition;
        this.streamContext = playbackParams.streamContext;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        BeatPlaybackParams that = (BeatPlaybackParams) obj;

        if (offset != that.offset) {
            return false;
        }

        if (startPlaying != that.startPlaying) {
            return false;
        }

        if (trackContainerType != that.trackContainerType) {
            return false;
        }

        if (trackPosition != that.trackPosition) {
            return false;
        }

        // Null-safe id comparison: two null ids match, but a null id never matches a non-null one.
        if (trackContainerId != null ? !trackContainerId.equals(that.trackContainerId) : that.trackContainerId != null) {
            return false;
        }

        return streamContext != null ? streamContext.equals(that.streamContext) : that.streamContext == null;
    }

    @Override
    public int hashCode() {
        int result = trackContainerId != null ? trackContainerId.hashCode() : 0;
        result = 31 * result + offset;
        result = 31 * result + (startPlaying ? 1 : 0);
        result = 31 * result + trackContainerType;
        // Folds the 64-bit position into an int by XOR-ing its high and low halves, the same way
        // Long.hashCode does; a position of 5 contributes 5.
        result = 31 * result + (int) (trackPosition ^ (trackPosition >>> 32));
        result = 31 * result + (streamContext != null ? streamContext.hashCode() : 0);
        return result;
    }

    // Functions required for Parcelable
    protected BeatPlaybackParams(Parcel in) {
        trackContainerId = in.readString();
        offset = in.readInt();
        // The boolean travels as a byte, 1 for true and 0 for false as writeToParcel writes it,
        // and any nonzero byte reads as true.
        startPlaying = in.readByte() != 0;
        trackContainerType = in.readInt();
        trackPosition = in.readLong();
        // Uses StreamContext's class loader so the nested Parcelable can be rebuilt; a null
        // written by writeToParcel reads back as null.
        streamContext = in.readParcelable(StreamContext.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reading constructor exactly: string, int, byte, int,
        // long, then parcelable.
        dest.writeString(trackContainerId);
        dest.writeInt(offset);
        dest.writeByte((byte) (startPlaying ? 1 : 0));
        dest.writeInt(trackContainerType);
        dest.writeLong(trackPosition);
        dest.writeParcelable(streamContext, flags);
    }

    /**
     * Required by the Parcelable contract so Android can rebuild single instances and arrays of
     * them from a Parcel.
     */
    public static final Creator<BeatPlaybackParams> CREATOR = new Creator<BeatPlaybackParams>() {
        @Override
        public BeatPlaybackParams createFromParcel(Parcel in) {
            return new BeatPlaybackParams(in);
        }

        @Override
        public BeatPlaybackParams[] newArray(int size) {
            return new BeatPlaybackParams[size];
        }
    };
}
