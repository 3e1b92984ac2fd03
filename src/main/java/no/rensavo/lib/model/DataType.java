package no.rensavo.lib.model;

import android.os.Parcelable;

/**
 * Base of parcelable items that tell their kind by a number (Banner = 9).
 */
public abstract class DataType implements Parcelable {
    public abstract int getType();
}
