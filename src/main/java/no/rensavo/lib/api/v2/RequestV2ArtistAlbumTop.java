/*
 * Fetches one page of an artist's releases of one kind, using the paging and header building of
 * BaseV2SearchRequest, and parses the answer's "releases" array into AlbumInfo items. Appending
 * kind to the type name, for example "GetArtistAlbumsTopaudio", gives the audio and video pages
 * separate request types.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.utils.ImageLoadHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of an artist's releases of one kind ("audio" or "video"); published as
 * "GetArtistAlbumsTop" + kind.
 */
public class RequestV2ArtistAlbumTop extends BaseV2SearchRequest<AlbumInfo> {

    public static final String TYPE = "GetArtistAlbumsTop";

    private final String kind;
    private final String coverSize;

    public RequestV2ArtistAlbumTop(String artistId, String kind, int start, int end) {
        super(TYPE + kind, artistId, start, end);
        this.kind = kind;
        coverSize = ImageLoadHelper.albumListCoverSize();
    }

    @Override
    void fromWeb() {
        restAPI.api().getArtistReleases(query, kind, getHeaders()).enqueue(this);
    }

    @Override
    void addImageHeaders(Map<String, String> headers) {
        // The same coverSize is sent here and passed to fromJsonV2, so parsed covers are read at
        // the size that was asked for.
        headers.put("X-Release-Cover-Sizes", coverSize);
    }

    @Override
    List<AlbumInfo> parseItems(JSONObject object) throws JSONException {
        List<AlbumInfo> items = new ArrayList<>();
        // A missing "releases" array gives an empty page; a malformed item throws JSONException to
        // the caller instead.
        JSONArray list = object.optJSONArray("releases");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                AlbumInfo album = new AlbumInfo();
                album.fromJsonV2(list.getJSONObject(i), coverSize);
                items.add(album);
            }
        }
        return items;
    }
}
