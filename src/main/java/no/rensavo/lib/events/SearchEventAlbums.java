package no.rensavo.lib.events;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.model.AlbumInfo;

/**
 * One page of album search results, broadcast on no.rensavo.SEARCH_RESULT as "SearchResultEventAlbums".
 */
public class SearchEventAlbums implements Parcelable {

    private ArrayList<AlbumInfo> albums = new ArrayList<>();
    private boolean moreAvailable;
    private boolean initialSearch;

    public SearchEventAlbums() {
    }

    protected SearchEventAlbums(Parcel in) {
        albums = in.createTypedArrayList(AlbumInfo.CREATOR);
        moreAvailable = in.readByte() != 0;
        initialSearch = in.readByte() != 0;
    }

    public ArrayList<AlbumInfo> getAlbums() {
        return albums;
    }

    public void setAlbums(List<AlbumInfo> albums) {
        this.albums = new ArrayList<>(albums);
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
        dest.writeTypedList(albums);
        dest.writeByte((byte) (moreAvailable ? 1 : 0));
        dest.writeByte((byte) (initialSearch ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SearchEventAlbums> CREATOR = new Creator<SearchEventAlbums>() {
        @Override
        public SearchEventAlbums createFromParcel(Parcel in) {
            return new SearchEventAlbums(in);
        }

        @Override
        public SearchEventAlbums[] newArray(int size) {
            return new SearchEventAlbums[size];
        }
    };
}
