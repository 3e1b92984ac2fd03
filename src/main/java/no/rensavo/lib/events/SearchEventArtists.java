package no.rensavo.lib.events;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.model.Artist;

/**
 * One page of artist search results, broadcast on no.rensavo.SEARCH_RESULT as "SearchResultEventArtists".
 */
public class SearchEventArtists implements Parcelable {

    private ArrayList<Artist> artists = new ArrayList<>();
    private boolean moreAvailable;
    private boolean initialSearch;

    public SearchEventArtists() {
    }

    protected SearchEventArtists(Parcel in) {
        artists = in.createTypedArrayList(Artist.CREATOR);
        moreAvailable = in.readByte() != 0;
        initialSearch = in.readByte() != 0;
    }

    public ArrayList<Artist> getArtists() {
        return artists;
    }

    public void setArtists(List<Artist> artists) {
        this.artists = new ArrayList<>(artists);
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
        dest.writeTypedList(artists);
        dest.writeByte((byte) (moreAvailable ? 1 : 0));
        dest.writeByte((byte) (initialSearch ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SearchEventArtists> CREATOR = new Creator<SearchEventArtists>() {
        @Override
        public SearchEventArtists createFromParcel(Parcel in) {
            return new SearchEventArtists(in);
        }

        @Override
        public SearchEventArtists[] newArray(int size) {
            return new SearchEventArtists[size];
        }
    };
}
