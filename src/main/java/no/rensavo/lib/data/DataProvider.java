package no.rensavo.lib.data;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.LoginActivity;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.OfflineManager;
import no.rensavo.lib.api.retrofit.RestAPI;
import no.rensavo.lib.api.v2.BaseV2Request;
import no.rensavo.lib.api.v2.BatchRequestAlbumFullInfo;
import no.rensavo.lib.api.v2.BatchRequestArtistTop;
import no.rensavo.lib.api.v2.BatchRequestHomeScreen;
import no.rensavo.lib.api.v2.RequestV2Album;
import no.rensavo.lib.api.v2.RequestV2ArtistAlbumTop;
import no.rensavo.lib.api.v2.RequestV2BannerSeeAll;
import no.rensavo.lib.api.v2.RequestV2Episode;
import no.rensavo.lib.api.v2.RequestV2FavouriteAlbums;
import no.rensavo.lib.api.v2.RequestV2FavouriteArtists;
import no.rensavo.lib.api.v2.RequestV2FavouritePlaylists;
import no.rensavo.lib.api.v2.RequestV2FavouriteTracks;
import no.rensavo.lib.api.v2.RequestV2FeaturedArtists;
import no.rensavo.lib.api.v2.RequestV2FeedEvents;
import no.rensavo.lib.api.v2.RequestV2GroupOfAlbums;
import no.rensavo.lib.api.v2.RequestV2GroupOfBanners;
import no.rensavo.lib.api.v2.RequestV2GroupOfPlaylists;
import no.rensavo.lib.api.v2.RequestV2MyPlaylists;
import no.rensavo.lib.api.v2.RequestV2OwnAndFavouritePlaylists;
import no.rensavo.lib.api.v2.RequestV2Playlist;
import no.rensavo.lib.api.v2.RequestV2Products;
import no.rensavo.lib.api.v2.RequestV2RecommendedAlbums;
import no.rensavo.lib.api.v2.RequestV2RecommendedPlaylists;
import no.rensavo.lib.api.v2.RequestV2SecurityCode;
import no.rensavo.lib.api.v2.RequestV2SetNewPassword;
import no.rensavo.lib.api.v2.RequestV2Track;
import no.rensavo.lib.api.v2.RequestV2User;
import no.rensavo.lib.api.v2.RequestV2UserSecurityCode;
import no.rensavo.lib.data.tasks.TurnOffAlbumIdAutoloadTask;
import no.rensavo.lib.data.tasks.TurnOffPlaylistAutoloadTask;
import no.rensavo.lib.data.tasks.TurnOnAlbumIdAutoloadTask;
import no.rensavo.lib.data.tasks.TurnOnPlaylistAutoloadTask;
import no.rensavo.lib.interfaces.UpdateListener;
import no.rensavo.lib.manager.BatchSearcher;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.ListData;
import no.rensavo.lib.model.LocalMedia;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.TrackInfo;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * Facade the screens load data through: each request method starts a v2 request (or a database
 * read) whose result arrives as a no.rensavo.DATA_ARRIVED broadcast with its DataType; plus the
 * synchronous database reads and the offline switches.
 */
public class DataProvider {

    private static DataProvider instance;

    private final BeatDB beatDB;
    private final ExecutorService dbExecutor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized DataProvider get() {
        if (instance == null) {
            instance = new DataProvider();
        }
        return instance;
    }

    private DataProvider() {
        beatDB = BeatDB.get();
    }

    /**
     * Starts the request; requestType "db", "network" or "db_and_network"; a non-null type
     * replaces the request's own DataType.
     */
    private <T> void exec(BaseV2Request<T> request, String requestType, String type) {
        if (requestType != null) {
            request.setRequestType(requestType);
        }
        if (type != null) {
            request.setType(type);
        }
        request.exec(null);
    }

    // ---- home, albums, artists

    public void requestHomescreen(String requestType) {
        exec(new BatchRequestHomeScreen(), requestType, null);
    }

    public void requestAlbum(String albumId, String requestType) {
        requestAlbum(albumId, requestType, null);
    }

