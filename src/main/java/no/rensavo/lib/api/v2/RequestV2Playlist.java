package no.rensavo.lib.api.v2;

import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;

import org.json.JSONObject;

/**
 * One playlist with its tracks; the cache holds it as a playlist-with-tracks entry.
 */
public class RequestV2Playlist extends DataFlowV2Request<PlaylistType> {

    public static final String TYPE = "GetPlaylistV2";

    private final String playlistId;
    private final String coverSize;

    public RequestV2Playlist(String playlistId) {
        super(TYPE);
        this.playlistId = playlistId;
        coverSize = ImageLoadHelper.playlistListTrackThumbCoverSize();
    }

    @Override
    PlaylistType fromDb() {
        return beatDB.getPlaylistWithTracks(playlistId);
    }

    @Override
    void fromWeb() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Release-Cover-Sizes", coverSize);
        headers.put("X-Include", "playlist-tracks");
        restAPI.api().getPlaylist(playlistId, headers).enqueue(this);
    }

    @Override
    void updateDb() {
        // A queued edit (18) or create (20) of this playlist is sent from the stored copy, so the
        // server's older copy must not replace it before ChangesManager has pushed it.
        if (beatDB.getPendingActionsByTypesAndEntityId(playlistId, 18, 20).size() != 0) {
            return;
        }
        beatDB.updatePlaylistWithTracks(result.data, true);
    }

    @Override
    PlaylistType parseData(JSONObject object) {
        // For the same queued change (see updateDb) the screen gets the stored copy, not the server's.
        if (beatDB.getPendingActionsByTypesAndEntityId(playlistId, 18, 20).size() != 0) {
            return fromDb();
        }
        JSONObject js = object.optJSONObject("playlist");
        if (js == null) {
            return null;
        }
        PlaylistType playlist = new PlaylistType();
        playlist.fromJsonV2(js, coverSize);
        return playlist;
    }

    @Override
    protected SelfParcel<PlaylistType> getSelfParcel() {
        return parcel -> parcel.readParcelable(PlaylistType.class.getClassLoader());
    }
}
