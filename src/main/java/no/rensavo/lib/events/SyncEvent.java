package no.rensavo.lib.events;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Progress of a sync run, broadcast as extra "SyncEvent" of no.rensavo.SYNC (type 9 = finished).
 */
public class SyncEvent implements Parcelable {

    private int type;

    public SyncEvent(int type) {
        this.type = type;
    }

    protected SyncEvent(Parcel in) {
        type = in.readInt();
    }

    public int getType() {
        return type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SyncEvent> CREATOR = new Creator<SyncEvent>() {
        @Override
        public SyncEvent createFromParcel(Parcel in) {
            return new SyncEvent(in);
        }

        @Override
        public SyncEvent[] newArray(int size) {
            return new SyncEvent[size];
        }
    };
}
