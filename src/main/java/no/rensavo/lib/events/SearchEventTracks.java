/*
 * Track page of search results: fixes the item type to Track and passes Track.CREATOR to the base
 * parcel constructor, so the list comes back as Track objects. getTracks returns the stored list
 * itself, while setTracks stores a copy of what it is given.
 */
package no.rensavo.lib.events;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.model.Track;

/**
 * One page of track search results, broadcast on no.rensavo.SEARCH_RESULT as "SearchResultEventTracks".
 */
public class SearchEventTracks extends SearchEvent<Track> {

    public SearchEventTracks() {
    }

    protected SearchEventTracks(Parcel in) {
        super(in, Track.CREATOR);
    }

    public ArrayList<Track> getTracks() {
        return getItems();
    }

    public void setTracks(List<Track> tracks) {
        setItems(tracks);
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
