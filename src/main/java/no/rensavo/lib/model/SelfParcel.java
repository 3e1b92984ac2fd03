package no.rensavo.lib.model;

import android.os.Parcel;

/**
 * Reads a request's result data back from a Parcel (the reader matching how the data was written).
 */
public interface SelfParcel<T> {
    T read(Parcel parcel);
}
