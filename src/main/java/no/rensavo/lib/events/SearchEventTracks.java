package no.rensavo.lib.events;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.model.Track;

/**
 * One page of track search results, broadcast on no.rensavo.SEARCH_RESULT as "SearchResultEventTracks".
 */
public class SearchEventTracks implements Parcelable {

    private ArrayList<Track> tracks = new ArrayList<>();
    private boolean moreAvailable;
    private boolean initialSearch;

    public SearchEventTracks() {
    }

    protected SearchEventTracks(Parcel in) {
        tracks = in.createTypedArrayList(Track.CREATOR);
        moreAvailable = in.readByte() != 0;
        initialSearch = in.readByte() != 0;
    }

    public ArrayList<Track> getTracks() {
        return tracks;
    }

    public void setTracks(List<Track> tracks) {
        this.tracks = new ArrayList<>(tracks);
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
        dest.writeTypedList(tracks);
        dest.writeByte((byte) (moreAvailable ? 1 : 0));
        dest.writeByte((byte) (initialSearch ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SearchEventTracks> CREATOR = new Creator<SearchEventTracks>() {
        @Override
        public SearchEventTracks createFromParcel(Parcel in) {
            return new SearchEventTracks(in);
        }

        @Override
        public SearchEventTracks[] newArray(int size) {
            return new SearchEventTracks[size];
        }
    };
}
