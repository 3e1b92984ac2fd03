/*
 * Gathers the extra sections of a release page from one batch of three API replies: the artist
 * bio, the artist's other releases and similar releases. fromJsonV2 matches each reply by its
 * position, not its content. A section keeps its initial empty value when its reply failed or
 * lacks the expected key. requestAlbumId records which release the data was asked for, and
 * parcelling reads fields in the order it writes them.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extra content of a release page: the artist's bio, the artist's other releases and similar releases.
 */
public class AlbumExtendInfo implements Parcelable {

    /**
     * Null when built with the no-argument constructor.
     */
    private String requestAlbumId;
    /**
     * These start as empty objects, so before parsing the getters return empties rather than null.
     */
    private ArtistBio artistBio = new ArtistBio();
    private List<AlbumInfo> otherReleases = new ArrayList<>();
    private List<AlbumInfo> similarAlbums = new ArrayList<>();

    public AlbumExtendInfo() {
    }

    public AlbumExtendInfo(String requestAlbumId) {
        this.requestAlbumId = requestAlbumId;
    }

    /**
     * responses: the batch replies in this order: 0 GET /v2/artists/{artistId}/bio {"bio": {"summary"}},
     * 1 GET /v2/artists/{artistId}/releases {"releases": [AlbumInfo]}, 2 GET /v2/releases/{albumId}/similar
     * {"releases": [AlbumInfo]}, each as {"status", "body"}; a reply with status 400 or more is skipped.
     */
    public void fromJsonV2(JSONArray responses, String imgSize) {
        try {
            for (int i = 0; i < responses.length(); i++) {
                JSONObject reply = responses.getJSONObject(i);
                // A failed or bodiless reply is skipped and the loop goes on, so a failed bio
                // still lets the release lists parse.
                if (reply.getInt("status") >= 400 || !reply.has("body"))
                    continue;
                JSONObject body = reply.getJSONObject("body");
                // Position alone decides the meaning: a fourth reply is ignored, and replies in a
                // different order land in the wrong section.
                if (i == 0 && body.has("bio")) {
                    artistBio.fromJsonV2(body.getJSONObject("bio"), true);
                } else if (i == 1 && body.has("releases")) {
                    // Replaces the list rather than appending, so parsing twice does not duplicate
                    // releases.
                    otherReleases = parseReleases(body.getJSONArray("releases"), imgSize);
                } else if (i == 2 && body.has("releases")) {
                    similarAlbums = parseReleases(body.getJSONArray("releases"), imgSize);
                }
            }
        } catch (JSONException e) {
            // A malformed reply ends parsing of the rest of the batch; sections filled before it
            // are kept.
            Logger.e(".v2api         ", "AlbumExtendInfo.fromJsonV2 - JSON error", e);
        }
    }

    /**
     * Parses each element as an AlbumInfo with the given cover size. An element that is not an
     * object throws JSONException to the caller.
     */
    static List<AlbumInfo> parseReleases(JSONArray array, String imgSize) throws JSONException {
        List<AlbumInfo> albums = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            AlbumInfo album = new AlbumInfo();
            album.fromJsonV2(array.getJSONObject(i), imgSize);
            albums.add(album);
        }
        return albums;
    }

    public String getRequestAlbumId() {
        return requestAlbumId;
    }

    public ArtistBio getArtistBio() {
        return artistBio;
    }

    public List<AlbumInfo> getOtherReleases() {
        return otherReleases;
    }

    public List<AlbumInfo> getSimilarAlbums() {
        return similarAlbums;
    }

    protected AlbumExtendInfo(Parcel in) {
        requestAlbumId = in.readString();
        // Must stay in step with writeToParcel: id, bio, other releases, then similar releases.
        artistBio = in.readParcelable(ArtistBio.class.getClassLoader());
        otherReleases = in.createTypedArrayList(AlbumInfo.CREATOR);
        similarAlbums = in.createTypedArrayList(AlbumInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(requestAlbumId);
        dest.writeParcelable(artistBio, flags);
        dest.writeTypedList(otherReleases);
        dest.writeTypedList(similarAlbums);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlbumExtendInfo> CREATOR = new Creator<AlbumExtendInfo>() {
        @Override
        public AlbumExtendInfo createFromParcel(Parcel in) {
            return new AlbumExtendInfo(in);
        }

        @Override
        public AlbumExtendInfo[] newArray(int size) {
            return new AlbumExtendInfo[size];
        }
    };
}