    /** type: e.g. "GetAlbumV2Share"; null keeps "GetAlbumV2". */
    public void requestAlbum(String albumId, String requestType, String type) {
        exec(new RequestV2Album(albumId), requestType, type);
    }

    /** Artist bio, other releases and similar releases of the album ("albumFullInfo"). */
    public void requestAlbumFullInfo(String albumId, String artistId) {
        exec(new BatchRequestAlbumFullInfo(albumId, artistId), null, null);
    }

    /** kind "audio" or "video"; published as "GetArtistAlbumsTop" + kind. */
    public void requestArtistAlbumTop(String artistId, String kind, int start, int end) {
        exec(new RequestV2ArtistAlbumTop(artistId, kind, start, end), null, null);
    }

    public void requestArtistTop(String artistId, int start, int end) {
        exec(new BatchRequestArtistTop(artistId, start, end), null, null);
    }

    /** The same as requestArtistTop, published as "BatchRequestArtistTopSeeAll". */
    public void requestSeeAllArtistTop(String artistId, int start, int end) {
        exec(new BatchRequestArtistTop(artistId, start, end), null, BatchRequestArtistTop.TYPE_SEE_ALL);
    }

    public void requestFavouriteAlbums(String type, String requestType) {
        exec(new RequestV2FavouriteAlbums(type), requestType, null);
    }

    public void requestFavouriteArtists(String requestType) {
        exec(new RequestV2FavouriteArtists(), requestType, null);
    }

    public void requestRecommendedAlbums(String requestType) {
        exec(new RequestV2RecommendedAlbums(), requestType, null);
    }

    /** The featured artists ("GetFeaturedArtists"). */
    public void requestFeaturedArtists(String requestType) {
        exec(new RequestV2FeaturedArtists(), requestType, null);
    }

    public void requestGroupOfAlbums(String groupId, String requestType) {
        exec(new RequestV2GroupOfAlbums(groupId), requestType, null);
    }

    public void requestGroupOfBanners(String groupId, String requestType) {
        exec(new RequestV2GroupOfBanners(groupId), requestType, null);
    }

    public void requestBannerSeeAll(String bannerId, String requestType) {
        exec(new RequestV2BannerSeeAll(bannerId), requestType, null);
    }

    // ---- playlists

    public void requestPlaylist(String playlistId, String requestType) {
        requestPlaylist(playlistId, requestType, null);
    }

    /** type: e.g. "GetPlaylistV2Share"; null keeps "GetPlaylistV2". */
    public void requestPlaylist(String playlistId, String requestType, String type) {
        exec(new RequestV2Playlist(playlistId), requestType, type);
    }

    public void requestGroupOfPlaylists(String groupId, String requestType) {
        exec(new RequestV2GroupOfPlaylists(groupId), requestType, null);
    }

    public void requestFavouritePlaylists(String requestType) {
        exec(new RequestV2FavouritePlaylists(), requestType, null);
    }

    public void requestMyPlaylists(String requestType) {
        exec(new RequestV2MyPlaylists(), requestType, null);
    }

    public void requestOwnAndFavouritePlaylists(String requestType) {
        exec(new RequestV2OwnAndFavouritePlaylists(), requestType, null);
    }

    public void requestRecommendedPlaylists(String requestType) {
        exec(new RequestV2RecommendedPlaylists(), requestType, null);
    }

    /**
     * Deletes the playlist (queued for the server by ChangesManager), drops its downloads and
     * tells the open playlist screens with a no.rensavo.DELETE broadcast.
     */
    public void deletePlaylist(String playlistId) {
        if (beatDB.hasPlaylistAutoload(playlistId)) {
            PlaylistType playlist = beatDB.getPlaylistWithTracks(playlistId);
            beatDB.setPlaylistOffline(playlistId, false);
            if (playlist != null) {
                new TurnOffPlaylistAutoloadTask(false, beatDB, OfflineManager.get()).execute(playlist);
            }
        }
        ChangesManager.get().deletePlaylist(playlistId);

        Intent intent = new Intent("no.rensavo.DELETE");
        intent.putExtra("DataType", "DeletePlaylist");
        intent.putExtra("V2ApiResult", playlistId);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }

