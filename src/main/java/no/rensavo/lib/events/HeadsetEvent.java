package no.rensavo.lib.events;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Headset or media-button state change (1 = playing, 2 = paused).
 */
public class HeadsetEvent implements Parcelable {

    private int type;

    public HeadsetEvent(int type) {
        this.type = type;
    }

    protected HeadsetEvent(Parcel in) {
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
