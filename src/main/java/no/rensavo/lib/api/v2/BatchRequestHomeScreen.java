/*
 * Builds and consumes one home-screen batch call whose contents depend on the configured app
 * flavor. fromWeb sends a body from getRequestBody with the top-level headers from getHeaders and
 * enqueues this object as the callback. parseData turns the reply's "responses" array into a
 * HomeScreen, and updateDb hands result.data to beatDB. fromDb rebuilds a HomeScreen from beatDB,
 * filling only the sections the current flavor uses. coverSize is read once in the constructor and
 * shared by the headers, the batch body and parsing, so all three use the same image size.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.model.HomeScreen;
import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchRequestHomeScreen extends DataFlowV2Request<HomeScreen> {

    /**
     * Passed to the superclass constructor as this request's type string.
     */
    public static final String TYPE = "homeScreen";
    /**
     * Size string from ImageLoadHelper, used in every image-size header and handed to
     * HomeScreen.fromJsonV2; it is fixed at construction, so a request built earlier keeps the
     * size it was created with.
     */
    private String coverSize;
    /**
     * Taken once from LoginManager.get(); fromDb uses it for the visitor check in the fabel block.
     */
    private final LoginManager loginManager;

    public BatchRequestHomeScreen() {
        super(TYPE);
        this.coverSize = ImageLoadHelper.albumListCoverSize();
        loginManager = LoginManager.get();
    }

    @Override
    HomeScreen fromDb() {
        // Starts empty; when no flavor check below matches, this blank HomeScreen is returned
        // unchanged.
        HomeScreen homeData = new HomeScreen();
        // beat, splash and gp/digi form one if-else chain, so at most one of those three blocks
        // runs; gp and digi share a single check and therefore a single block.
        if (config.checkFlavor("beat")) {
            homeData.setGroupsOfPlaylists(beatDB.getGroupsOfPlaylists());
            ArrayList<PlaylistType> featuredPlaylist = new ArrayList<>();
            // Featured playlists are loaded in two steps: the ids for list 2, then one
            // getPlaylistWithTracks call per id, kept in id order; an empty id list gives an empty
            // featured list rather than null.
            ArrayList<String> playlistIds = beatDB.getPlaylistsIds(2);
            for (int i = 0; i < playlistIds.size(); i++) {
                featuredPlaylist.add(beatDB.getPlaylistWithTracks(playlistIds.get(i)));
            }
            homeData.setFeaturedPlaylist(featuredPlaylist);

            // The featured-release arguments differ per flavor: beat (2, true, 30), splash (2,
            // true, 100), gp/digi (6, true, 30) and fabel (6, true, 151).
            homeData.setFeaturedReleases(beatDB.getAlbumsInfo(2, true, 30));
            homeData.setArtists(beatDB.getArtistsHomescreen());
            homeData.setPodcasts(beatDB.getPodcastsInfo());
            // Banner groups are looked up by the string keys "-1" to "-4" and only their banners
            // list is kept; .banners is read directly, so this relies on getSingleGroupOfBanners
            // returning a group for the key.
            homeData.setBannersTop(beatDB.getSingleGroupOfBanners("-1").banners);
        } else if (config.checkFlavor("splash")) {
            homeData.setFeaturedReleases(beatDB.getAlbumsInfo(2, true, 100));
            ArrayList<PlaylistType> featuredPlaylist = new ArrayList<>();
            ArrayList<String> playlistIds = beatDB.getPlaylistsIds(2);
            for (int i = 0; i < playlistIds.size(); i++) {
                featuredPlaylist.add(beatDB.getPlaylistWithTracks(playlistIds.get(i)));
            }
            homeData.setFeaturedPlaylist(featuredPlaylist);
            homeData.setGroupsOfPlaylists(beatDB.getGroupsOfPlaylists());
            homeData.setGroupsOfAlbums(beatDB.getGroupsOfAlbums(1));
            homeData.setBannersTop(beatDB.getSingleGroupOfBanners("-1").banners);
            homeData.setBannersFirst(beatDB.getSingleGroupOfBanners("-2").banners);
            homeData.setBannersSecond(beatDB.getSingleGroupOfBanners("-3").banners);
            homeData.setBannersThird(beatDB.getSingleGroupOfBanners("-4").banners);
        } else if (config.checkFlavor("gp", "digi")) {
            homeData.setFeaturedReleases(beatDB.getAlbumsInfo(6, true, 30));
            ArrayList<PlaylistType> featuredPlaylist = new ArrayList<>();
            ArrayList<String> playlistIds = beatDB.getPlaylistsIds(2);
            for (int i = 0; i < playlistIds.size(); i++) {
                featuredPlaylist.add(beatDB.getPlaylistWithTracks(playlistIds.get(i)));
            }
            homeData.setFeaturedPlaylist(featuredPlaylist);
            homeData.setBannersTop(beatDB.getSingleGroupOfBanners("-1").banners);
            homeData.setBannersFirst(beatDB.getSingleGroupOfBanners("-2").banners);
            homeData.setBannersSecond(beatDB.getSingleGroupOfBanners("-3").banners);
            homeData.setBannersThird(beatDB.getSingleGroupOfBanners("-4").banners);
        }
        // fabel and vibe are checked by their own if statements outside the chain above, so a
        // configuration matching one of them and an earlier flavor runs both blocks, the later
        // setters replacing any shared section.
        if (config.checkFlavor("fabel")) {
            homeData.setGroupsOfAlbums(beatDB.getGroupsOfAlbums(1));
            homeData.setArtists(beatDB.getArtistsHomescreen());
            homeData.setBannersTop(beatDB.getSingleGroupOfBanners("-1").banners);
            homeData.setBannersFirst(beatDB.getSingleGroupOfBanners("-2").banners);

            // Visitors get no featured releases from the cache and the section stays unset. The
            // 151 equals the positions in the range 0-150 that the fabel batch uses, when both
            // ends count.
            if (!loginManager.isVisitor())
            homeData.setFeaturedReleases(beatDB.getAlbumsInfo(6, true, 151));
        }
        if (config.checkFlavor("vibe")) {
            homeData.setGroupsOfAlbums(beatDB.getGroupsOfAlbums(1));
            homeData.setGroupsOfPlaylists(beatDB.getGroupsOfPlaylists());
            homeData.setBannersTop(beatDB.getSingleGroupOfBanners("-1").banners);
            homeData.setBannersFirst(beatDB.getSingleGroupOfBanners("-2").banners);
            homeData.setBannersSecond(beatDB.getSingleGroupOfBanners("-3").banners);
            ArrayList<PlaylistType> featuredPlaylist = new ArrayList<>();
            ArrayList<String> playlistIds = beatDB.getPlaylistsIds(2);
            for (int i = 0; i < playlistIds.size(); i++) {
                featuredPlaylist.add(beatDB.getPlaylistWithTracks(playlistIds.get(i)));
            }
            homeData.setFeaturedPlaylist(featuredPlaylist);
        }
        return homeData;
    }

    @Override
    void updateDb() {
        // Persists result.data, an inherited field, in a single beatDB call; splitting it into
        // sections is left to updateHomescreen.
        beatDB.updateHomescreen(result.data);

    }

    @Override
    HomeScreen parseData(JSONObject object) {
        // A reply without a "responses" key is not treated as an error: the empty HomeScreen is
        // returned.
        HomeScreen homeData = new HomeScreen();
        try {
            if (object.has("responses")) {
                // The same coverSize that went into the request headers is handed to the parser.
                homeData.fromJsonV2(object.getJSONArray("responses"), coverSize);
            }
        } catch (JSONException e) {
            // A JSON error is only logged; whatever fromJsonV2 filled before it failed is still
            // returned, never null.
            Logger.e(".v2api         ", e);
        }
        return homeData;
    }

    @Override
    void fromWeb() {

        // One network call covers every section: the body comes from getRequestBody, the top-level
        // headers from getHeaders, and enqueue(this) makes this object the callback for the
        // asynchronous reply.
        restAPI.api().sendBatch(requestBodyBuilder.setBody(this.getRequestBody()).build(), this.getHeaders()).enqueue(this);
    }


    /**
     * Top-level headers for the batch call: the cover size always, plus X-Include group-banners
     * for fabel. A new map is built on each call.
     */
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Release-Cover-Sizes", coverSize);
        if (config.checkFlavor("fabel")) {
            headers.put("X-Include", "group-banners");
        }
        return headers;
    }

    @Override
    protected SelfParcel<HomeScreen> getSelfParcel() {

        // Reads the HomeScreen back from an Android Parcel using HomeScreen's own class loader,
        // which readParcelable needs to resolve the class.
        return parcel -> parcel.readParcelable(HomeScreen.class.getClassLoader());
    }

    /**
     * Builds {"requests": [...]} where each entry is a GET sub-request with a url and a headers
     * object. This chain also covers fabel and vibe, so at most one flavor's list is added, and an
     * unmatched flavor yields an empty array.
     */
    private JSONObject getRequestBody() {

        JSONObject body = new JSONObject();
        try {

            JSONArray jrequests = new JSONArray();
            // beat sends seven sub-requests: playlist groups, featured playlists, featured
            // releases with reviews, featured artists, radio stations, podcasts, and banner group
            // 1 with playlist tracks.
            if (config.checkFlavor("beat")) {
                JSONObject jrequest = new JSONObject();
                JSONObject jheaders = new JSONObject();
                jheaders.put("Range", "0-99");
                jheaders.put("X-Playlist-Group-Image-Sizes", coverSize);
                jrequest.put("method", "GET");
                jrequest.put("url", "/v2/playlists/groups/featured");
                jrequest.put("headers", jheaders);
                jrequests.put(jrequest);

                // Fresh jrequest and jheaders objects are made before each entry because the
                // previous ones are already stored in jrequests; reusing them would alter the
                // earlier sub-request.
                jrequest = new JSONObject();
                jheaders = new JSONObject();
                jheaders.put("Range", "0-99");
                jheaders.put("X-Release-Cover-Sizes", coverSize);
                jrequest.put("method", "GET");
                jrequest.put("url", "/v2/playlists/featured");
                jrequest.put("headers", jheaders);
                jrequests.put(jrequest);

                jrequest = new JSONObject();
                jheaders = new JSONObject();
                jheaders.put("Range", "0-99");
                jheaders.put("X-Include", "release-reviews");
                jheaders.put("X-Release-Cover-Sizes", coverSize);
                jrequest.put("method", "GET");
                jrequest.put("url", "/v2/releases/featured");
                jrequest.put("headers", jheaders);
                jrequests.put(jrequest);

                jrequest = new JSONObject();
                jheaders = new JSONObject();
                jheaders.put("Range", "0-99");
                jheaders.put("X-Artist-Image-Sizes", coverSize);
                jrequest.put("method", "GET");
                jrequest.put("url", "/v2/artists/featured");
                jrequest.put("headers", jheaders);
                jrequests.put(jrequest);

                jrequest = new JSONObject();
                jheaders = new JSONObject();
                jheaders.put("X-Radio-Logo-Sizes", coverSize);
                jrequest.put("method", "GET");
                jrequest.put("url", "/v2/radio/stations");
                jrequest.put("headers", jheaders);
                jrequests.put(jrequest);

                jrequest = new JSONObject();
                jheaders = new JSONObject();
                jheaders.put("X-Podcast-Logo-Sizes", coverSize);
                jrequest.put("method", "GET");
                jrequest.put("url", "/v2/podcasts");
                jrequest.put("headers", jheaders);
                jrequests.put(jrequest);

                jrequest = new JSONObject();
                jheaders = new JSONObject();
                jrequest.put("method", "GET");
                jheaders.put("X-Banner-Image-Sizes", coverSize);
                jheaders.put("X-Include", "playlist-tracks");
                jrequest.put("url", "/v2/banners/groups/1");
                jrequest.put("headers", jheaders);
                jrequests.put(jrequest);
            } else if (config.checkFlavor("splash")) {

                // splash sends seven sub-requests: banner groups 2, 4, 3 and 1, playlist groups,
                // release groups with their releases, and featured playlists.
                JSONObject jrequest = new JSONObject();
                JSONObject jheaders = new JSONObject();
                jheaders.put("X-Banner-Image-Sizes", coverSize);
                jrequest.put("method", "GET");
                jrequest.put("url", "/v2/banners/groups/2");
                jrequest.put("headers", jheaders);
                jrequests.put(jrequest);

                jrequest = new JSONObject();
                jheaders = new JSONObject();
                jheaders.put("Range", "0-99");
                jheaders.put("X-Playlist-Group-Image-Sizes", coverSize);
                jrequest.put("method", "GET");
                jrequest.put("url", "/v2/playlists/groups/featured");
                jrequest.put("headers", jheaders);
                jrequests.put(jrequest);

                jrequest = new JSONObject();
                jheaders = new JSONObject();
                jheaders.put("X-Release-Group-Image-Sizes", coverSize);
                jheaders.put("Range", "0-99");
                jheaders.put("X-Include", "group-releases");
                jrequest.put("method", "GET");
                jrequest.put("url", "/v2/releases/groups/featured");
                jrequest.put("headers", jheaders);
                jrequests.put(jrequest);

                jrequest = new JSONObject();
                jheaders = new JSONObject();
                jheaders.put("X-Banner-Image-Sizes", coverSize);
                // This banner group also asks for artist image sizes alongside banner image sizes.
                jheaders.put("X-Artist-Image-Sizes", coverSize);
                jrequest.put("method", "GET");
                jrequest.put("url", "/v2/banners/groups/4");
                jrequest.put("headers", jheaders);
                jrequests.put(jrequest);

                jrequest = new JSONObject();
                jheaders = new JSONObject();
                jheaders.put("X-Banner-Image-Sizes", coverSize);
                // The most-listening row lists the tracks of this group's first playlist.
                jheaders.put("X-Include", "playlist-tracks");
                jrequest.put("method", "GET");
                jrequest.put("url", "/v2/banners/groups/3");
                jrequest.put("headers", jheaders);
                jrequests.put(jrequest);

                jrequest = new JSONObject();
                jheaders = new JSONObject();
                jheaders.put("X-Banner-Image-Sizes", coverSize);
                jheaders.put("X-Include", "playlist-tracks");
                jrequest.put("method", "GET");
                jrequest.put("url", "/v2/banners/groups/1");
                jrequest.put("headers", jheaders);
                jrequests.put(jrequest);

                jrequest = new JSONObject();
                jheaders = new JSONObject();
                jheaders.put("Range", "0-99");
                jheaders.put("X-Release-Cover-Sizes", coverSize);
                jrequest.put("method", "GET");
                jrequest.put("url", "/v2/playlists/featured");
                jrequest.put("headers", jheaders);
                jrequests.put(jrequest);
            } else if (config.checkFlavor("gp", "digi")) {

                // gp/digi send six sub-requests: banner groups 12, 6, 3 and 2, featured playlists
                // with tracks in Range 0-19, and featured releases in Range 0-4.
                JSONObject jrequest = new JSONObject();
                JSONObject jheaders = new JSONObject();
                jheaders.put("X-Banner-Image-Sizes", coverSize);
                jrequest.put("method", "GET");
                jrequest.put("url", "/v2/banners/groups/12");
                jrequest.put("headers", jheaders);
                jrequests.put(jrequest);

                jrequest = new JSONObject();
                jheaders = new JSONObject();
                jheaders.put("X-Banner-Image-Sizes", coverSize);
                jrequest.put("method", "GET");
                jrequest.put("url", "/v2/banners/groups/6");
                jrequest.put("headers", jheaders);
                jrequests.put(jrequest);

                jrequest = new JSONObject();
                jheaders = new JSONObject();
                jheaders.put("X-Banner-Image-Sizes", coverSize);
                jrequest.put("method", "GET");
                jrequest.put("url", "/v2/banners/groups/3");
                jrequest.put("headers", jheaders);
                jrequests.put(jrequest);

                jrequest = new JSONObject();
                jheaders = new JSONObject();
                jheaders.put("Range", "0-19");
                jheaders.put("X-Include", "playlist-tracks");
                jheaders.put("X-Release-Cover-Sizes", coverSize);
                jrequest.put("method", "GET");
                jrequest.put("url", "/v2/playlists/featured");
                jrequest.put("headers", jheaders);
                jrequests.put(jrequest);

                jrequest = new JSONObject();
                jheaders = new JSONObject();
                jheaders.put("X-Banner-Image-Sizes", coverSize);
                jrequest.put("method", "GET");
                jrequest.put("url", "/v2/banners/groups/2");
                jrequest.put("headers", jheaders);
                jrequests.put(jrequest);

                jrequest = new JSONObject();
                jheaders = new JSONObject();
                jheaders.put("Range", "0-4");
                // Two include values travel in one header as a comma-separated string.
                jheaders.put("X-Include", "release-reviews, release-notes");
                jheaders.put("X-Release-Cover-Sizes", coverSize);
                jrequest.put("method", "GET");
                jrequest.put("url", "/v2/releases/featured");
                jrequest.put("headers", jheaders);
                jrequests.put(jrequest);
            } else if (config.checkFlavor("fabel")) {
                // fabel sends four sub-requests: featured artists in Range 0-150, release groups
                // with their releases, banner groups with their banners, and recommended releases
                // with ratings in Range 0-150.
                JSONObject jrequest = new JSONObject();
                JSONObject jheaders = new JSONObject();
                jheaders.put("X-Artist-Image-Sizes", coverSize);
                jheaders.put("Range", "0-150");
                jrequest.put("method", "GET");
                jrequest.put("url", "/v2/artists/featured");
                jrequest.put("headers", jheaders);

                jrequests.put(jrequest);

                jrequest = new JSONObject();
                jheaders = new JSONObject();
                jheaders.put("X-Release-Group-Image-Sizes", coverSize);
                jheaders.put("X-Banner-Image-Sizes", coverSize);
                jheaders.put("Range", "0-99");
                jheaders.put("X-Include", "group-releases");
                jrequest.put("method", "GET");
                jrequest.put("url", "/v2/releases/groups/featured");
                jrequest.put("headers", jheaders);
                jrequests.put(jrequest);

                jrequest = new JSONObject();
                jheaders = new JSONObject();
                jheaders.put("X-Banner-Image-Sizes", coverSize);
                jheaders.put("X-Include", "group-banners");
                // Range 0-1 covers two positions, and fabel's fromDb fills two banner slots ("-1"
                // and "-2"); vibe's 0-2 lines up with its three slots ("-1" to "-3").
                jheaders.put("Range", "0-1");
                jrequest.put("method", "GET");
                jrequest.put("url", "/v2/banners/groups");
                jrequest.put("headers", jheaders);
                jrequests.put(jrequest);

                jrequest = new JSONObject();
                jheaders = new JSONObject();
                jheaders.put("X-Include", "release-rating");
                jheaders.put("Range", "0-150");
                jrequest.put("method", "GET");
                jrequest.put("url", "/v2/releases/recommended");
                jrequest.put("headers", jheaders);

                jrequests.put(jrequest);


            } else if (config.checkFlavor("vibe")) {
                // vibe sends four sub-requests: playlist groups with their playlists, release
                // groups in Range 0-49, banner groups in Range 0-2, and featured playlists.
                JSONObject jrequest = new JSONObject();
                JSONObject jheaders = new JSONObject();
                jheaders.put("X-Playlist-Group-Image-Sizes", coverSize);
                jheaders.put("X-Include", "group-playlists");
                jrequest.put("method", "GET");
                jrequest.put("url", "/v2/playlists/groups/featured");
                jrequest.put("headers", jheaders);
                jrequests.put(jrequest);

                jrequest = new JSONObject();
                jheaders = new JSONObject();
                jheaders.put("X-Release-Group-Image-Sizes", coverSize);
                jheaders.put("X-Banner-Image-Sizes", coverSize);
                jheaders.put("Range", "0-49");
                jheaders.put("X-Include", "group-releases");
                jrequest.put("method", "GET");
                jrequest.put("url", "/v2/releases/groups/featured");
                jrequest.put("headers", jheaders);
                jrequests.put(jrequest);

                jrequest = new JSONObject();
                jheaders = new JSONObject();
                jheaders.put("X-Banner-Image-Sizes", coverSize);
                jheaders.put("X-Include", "group-banners");
                jheaders.put("Range", "0-2");
                jrequest.put("method", "GET");
                jrequest.put("url", "/v2/banners/groups");
                jrequest.put("headers", jheaders);
                jrequests.put(jrequest);

                jrequest = new JSONObject();
                jheaders = new JSONObject();
                jheaders.put("Range", "0-99");
                jheaders.put("X-Release-Cover-Sizes", coverSize);
                jrequest.put("method", "GET");
                jrequest.put("url", "/v2/playlists/featured");
                jrequest.put("headers", jheaders);
                jrequests.put(jrequest);
            }
            // The array is added even when empty, so the body always has a "requests" key unless
            // an exception occurred first.
            body.put("requests", jrequests);
        } catch (JSONException e) {
            // On a JSON error the exception is logged and the body is returned as built so far,
            // possibly without "requests".
            Logger.e(".v2api         ", e);
        }
        return body;
    }
}
