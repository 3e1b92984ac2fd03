/*
 * Assembles the home screen from one batch of v2 replies and carries it between components as a
 * Parcelable. fromJsonV2 walks the replies by position, picks the mapping for the app flavor from
 * BeatApp.config() and hands each body to a static helper that builds a list of models. The
 * helper's result replaces one field, so the position of a request in the batch decides which row
 * it fills. Fields start as empty lists and keep their values for skipped or unmatched replies.
 * Getters and setters hand lists over by reference, and the Parcel pair writes and reads the ten
 * lists in one fixed order.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.BeatConfig;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Content of the home screen: banner rows, playlist and release groups, featured items.
 */
public class HomeScreen implements Parcelable {

    /**
     * Every list starts empty rather than null, so a screen whose batch lacked a row still gives
     * callers an empty list.
     */
    private List<Banner> bannersTop = new ArrayList<>();
    private List<Banner> bannersFirst = new ArrayList<>();
    private List<Banner> bannersSecond = new ArrayList<>();
    private List<Banner> bannersThird = new ArrayList<>();
    private List<GroupsOfPlaylists> groupsOfPlaylists = new ArrayList<>();
    private List<GroupsOfAlbums> groupsOfAlbums = new ArrayList<>();
    /**
     * Featured playlists are PlaylistType items, unlike the PlaylistInfo items inside playlist
     * groups.
     */
    private List<PlaylistType> featuredPlaylist = new ArrayList<>();
    private List<AlbumInfo> featuredReleases = new ArrayList<>();
    private List<Artist> artists = new ArrayList<>();
    /**
     * Only the "beat" mapping fills podcasts; for other flavors this stays as it was.
     */
    private List<PodcastInfo> podcasts = new ArrayList<>();

    public HomeScreen() {
    }

