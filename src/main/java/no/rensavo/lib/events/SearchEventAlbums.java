/*
 * Album page of search results: fixes the item type to AlbumInfo and passes AlbumInfo.CREATOR to
 * the base parcel constructor, so the list comes back as AlbumInfo objects. getAlbums returns the
 * stored list itself, while setAlbums stores a copy of what it is given.
 */
package no.rensavo.lib.events;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.model.AlbumInfo;

/**
 * One page of album search results, broadcast on no.rensavo.SEARCH_RESULT as "SearchResultEventAlbums".
 */
public class SearchEventAlbums extends SearchEvent<AlbumInfo> {

    public SearchEventAlbums() {
    }

    protected SearchEventAlbums(Parcel in) {
        super(in, AlbumInfo.CREATOR);
    }

    public ArrayList<AlbumInfo> getAlbums() {
        return getItems();
    }

    public void setAlbums(List<AlbumInfo> albums) {
        setItems(albums);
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
