package no.rensavo.lib.model;

import android.os.Parcel;

/**
 * A radio program: a Radio whose stream plays live from a banner (JSON and parcel as Radio's).
 */
public class Program extends Radio {

    public Program() {
    }

    protected Program(Parcel in) {
        super(in);
    }

    public static final Creator<Program> CREATOR = new Creator<Program>() {
        @Override
        public Program createFromParcel(Parcel in) {
            return new Program(in);
        }

        @Override
        public Program[] newArray(int size) {
            return new Program[size];
        }
    };
}