    /**
     * responses: the batch replies [{"status", "body"}] in the order BatchRequestHomeScreen sends them for the
     * flavor. Bodies read: {"group": GroupsOfBanners} for /v2/banners/groups/{id}; {"groups": [GroupsOfBanners]}
     * for /v2/banners/groups; {"groups": [GroupsOfPlaylists]} for /v2/playlists/groups/featured;
     * {"groups": [GroupsOfAlbums]} for /v2/releases/groups/featured (a single {"group"} is also taken);
     * {"playlists": [PlaylistType]} for /v2/playlists/featured; {"releases": [AlbumInfo]},
     * {"artists": [Artist]}, {"podcasts": [PodcastInfo]}. Replies with status 400 or more are skipped.
     * splash: 0 banner group 2 = top, 1 playlist groups, 2 release groups, 3 banner group 4 = third (artists),
     * 4 banner group 3 = second, 5 banner group 1 = first (radio), 6 featured playlists.
     * beat: 0 playlist groups, 1 featured playlists, 2 featured releases, 3 artists, 4 radio stations (not kept),
     * 5 podcasts, 6 banner group 1 = top.
     * gp/digi: 0 banner group 12 = top, 1 group 6 = first, 2 group 3 = second, 3 featured playlists,
     * 4 group 2 = third, 5 featured releases.
     * fabel: 0 artists, 1 release groups, 2 banner groups (top, first), 3 recommended releases.
     * vibe: 0 playlist groups, 1 release groups, 2 banner groups (top, first, second), 3 featured playlists.
     */
    public void fromJsonV2(JSONArray responses, String imgSize) throws JSONException {
        // Config is read once for the whole batch; the branches are tested in order, so the first
        // matching flavor wins, and a flavor matching none leaves every field unchanged.
        BeatConfig config = BeatApp.config();
        for (int i = 0; i < responses.length(); i++) {
            // An entry that is not an object throws; the JSONException is not caught here but
            // passes to the caller, with fields set by earlier replies left in place.
            JSONObject reply = responses.getJSONObject(i);
            // getInt throws when "status" is missing; a reply with status 404 or without a body
            // leaves its row as it was, e.g. still empty on a new screen.
            if (reply.getInt("status") >= 400 || !reply.has("body"))
                continue;
            // Each branch below keys on i, the reply's position in the batch, not on anything in
            // the body, so adding or reordering requests in the batch must be matched here.
            JSONObject body = reply.getJSONObject("body");

            if (config.checkFlavor("splash")) {
                switch (i) {
                    // Each case replaces the whole field with a new list, so a second call to
                    // fromJsonV2 overwrites rows instead of appending to them.
                    case 0: bannersTop = bannerGroup(body, imgSize); break;
                    case 1: groupsOfPlaylists = playlistGroups(body, imgSize); break;
                    case 2: groupsOfAlbums = albumGroups(body, imgSize); break;
                    case 3: bannersThird = bannerGroup(body, imgSize); break;
                    case 4: bannersSecond = bannerGroup(body, imgSize); break;
                    case 5: bannersFirst = bannerGroup(body, imgSize); break;
                    case 6: featuredPlaylist = playlists(body, imgSize); break;
                }
            } else if (config.checkFlavor("beat")) {
                switch (i) {
                    case 0: groupsOfPlaylists = playlistGroups(body, imgSize); break;
                    case 1: featuredPlaylist = playlists(body, imgSize); break;
                    case 2: featuredReleases = releases(body, imgSize); break;
                    case 3: artists = artists(body, imgSize); break;
                    // Index 4 has no case, so that reply is read and dropped.
                    case 5: podcasts = podcasts(body, imgSize); break;
                    case 6: bannersTop = bannerGroup(body, imgSize); break;
                }
            } else if (config.checkFlavor("gp", "digi")) {
                switch (i) {
                    // The gp and digi flavors share one mapping, taking four single banner groups
                    // into the four banner rows.
                    case 0: bannersTop = bannerGroup(body, imgSize); break;
                    case 1: bannersFirst = bannerGroup(body, imgSize); break;
                    case 2: bannersSecond = bannerGroup(body, imgSize); break;
                    case 3: featuredPlaylist = playlists(body, imgSize); break;
                    case 4: bannersThird = bannerGroup(body, imgSize); break;
                    case 5: featuredReleases = releases(body, imgSize); break;
                }
            } else if (config.checkFlavor("fabel")) {
                switch (i) {
                    case 0: artists = artists(body, imgSize); break;
                    case 1: groupsOfAlbums = albumGroups(body, imgSize); break;
                    // One reply holds several banner groups, and rows are filled by their order in
                    // the array; with one group only bannersTop changes and bannersFirst keeps its
                    // old list.
                    case 2: {
                        List<GroupsOfBanners> groups = bannerGroups(body, imgSize);
                        if (groups.size() > 0) bannersTop = groups.get(0).banners;
                        if (groups.size() > 1) bannersFirst = groups.get(1).banners;
                        break;
                    }
                    case 3: featuredReleases = releases(body, imgSize); break;
                }
            } else if (config.checkFlavor("vibe")) {
                switch (i) {
                    case 0: groupsOfPlaylists = playlistGroups(body, imgSize); break;
                    case 1: groupsOfAlbums = albumGroups(body, imgSize); break;
                    // Same split over three rows; groups past the third are ignored.
                    case 2: {
                        List<GroupsOfBanners> groups = bannerGroups(body, imgSize);
                        if (groups.size() > 0) bannersTop = groups.get(0).banners;
                        if (groups.size() > 1) bannersFirst = groups.get(1).banners;
                        if (groups.size() > 2) bannersSecond = groups.get(2).banners;
                        break;
                    }
                    case 3: featuredPlaylist = playlists(body, imgSize); break;
                }
            }
        }
    }

    /**
     * Returns the banners of body.group, or an empty list when "group" is absent, so that row is
     * then cleared rather than kept.
     */
    private static List<Banner> bannerGroup(JSONObject body, String imgSize) throws JSONException {
        GroupsOfBanners group = new GroupsOfBanners();
        if (body.has("group"))
            group.fromJsonV2(body.getJSONObject("group"), imgSize);
        return group.banners;
    }

