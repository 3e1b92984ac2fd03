/*
 * Playlist page of search results: fixes the item type to PlaylistInfo and passes
 * PlaylistInfo.CREATOR to the base parcel constructor, so the list comes back as PlaylistInfo
 * objects. getPlaylists returns the stored list itself, while setPlaylists stores a copy of what
 * it is given.
 */
package no.rensavo.lib.events;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.model.PlaylistInfo;

/**
 * One page of playlist search results, broadcast on no.rensavo.SEARCH_RESULT as "SearchResultEventPlaylists".
 */
public class SearchEventPlaylists extends SearchEvent<PlaylistInfo> {

    public SearchEventPlaylists() {
    }

    protected SearchEventPlaylists(Parcel in) {
        super(in, PlaylistInfo.CREATOR);
    }

    public ArrayList<PlaylistInfo> getPlaylists() {
        return getItems();
    }

    public void setPlaylists(List<PlaylistInfo> playlists) {
        setItems(playlists);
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
