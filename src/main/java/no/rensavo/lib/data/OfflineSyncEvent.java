package no.rensavo.lib.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A change in the offline downloads, broadcast as extra "OfflineSyncEvent" of
 * no.rensavo.OFFLINE_SYNC: type is the kind of change given by OfflineManager, trackId the track
 * it concerns, if any.
 */
public class OfflineSyncEvent implements Parcelable {

    public int type;
    public String trackId;

    public OfflineSyncEvent() {
    }

    protected OfflineSyncEvent(Parcel in) {
        type = in.readInt();
        trackId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(trackId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OfflineSyncEvent> CREATOR = new Creator<OfflineSyncEvent>() {
        @Override
        public OfflineSyncEvent createFromParcel(Parcel in) {
            return new OfflineSyncEvent(in);
        }

        @Override
        public OfflineSyncEvent[] newArray(int size) {
            return new OfflineSyncEvent[size];
        }
    };
}