    /**
     * Parses every object in body.groups; a missing "groups" key or one that is not an array gives
     * an empty list.
     */
    private static List<GroupsOfBanners> bannerGroups(JSONObject body, String imgSize) throws JSONException {
        List<GroupsOfBanners> list = new ArrayList<>();
        JSONArray array = body.optJSONArray("groups");
        for (int i = 0; array != null && i < array.length(); i++) {
            GroupsOfBanners group = new GroupsOfBanners();
            group.fromJsonV2(array.getJSONObject(i), imgSize);
            list.add(group);
        }
        return list;
    }

    /**
     * Same pattern for playlist groups; each group fills both of its playlist lists from the same
     * array.
     */
    private static List<GroupsOfPlaylists> playlistGroups(JSONObject body, String imgSize) throws JSONException {
        List<GroupsOfPlaylists> list = new ArrayList<>();
        JSONArray array = body.optJSONArray("groups");
        for (int i = 0; array != null && i < array.length(); i++) {
            GroupsOfPlaylists group = new GroupsOfPlaylists();
            group.fromJsonV2(array.getJSONObject(i), imgSize);
            list.add(group);
        }
        return list;
    }

    private static List<GroupsOfAlbums> albumGroups(JSONObject body, String imgSize) throws JSONException {
        List<GroupsOfAlbums> list = new ArrayList<>();
        JSONArray array = body.optJSONArray("groups");
        // Accepts either {"groups": [...]} or a single {"group": {...}}; the single object is
        // wrapped in a one-element array so one loop serves both, and "groups" wins when both are
        // present.
        if (array == null && body.has("group"))
            array = new JSONArray().put(body.getJSONObject("group"));
        for (int i = 0; array != null && i < array.length(); i++) {
            GroupsOfAlbums group = new GroupsOfAlbums();
            group.fromJsonV2(array.getJSONObject(i), imgSize);
            list.add(group);
        }
        return list;
    }

    /**
     * Reads body.playlists, with each playlist's cover in imgSize; a missing array gives an empty
     * list.
     */
    private static List<PlaylistType> playlists(JSONObject body, String imgSize) throws JSONException {
        List<PlaylistType> list = new ArrayList<>();
        JSONArray array = body.optJSONArray("playlists");
        for (int i = 0; array != null && i < array.length(); i++) {
            PlaylistType playlist = new PlaylistType();
            playlist.fromJsonV2(array.getJSONObject(i), imgSize);
            list.add(playlist);
        }
        return list;
    }

    /**
     * Reads body.releases the same way, with each cover in imgSize.
     */
    private static List<AlbumInfo> releases(JSONObject body, String imgSize) throws JSONException {
        List<AlbumInfo> list = new ArrayList<>();
        JSONArray array = body.optJSONArray("releases");
        for (int i = 0; array != null && i < array.length(); i++) {
            AlbumInfo album = new AlbumInfo();
            album.fromJsonV2(array.getJSONObject(i), imgSize);
            list.add(album);
        }
        return list;
    }

    /**
     * Artists use imgSize for both cover sizes and read the favourite flag.
     */
    private static List<Artist> artists(JSONObject body, String imgSize) throws JSONException {
        List<Artist> list = new ArrayList<>();
        JSONArray array = body.optJSONArray("artists");
        for (int i = 0; array != null && i < array.length(); i++) {
            Artist artist = new Artist();
            artist.fromJsonV2(array.getJSONObject(i), imgSize, imgSize, true);
            list.add(artist);
        }
        return list;
    }

    /**
     * Reads body.podcasts, with each podcast's image in imgSize.
     */
    private static List<PodcastInfo> podcasts(JSONObject body, String imgSize) throws JSONException {
        List<PodcastInfo> list = new ArrayList<>();
        JSONArray array = body.optJSONArray("podcasts");
        for (int i = 0; array != null && i < array.length(); i++) {
            PodcastInfo podcast = new PodcastInfo();
            podcast.fromJsonV2(array.getJSONObject(i), imgSize);
            list.add(podcast);
        }
        return list;
    }

    /**
     * Returns the live list, not a copy; the same holds for every getter below.
     */
    public List<Banner> getBannersTop() {
        return bannersTop;
    }

