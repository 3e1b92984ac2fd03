/*
 * Artist page of search results: fixes the item type to Artist and passes Artist.CREATOR to the
 * base parcel constructor, so the list comes back as Artist objects. getArtists returns the stored
 * list itself, while setArtists stores a copy of what it is given.
 */
package no.rensavo.lib.events;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.model.Artist;

/**
 * One page of artist search results, broadcast on no.rensavo.SEARCH_RESULT as "SearchResultEventArtists".
 */
public class SearchEventArtists extends SearchEvent<Artist> {

    public SearchEventArtists() {
    }

    protected SearchEventArtists(Parcel in) {
        super(in, Artist.CREATOR);
    }

    public ArrayList<Artist> getArtists() {
        return getItems();
    }

    public void setArtists(List<Artist> artists) {
        setItems(artists);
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
