/*
 * Base for events whose whole content is one int type code. writeToParcel and the parcel
 * constructor write and read only that int, so each subclass needs only its own constructors and
 * CREATOR.
 */
package no.rensavo.lib.events;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An event that carries only its type code.
 */
public abstract class TypeEvent implements Parcelable {

    private int type;

    protected TypeEvent(int type) {
        this.type = type;
    }

    protected TypeEvent(Parcel in) {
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
}
