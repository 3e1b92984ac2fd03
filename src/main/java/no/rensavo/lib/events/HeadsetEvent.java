/*
 * Parcelable event for a headset or media-button state code. Its only data is the type kept in
 * TypeEvent, so this class adds just constructors and a CREATOR that rebuilds it through
 * TypeEvent's parcel reader.
 */
package no.rensavo.lib.events;

import android.os.Parcel;

/**
 * Headset or media-button state change (1 = playing, 2 = paused).
 */
public class HeadsetEvent extends TypeEvent {

    public HeadsetEvent(int type) {
        super(type);
    }

    protected HeadsetEvent(Parcel in) {
        super(in);
    }

    public static final Creator<HeadsetEvent> CREATOR = new Creator<HeadsetEvent>() {
        @Override
        public HeadsetEvent createFromParcel(Parcel in) {
            return new HeadsetEvent(in);
        }

        @Override
        public HeadsetEvent[] newArray(int size) {
            return new HeadsetEvent[size];
        }
    };
}
