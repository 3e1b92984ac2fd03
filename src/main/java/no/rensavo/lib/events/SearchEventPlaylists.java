package no.rensavo.lib.events;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.model.PlaylistInfo;

/**
 * One page of playlist search results, broadcast on no.rensavo.SEARCH_RESULT as "SearchResultEventPlaylists".
 */
public class SearchEventPlaylists implements Parcelable {

    private ArrayList<PlaylistInfo> playlists = new ArrayList<>();
    private boolean moreAvailable;
    private boolean initialSearch;

    public SearchEventPlaylists() {
    }

    protected SearchEventPlaylists(Parcel in) {
        playlists = in.createTypedArrayList(PlaylistInfo.CREATOR);
        moreAvailable = in.readByte() != 0;
        initialSearch = in.readByte() != 0;
    }

    public ArrayList<PlaylistInfo> getPlaylists() {
        return playlists;
    }

    public void setPlaylists(List<PlaylistInfo> playlists) {
        this.playlists = new ArrayList<>(playlists);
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
        dest.writeTypedList(playlists);
        dest.writeByte((byte) (moreAvailable ? 1 : 0));
        dest.writeByte((byte) (initialSearch ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SearchEventPlaylists> CREATOR = new Creator<SearchEventPlaylists>() {
        @Override
        public SearchEventPlaylists createFromParcel(Parcel in) {
            return new SearchEventPlaylists(in);
        }

        @Override
        public SearchEventPlaylists[] newArray(int size) {
            return new SearchEventPlaylists[size];
        }
    };
}
