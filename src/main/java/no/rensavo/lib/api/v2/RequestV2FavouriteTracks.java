/*
 * Fetches the logged-in user's favourite tracks and, unlike the other list requests, writes them
 * to the database. Each parsed track is stored and then flagged as favourite and as part of a
 * favourite playlist. A visitor gets an empty list without a network call.
 */
package no.rensavo.lib.api.v2;

import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.utils.ImageLoadHelper;

import org.json.JSONObject;

/**
 * The logged user's favourite tracks (GET v2/users/{id}/favourites/tracks); the network answer
 * marks them favourite in the database.
 */
public class RequestV2FavouriteTracks extends ListV2Request<Track> {

    public static final String TYPE = "RequestV2FavouriteTracks";

    public RequestV2FavouriteTracks() {
        super(TYPE, ImageLoadHelper.trackCoverSize(), "tracks", Track.CREATOR);
    }

    @Override
    void fromWeb() {
        if (publishEmptyForVisitor()) {
            return;
        }
        restAPI.api().getFavoriteTracks(LoginManager.get().getLoggedUserId(), getHeaders()).enqueue(this);
    }

    @Override
    void updateDb() {
        // Tracks are stored before their flags are set. The loop only sets flags to true; tracks
        // missing from this answer keep whatever flags they already had.
        beatDB.updateTracks(result.data);
        for (Track track : result.data) {
            beatDB.setTrackFavourite(track.id, true);
            beatDB.setTrackInFavouritePlaylist(track.id, true);
        }
    }

    @Override
    boolean updatesDB() {
        // Overrides the false of ListV2Request, so this list's updateDb is enabled.
        return true;
    }

    @Override
    Track parseItem(JSONObject json) {
        Track item = new Track();
        item.fromJsonV2(json, coverSize, true);
        return item;
    }
}
