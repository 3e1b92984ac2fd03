/*
 * Generic base for one page of search results: the item list plus flags for whether more pages
 * exist and whether this page answers a fresh search. Subclasses fix T and pass T's CREATOR to the
 * parcel constructor, because the typed list cannot be rebuilt without it. The parcel holds the
 * list, then the two flags as single bytes.
 */
package no.rensavo.lib.events;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of search results of one kind, with the paging flags; broadcast on no.rensavo.SEARCH_RESULT.
 */
public abstract class SearchEvent<T extends Parcelable> implements Parcelable {

    private ArrayList<T> items = new ArrayList<>();
    private boolean moreAvailable;
    private boolean initialSearch;

    protected SearchEvent() {
    }

    protected SearchEvent(Parcel in, Creator<T> itemCreator) {
        items = in.createTypedArrayList(itemCreator);
        moreAvailable = in.readByte() != 0;
        initialSearch = in.readByte() != 0;
    }

    /**
     * Returns the stored list itself, so subclass getters hand out a list whose edits change this
     * event.
     */
    protected ArrayList<T> getItems() {
        return items;
    }

    /**
     * Stores a copy, so later changes to the caller's list do not reach the event.
     */
    protected void setItems(List<T> items) {
        this.items = new ArrayList<>(items);
    }

    public boolean isMoreAvailable() {
        return moreAvailable;
    }

    public void setMoreAvailable(boolean moreAvailable) {
        this.moreAvailable = moreAvailable;
    }

    public boolean isInitialSearch() {
        return initialSearch;
    }

    public void setInitialSearch(boolean initialSearch) {
        this.initialSearch = initialSearch;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(items);
        dest.writeByte((byte) (moreAvailable ? 1 : 0));
        dest.writeByte((byte) (initialSearch ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