    // ---- tracks, episodes, users

    public void requestTrack(String trackId, String requestType, String type) {
        exec(new RequestV2Track(trackId), requestType, type);
    }

    public void requestEpisode(String episodeId, String requestType, String type) {
        exec(new RequestV2Episode(episodeId), requestType, type);
    }

    public void requestFavouriteTracks(String requestType) {
        exec(new RequestV2FavouriteTracks(), requestType, null);
    }

    public void requestUser(String userId) {
        exec(new RequestV2User(userId), "db_and_network", null);
    }

    public void requestFeedEvents(int start, int end, String requestType) {
        exec(new RequestV2FeedEvents(start, end), requestType, null);
    }

    public void requestProducts(String requestType) {
        exec(new RequestV2Products(), requestType, null);
    }

    /** Combined search of the search screen, limit items of each kind from start ("search_new"). */
    public void requestSearch(String query, int start, int limit) {
        BatchSearcher.get().search(query, start, start + limit - 1);
    }

    // ---- password codes

    public void requestSecurityCode(String username) {
        exec(new RequestV2SecurityCode(username), null, null);
    }

    public void setNewPassword(String code, String newPassword, String username) {
        exec(new RequestV2SetNewPassword(code, newPassword, username), null, null);
    }

    /** Code for the logged user, so a new account can set its password. */
    public void requestUserSecurityCode() {
        exec(new RequestV2UserSecurityCode(), null, null);
    }

    // ---- lists read from the database, broadcast with a ListData as "V2ApiResult"

    private void publishList(String type, ListData data) {
        mainHandler.post(() -> {
            Intent intent = new Intent("no.rensavo.DATA_ARRIVED");
            intent.putExtra("DataType", type);
            intent.putExtra("V2ApiResult", data);
            intent.putExtra("V2DataSourceType", "db");
            LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
        });
    }

    /** Downloaded tracks, in the order they were marked. */
    private ArrayList<Track> downloadedTracks() {
        ArrayList<Track> tracks = new ArrayList<>();
        StorageManager storageManager = StorageManager.get();
        for (String trackId : beatDB.getTrackIdsForDownload()) {
            if (storageManager.isTrackDownloaded(trackId)) {
                Track track = beatDB.getTrack(trackId);
                if (track != null) {
                    tracks.add(track);
                }
            }
        }
        return tracks;
    }

    /** "offlineTracks": the downloaded tracks, then the recently played downloaded ones. */
    public void requestDownloadedTracks() {
        dbExecutor.execute(() -> publishList("offlineTracks",
                new ListData(downloadedTracks(), beatDB.getRecentlyPlayedTracks(false))));
    }

    /** "offlineTracks" holding only the recently played downloaded tracks. */
    public void requestDownloadedRecentTracks() {
        dbExecutor.execute(() -> publishList("offlineTracks",
                new ListData(beatDB.getRecentlyPlayedTracks(false))));
    }

    /** "onlineTracks": the recently played tracks. */
    public void requestOnlineRecentTracks() {
        dbExecutor.execute(() -> publishList("onlineTracks",
                new ListData(beatDB.getRecentlyPlayedTracks(true))));
    }

    /** Tells the screens that the recently played list changed. */
    public void requestRecentlyPlayedTracks() {
        requestOnlineRecentTracks();
    }

    /** "offlineAlbums": the albums switched to offline that have downloaded tracks. */
    public void requestDownloadedAlbums() {
        dbExecutor.execute(() -> {
            Set<String> albumIds = new LinkedHashSet<>();
            for (Track track : downloadedTracks()) {
                if (track.albumId != null) {
                    albumIds.add(track.albumId);
                }
            }
            ArrayList<AlbumInfo> albums = new ArrayList<>();
            for (String albumId : albumIds) {
                if (beatDB.hasAlbumAutoload(albumId)) {
                    AlbumInfo album = beatDB.getAlbumInfo(albumId);
                    if (album != null) {
                        albums.add(album);
                    }
                }
            }
            publishList("offlineAlbums", new ListData(albums));
        });
    }

