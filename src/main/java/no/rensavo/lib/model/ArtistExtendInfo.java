package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import no.rensavo.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An artist with its biography, filled from the artist and artist-bio replies of a batch.
 */
public class ArtistExtendInfo implements Parcelable {

    private Artist artist = new Artist();

    public ArtistExtendInfo() {
    }

    public Artist getArtist() {
        return artist;
    }

    public void setArtist(Artist artist) {
        this.artist = artist;
    }

    /**
     * reply: one batch response {"status": 200, "body": {"artist": Artist}} (see Artist.fromJsonV2; both image
     * sizes are imgSize). A bio already held stays unless the artist object has one.
     */
    public void fromJsonV2Artist(JSONObject reply, String imgSize) {
        try {
            JSONObject body = reply.getJSONObject("body");
            if (body.has("artist")) {
                if (artist == null)
                    artist = new Artist();
                artist.fromJsonV2(body.getJSONObject("artist"), imgSize, imgSize, true);
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", "ArtistExtendInfo.fromJsonV2Artist - JSON error", e);
        }
    }

    /**
     * reply: one batch response {"status": 200, "body": {"bio": {"summary": "..."}}}.
     */
    public void fromJsonV2ArtistBio(JSONObject reply) {
        try {
            JSONObject body = reply.getJSONObject("body");
            if (body.has("bio")) {
                if (artist == null)
                    artist = new Artist();
                artist.bio.fromJsonV2(body.getJSONObject("bio"), true);
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", "ArtistExtendInfo.fromJsonV2ArtistBio - JSON error", e);
        }
    }

    protected ArtistExtendInfo(Parcel in) {
        artist = in.readParcelable(Artist.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(artist, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ArtistExtendInfo> CREATOR = new Creator<ArtistExtendInfo>() {
        @Override
        public ArtistExtendInfo createFromParcel(Parcel in) {
            return new ArtistExtendInfo(in);
        }

        @Override
        public ArtistExtendInfo[] newArray(int size) {
            return new ArtistExtendInfo[size];
        }
    };
}
