package no.rensavo.lib.events;

import android.os.Parcel;

/**
 * Progress of a sync run, broadcast as extra "SyncEvent" of no.rensavo.SYNC (type 9 = finished).
 */
public class SyncEvent extends TypeEvent {

    public SyncEvent(int type) {
        super(type);
    }

    protected SyncEvent(Parcel in) {
        super(in);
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