    /** "offlinePlaylists": the user's playlists switched to offline. */
    public void requestDownloadedPlaylists() {
        dbExecutor.execute(() -> {
            ArrayList<PlaylistInfo> playlists = new ArrayList<>();
            for (PlaylistInfo playlist : beatDB.getOwnAndFavouritePlaylists()) {
                if (beatDB.hasPlaylistAutoload(playlist.id)) {
                    playlists.add(playlist);
                }
            }
            publishList("offlinePlaylists", new ListData(playlists));
        });
    }

    /**
     * "trackQueue": the tracks of the queue in its order; tracks missing from the database are
     * fetched from the network when possible, otherwise left out.
     */
    public void requestQueuePlaylistTI(List<TrackInfo> trackInfos) {
        List<TrackInfo> ids = new ArrayList<>(trackInfos);
        dbExecutor.execute(() -> {
            ArrayList<Track> tracks = new ArrayList<>();
            String coverSize = ImageLoadHelper.trackCoverSize();
            for (TrackInfo trackInfo : ids) {
                Track track = beatDB.getTrack(trackInfo.id);
                if (track == null && NetworkManager.get().canSync()) {
                    track = fetchTrack(trackInfo.id, coverSize);
                }
                if (track != null) {
                    tracks.add(track);
                }
            }
            publishList("trackQueue", new ListData(tracks));
        });
    }

    private Track fetchTrack(String trackId, String coverSize) {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Release-Cover-Sizes", coverSize);
        try {
            Response<JSONObject> response = RestAPI.get().api().getTrack(trackId, headers).execute();
            if (response.isSuccessful() && response.body() != null && response.body().has("track")) {
                Track track = new Track();
                track.fromJsonV2(response.body().getJSONObject("track"), coverSize, true);
                return track;
            }
        } catch (Exception e) {
            Logger.e(".v2api         ", e);
        }
        return null;
    }

    // ---- synchronous reads

    public AlbumInfo getAlbumInfoById(String albumId) {
        return beatDB.getAlbumInfo(albumId);
    }

    /** The stored playlist's info, or null. */
    public PlaylistInfo getPlaylistInfoById(String playlistId) {
        PlaylistType playlist = beatDB.getPlaylistWithTracks(playlistId);
        return playlist != null ? playlist.getPlaylistInfo() : null;
    }

    public boolean isTrackFavourite(String trackId) {
        Track track = beatDB.getTrack(trackId);
        return track != null && track.isFavourite;
    }

    /** The stored album, with its tracks, that the track belongs to; null when unknown. */
    public AlbumType getAlbumWithTacksByTrackId(String trackId) {
        Track track = beatDB.getTrack(trackId);
        if (track == null || track.albumId == null) {
            return null;
        }
        return beatDB.getAlbumWithTracks(track.albumId);
    }

    // ---- offline

    /**
     * Marks one track to be kept offline and queues its download, or unmarks it and deletes its
     * file. The listener (may be null) gets 1 or 0 with the track id.
     */
    public void setTrackOffline(Activity activity, Track track, boolean offline, UpdateListener listener) {
        if (offline) {
            // The playlist form of setTrackForDownload also stores the track's data when missing,
            // so the downloaded lists can show it.
            PlaylistType single = new PlaylistType();
            single.setTracks(Collections.singletonList(track));
            beatDB.setTrackForDownload(single, true, true);
            TrackStatusInformer.setStatus(track.id, 1);
            OfflineManager.get().downloadTrack(track.id);
        } else {
            beatDB.setTrackForDownload(track.id, false, true);
            OfflineManager.get().removeTrack(track.id);
        }
        if (listener != null) {
            listener.onUpdate(offline ? 1 : 0, track.id);
        }
    }

    /** Switches the stored album to offline (download all its tracks) or back. */
    public void useAlbumAutoload(String albumId) {
        if (beatDB.hasAlbumAutoload(albumId)) {
            beatDB.setAlbumOffline(albumId, false);
            new TurnOffAlbumIdAutoloadTask(false, beatDB, OfflineManager.get()).execute(albumId);
        } else {
            beatDB.setAlbumOffline(albumId, true);
            new TurnOnAlbumIdAutoloadTask(beatDB, OfflineManager.get()).execute(albumId);
        }
    }

