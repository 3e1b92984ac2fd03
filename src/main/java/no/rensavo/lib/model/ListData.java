/*
 * Holds two untyped lists that travel together through an Android Parcel. The constructors copy
 * the given lists, and the Parcel constructor and writeToParcel must handle firstList and then
 * secondList in the same order.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Two lists of parcelable items sent together (e.g. downloaded tracks and recently played tracks).
 */
public class ListData implements Parcelable {

    /**
     * Starts as an empty list, so a null argument to a constructor leaves an empty list rather
     * than null.
     */
    private ArrayList firstList = new ArrayList();
    private ArrayList secondList = new ArrayList();

    public ListData() {
    }

    public ListData(List firstList) {
        this(firstList, null);
    }

    @SuppressWarnings("unchecked")
    public ListData(List firstList, List secondList) {
        // Copies the caller's list, so later changes to the argument do not reach this object. The
        // getters, however, return the internal lists themselves.
        if (firstList != null)
            this.firstList = new ArrayList(firstList);
        if (secondList != null)
            this.secondList = new ArrayList(secondList);
    }

    public ArrayList getFirstList() {
        return firstList;
    }

    public ArrayList getSecondList() {
        return secondList;
    }

    protected ListData(Parcel in) {
        // Uses this class's loader to rebuild the Parcelable items. Reads must follow the order
        // that writeToParcel writes.
        firstList = in.readArrayList(ListData.class.getClassLoader());
        secondList = in.readArrayList(ListData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(firstList);
        dest.writeList(secondList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ListData> CREATOR = new Creator<ListData>() {
        @Override
        public ListData createFromParcel(Parcel in) {
            return new ListData(in);
        }

        @Override
        public ListData[] newArray(int size) {
            return new ListData[size];
        }
    };
}
