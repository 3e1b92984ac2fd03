/*
 * Loads the user's favourite albums for one content type, audio or video. The type is appended to
 * TYPE, so audio and video requests carry distinct type strings, and getAudioType and getVideoType
 * rebuild those same strings. For a visitor, the database read gives an empty list, no web call is
 * made and nothing is written. Reads pass an is-audio flag and writes pass its negation.
 */
package no.rensavo.lib.api.v2;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestV2FavouriteAlbums extends DataFlowV2Request<ArrayList<AlbumInfo>> {

    public static final String TYPE = "GetFavouriteAlbums";
    public static final String TYPE_AUDIO = "audio";
    public static final String TYPE_VIDEO = "video";

    private String coverSize;
    //Content type of this request: audio or video.
    public String type;

    private final LoginManager loginManager;

    public RequestV2FavouriteAlbums(@AlbumRequestType String type) {
        super(TYPE + type);
        coverSize = ImageLoadHelper.albumListCoverSize();
        this.type = type;
        this.loginManager = LoginManager.get();
    }

    @Override
    ArrayList<AlbumInfo> fromDb() {
        if (loginManager.isVisitor()) {
            // The empty list is published by DBTask, because an ArrayList passes checkResult.
            return new ArrayList<>();
        }

        // The flag is true only when type equals "audio", ignoring case. Any other value reads the
        // non-audio set.
        return beatDB.getAlbumsInfo(1, TYPE_AUDIO.equalsIgnoreCase(type), 0);
    }

    @Override
    void fromWeb() {
        if (loginManager.isVisitor()) {
            // No call is enqueued, so onResponse never runs and no network result is published for
            // visitors.
            return;
        }

        // Only the "splash" flavor passes the content type to the API call.
        if (config.checkFlavor("splash")) {
            restAPI.api().getFavoriteAlbums(loginManager.getLoggedUserId(), type, getHeaders()).enqueue(this);
        } else {
            restAPI.api().getFavoriteAlbums(loginManager.getLoggedUserId(), getHeaders()).enqueue(this);
        }
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Release-Cover-Sizes", coverSize);
        headers.put("X-Shop", "all");
        return headers;
    }

    @Override
    void updateDb() {
        if (loginManager.isVisitor()) {
            return;
        }
        // The third argument is the negated audio flag, so it is true for video.
        beatDB.updateAlbums(result.data, 1, !TYPE_AUDIO.equalsIgnoreCase(type));
    }

    @Override
    ArrayList<AlbumInfo> parseData(JSONObject object) {

        // A missing "releases" key gives an empty list. If an entry throws, the albums parsed
        // before it are kept.
        ArrayList<AlbumInfo> data = new ArrayList<>();
        try {
            if (object.has("releases")) {
                JSONArray releaseList = object.getJSONArray("releases");
                for (int i = 0; i < releaseList.length(); i++) {
                    JSONObject release = releaseList.getJSONObject(i);
                    AlbumInfo album = new AlbumInfo();
                    album.fromJsonV2(release, coverSize);
                    data.add(album);
                }
            }
        } catch (JSONException je) {
            Logger.e(".v2api         ", je);
        }

        return data;
    }

    @Override
    protected SelfParcel<ArrayList<AlbumInfo>> getSelfParcel() {
        return parcel -> parcel.createTypedArrayList(AlbumInfo.CREATOR);
    }

    @StringDef({
            TYPE_AUDIO,
            TYPE_VIDEO
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface AlbumRequestType {
    }

    /**
     * Returns the same string the constructor passes to super for TYPE_AUDIO.
     */
    public static String getAudioType() {
        return TYPE + TYPE_AUDIO;
    }

    public static String getVideoType() {
        return TYPE + TYPE_VIDEO;
    }
}