    /**
     * Stores the caller's list itself, so later changes to it show here; a null list is written by
     * writeTypedList as absent and read back as null.
     */
    public void setBannersTop(List<Banner> bannersTop) {
        this.bannersTop = bannersTop;
    }

    public List<Banner> getBannersFirst() {
        return bannersFirst;
    }

    public void setBannersFirst(List<Banner> bannersFirst) {
        this.bannersFirst = bannersFirst;
    }

    public List<Banner> getBannersSecond() {
        return bannersSecond;
    }

    public void setBannersSecond(List<Banner> bannersSecond) {
        this.bannersSecond = bannersSecond;
    }

    public List<Banner> getBannersThird() {
        return bannersThird;
    }

    public void setBannersThird(List<Banner> bannersThird) {
        this.bannersThird = bannersThird;
    }

    public List<GroupsOfPlaylists> getGroupsOfPlaylists() {
        return groupsOfPlaylists;
    }

    public void setGroupsOfPlaylists(List<GroupsOfPlaylists> groupsOfPlaylists) {
        this.groupsOfPlaylists = groupsOfPlaylists;
    }

    public List<GroupsOfAlbums> getGroupsOfAlbums() {
        return groupsOfAlbums;
    }

    public void setGroupsOfAlbums(List<GroupsOfAlbums> groupsOfAlbums) {
        this.groupsOfAlbums = groupsOfAlbums;
    }

    public List<PlaylistType> getFeaturedPlaylist() {
        return featuredPlaylist;
    }

    public void setFeaturedPlaylist(List<PlaylistType> featuredPlaylist) {
        this.featuredPlaylist = featuredPlaylist;
    }

    public List<AlbumInfo> getFeaturedReleases() {
        return featuredReleases;
    }

    public void setFeaturedReleases(List<AlbumInfo> featuredReleases) {
        this.featuredReleases = featuredReleases;
    }

    public List<Artist> getArtists() {
        return artists;
    }

    public void setArtists(List<Artist> artists) {
        this.artists = artists;
    }

    public List<PodcastInfo> getPodcasts() {
        return podcasts;
    }

    public void setPodcasts(List<PodcastInfo> podcasts) {
        this.podcasts = podcasts;
    }

    /**
     * Reads the ten lists in the order writeToParcel writes them; moving one line on either side
     * mixes up the rows.
     */
    protected HomeScreen(Parcel in) {
        bannersTop = in.createTypedArrayList(Banner.CREATOR);
        bannersFirst = in.createTypedArrayList(Banner.CREATOR);
        bannersSecond = in.createTypedArrayList(Banner.CREATOR);
        bannersThird = in.createTypedArrayList(Banner.CREATOR);
        groupsOfPlaylists = in.createTypedArrayList(GroupsOfPlaylists.CREATOR);
        groupsOfAlbums = in.createTypedArrayList(GroupsOfAlbums.CREATOR);
        featuredPlaylist = in.createTypedArrayList(PlaylistType.CREATOR);
        featuredReleases = in.createTypedArrayList(AlbumInfo.CREATOR);
        artists = in.createTypedArrayList(Artist.CREATOR);
        podcasts = in.createTypedArrayList(PodcastInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout the Parcel constructor depends on; it is a separate
        // order from the one the batch replies arrive in.
        dest.writeTypedList(bannersTop);
        dest.writeTypedList(bannersFirst);
        dest.writeTypedList(bannersSecond);
        dest.writeTypedList(bannersThird);
        dest.writeTypedList(groupsOfPlaylists);
        dest.writeTypedList(groupsOfAlbums);
        dest.writeTypedList(featuredPlaylist);
        dest.writeTypedList(featuredReleases);
        dest.writeTypedList(artists);
        dest.writeTypedList(podcasts);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds a screen from a Parcel through the protected constructor, so all ten lists come
     * back as new typed lists.
     */
    public static final Creator<HomeScreen> CREATOR = new Creator<HomeScreen>() {
        @Override
        public HomeScreen createFromParcel(Parcel in) {
            return new HomeScreen(in);
        }

        @Override
        public HomeScreen[] newArray(int size) {
            return new HomeScreen[size];
        }
    };
}