    public void useAlbumAutoload(AlbumInfo albumInfo) {
        useAlbumAutoload(albumInfo.id);
    }

    /**
     * Switches the playlist to offline (download all its tracks) or back. The playlist comes from
     * the database, or from the network when it was never stored. The listener (may be null)
     * gets 1 when switched on, 0 when off, with the playlist id.
     */
    public void usePlaylistAutoload(String playlistId, UpdateListener listener) {
        boolean on = !beatDB.hasPlaylistAutoload(playlistId);
        dbExecutor.execute(() -> {
            PlaylistType stored = beatDB.getPlaylistWithTracks(playlistId);
            mainHandler.post(() -> {
                if (stored != null) {
                    switchPlaylistAutoload(stored, on, listener);
                    return;
                }
                RequestV2Playlist request = new RequestV2Playlist(playlistId);
                request.setRequestType("network");
                request.exec((result, source) -> {
                    if (result.data != null) {
                        beatDB.updatePlaylistWithTracks(result.data, true);
                        switchPlaylistAutoload(result.data, on, listener);
                    }
                });
            });
        });
    }

    public void usePlaylistAutoload(PlaylistInfo playlistInfo, UpdateListener listener) {
        usePlaylistAutoload(playlistInfo.id, listener);
    }

    private void switchPlaylistAutoload(PlaylistType playlist, boolean on, UpdateListener listener) {
        beatDB.setPlaylistOffline(playlist.getId(), on);
        if (on) {
            new TurnOnPlaylistAutoloadTask(beatDB, OfflineManager.get()).execute(playlist);
        } else {
            new TurnOffPlaylistAutoloadTask(false, beatDB, OfflineManager.get()).execute(playlist);
        }
        if (listener != null) {
            listener.onUpdate(on ? 1 : 0, playlist.getId());
        }
    }

    /**
     * Deletes every downloaded track file and clears the offline marks of the tracks, their albums
     * and the playlists.
     */
    public void deleteOfflineTracks() {
        StorageManager storageManager = StorageManager.get();
        Set<String> trackIds = new LinkedHashSet<>(storageManager.getOfflineTrackFiles());
        trackIds.addAll(beatDB.getTrackIdsForDownload());
        for (String trackId : trackIds) {
            Track track = beatDB.getTrack(trackId);
            if (track != null && track.albumId != null) {
                beatDB.setAlbumOffline(track.albumId, false);
            }
            beatDB.setTrackForDownload(trackId, false, false);
            storageManager.deleteTrackStream(trackId);
            TrackStatusInformer.setStatus(trackId, 0);
        }
        for (PlaylistInfo playlist : beatDB.getOwnAndFavouritePlaylists()) {
            if (beatDB.hasPlaylistAutoload(playlist.id)) {
                beatDB.setPlaylistOffline(playlist.id, false);
            }
        }
    }

    /** Deletes every downloaded episode file. */
    public void deleteOfflineEpisodes() {
        StorageManager storageManager = StorageManager.get();
        for (String episodeId : new ArrayList<>(storageManager.getOfflineEpisodeFiles())) {
            storageManager.deleteEpisodeStream(episodeId);
            EpisodeStatusInformer.setStatus(episodeId, 0);
        }
    }

    // ---- prompts from the player

    /** A stream was refused for lack of a subscription: the subscription screen opens. */
    public void displayNoSubscriptionDialog() {
        LoginManager.get().openSubsActivity();
    }

    /** A visitor's stream was refused: the sign-in screen opens, from which a user can subscribe. */
    public void displayOptions() {
        Intent intent = new Intent(BeatApp.getAppContext(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BeatApp.getAppContext().startActivity(intent);
    }

    /** Tells the player screens that a local file is now playing. */
    public void sendPlaybackControllerLocalChanged(LocalMedia localMedia) {
        Logger.i(".playback      ", "local file playing: " + (localMedia != null ? localMedia.path : null));
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(new Intent("no.rensavo.FORCE_UPDATE_PLAYER"));
    }
}
