/*
 * Loads one podcast episode by id from the network only, asking for podcast logos in the track
 * cover size, and parses the answer's "episode" object into an Episode. Nothing is cached; the
 * parsed Episode is handed back through a parcel by getSelfParcel.
 */
package no.rensavo.lib.api.v2;

import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.model.Episode;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;

import org.json.JSONObject;

/**
 * One podcast episode from GET v2/episodes/{id} (not cached).
 */
public class RequestV2Episode extends NetworkV2Request<Episode> {

    public static final String TYPE = "GetEpisodeV2";

    private final String episodeId;
    private final String coverSize;

    public RequestV2Episode(String episodeId) {
        super(TYPE);
        this.episodeId = episodeId;
        // The track cover size is used both for the logo header and for fromJsonV2, so the parsed
        // logo matches the one requested.
        coverSize = ImageLoadHelper.trackCoverSize();
    }

    @Override
    void fromWeb() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Podcast-Logo-Sizes", coverSize);
        restAPI.api().getEpisode(episodeId, headers).enqueue(this);
    }

    @Override
    Episode parseData(JSONObject object) {
        // A missing "episode" object gives null data rather than an empty Episode.
        JSONObject js = object.optJSONObject("episode");
        if (js == null) {
            return null;
        }
        Episode episode = new Episode();
        episode.fromJsonV2(js, coverSize);
        return episode;
    }

    @Override
    protected SelfParcel<Episode> getSelfParcel() {
        return parcel -> parcel.readParcelable(Episode.class.getClassLoader());
    }
}
