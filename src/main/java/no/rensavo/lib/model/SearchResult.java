/*
 * Holds one page of a ranged list plus the range it covers; moreAvailable uses the inclusive end
 * index and the total to tell whether another page follows.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a ranged list: the items startRange..endRange (inclusive) out of count, as the Content-Range
 * response header ("a-b/count") reported them.
 */
public class SearchResult<T> implements Parcelable {

    public List<T> items = new ArrayList<>();
    public int startRange;
    public int endRange;
    public int count;

    public SearchResult() {
    }

    /**
     * True when items follow this page.
     */
    public boolean moreAvailable() {
        // endRange is inclusive, hence the +1. With items 0..19 of 50, 20 < 50 gives true; with
        // items 30..49 of 50, 50 < 50 gives false.
        return endRange + 1 < count;
    }

    @SuppressWarnings("unchecked")
    protected SearchResult(Parcel in) {
        // readArrayList rebuilds the items written by writeList using SearchResult's class loader.
        // The list comes first, then the three ints, matching writeToParcel.
        items = in.readArrayList(SearchResult.class.getClassLoader());
        startRange = in.readInt();
        endRange = in.readInt();
        count = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(items);
        dest.writeInt(startRange);
        dest.writeInt(endRange);
        dest.writeInt(count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SearchResult> CREATOR = new Creator<SearchResult>() {
        @Override
        public SearchResult createFromParcel(Parcel in) {
            return new SearchResult(in);
        }

        @Override
        public SearchResult[] newArray(int size) {
            return new SearchResult[size];
        }
    };
}
