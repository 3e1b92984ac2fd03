package no.rensavo.lib.playback.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.data.TrackStatusInformer;
import no.rensavo.lib.model.Episode;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.ValidationUtils;

/**
 * Singleton that fetches the playing track or episode and its cover, keeps the cover bitmap, and
 * asks PlaybackNotificationService to show, refresh or cancel the playback notification.
 */
public class NotificationRequestHelperManager {

    /**
     * The same DataType feeds the lock-screen metadata in PlayerService.
     */
    private static final String TYPE_TRACK = "GetTrackV2PlayerNotification";
    private static final String TYPE_EPISODE = "GetEpisodeV2PlayerNotification";
    private static final int COVER_SIZE = 256;

    private static NotificationRequestHelperManager instance;

    private Bitmap currentBitmap;
    // The cover loadCover last delivered; kept only once its item is accepted.
    private Bitmap loadedBitmap;
    // The item the notification shows once its data and cover have arrived.
    private Track currentTrack;
    private Episode currentEpisode;
    // The item last asked for; data for any other id is dropped.
    private String requestedTrackId;
    private String requestedEpisodeId;

    public static NotificationRequestHelperManager get() {
        if (instance == null) {
            instance = new NotificationRequestHelperManager();
        }
        return instance;
    }

    private NotificationRequestHelperManager() {
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiver,
                new IntentFilter("no.rensavo.DATA_ARRIVED"));
    }

    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    /**
     * A track already shown only gets its notification rebuilt, so the play/pause button follows
     * the player state; a new track is fetched first, from the database alone when downloaded
     * (a failed network answer would put PlayerService into its error state).
     */
    public void requestNotifyTrack(String trackId) {
        if (!ValidationUtils.present(trackId)) {
            return;
        }
        requestedEpisodeId = null;
        requestedTrackId = trackId;
        if (currentTrack != null && trackId.equals(currentTrack.id)) {
            startNotificationService(trackIntent(currentTrack));
            return;
        }
        String source = TrackStatusInformer.getStatus(trackId) == 3 ? "db" : "db_and_network";
        DataProvider.get().requestTrack(trackId, source, TYPE_TRACK);
    }

    public void requestNotifyEpisode(String episodeId) {
        if (!ValidationUtils.present(episodeId)) {
            return;
        }
        requestedTrackId = null;
        requestedEpisodeId = episodeId;
        if (currentEpisode != null && episodeId.equals(currentEpisode.id)) {
            startNotificationService(episodeIntent(currentEpisode));
            return;
        }
        DataProvider.get().requestEpisode(episodeId, "db_and_network", TYPE_EPISODE);
    }

    public void cancel() {
        requestedTrackId = null;
        requestedEpisodeId = null;
        startNotificationService(new Intent(BeatApp.getAppContext(), PlaybackNotificationService.class)
                .setAction("no.rensavo.apps.android.ACTION_CANCEL"));
    }

    private BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String dataType = intent.getStringExtra("DataType");
            if (TYPE_TRACK.equals(dataType)) {
                V2Result<Track> result = intent.getParcelableExtra("V2ApiResult");
                if (result == null || result.errorRetrofit != null || result.data == null
                        || !result.data.id.equals(requestedTrackId)) {
                    return;
                }
                final Track track = result.data;
                loadCover(track.coverUrl, () -> {
                    // Dropped when another item was asked for while the cover loaded.
                    if (track.id.equals(requestedTrackId)) {
                        currentBitmap = loadedBitmap;
                        currentTrack = track;
                        currentEpisode = null;
                        startNotificationService(trackIntent(track));
                    }
                });
            } else if (TYPE_EPISODE.equals(dataType)) {
                V2Result<Episode> result = intent.getParcelableExtra("V2ApiResult");
                if (result == null || result.errorRetrofit != null || result.data == null
                        || !result.data.id.equals(requestedEpisodeId)) {
                    return;
                }
                final Episode episode = result.data;
                loadCover(episode.coverUrl, () -> {
                    if (episode.id.equals(requestedEpisodeId)) {
                        currentBitmap = loadedBitmap;
                        currentEpisode = episode;
                        currentTrack = null;
                        startNotificationService(episodeIntent(episode));
                    }
                });
            }
        }
    };

    /**
     * Sets loadedBitmap to the cover, or to null when it can't be loaded, then runs onDone on
     * the main thread.
     */
    private void loadCover(String url, Runnable onDone) {
        Glide.with(BeatApp.getAppContext())
                .asBitmap()
                .load(url)
                .into(new CustomTarget<Bitmap>(COVER_SIZE, COVER_SIZE) {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        loadedBitmap = resource;
                        onDone.run();
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        Logger.i(".playback      ", "Notification cover not loaded: " + url);
                        loadedBitmap = null;
                        onDone.run();
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    private Intent trackIntent(Track track) {
        return new Intent(BeatApp.getAppContext(), PlaybackNotificationService.class)
                .setAction("no.rensavo.apps.android.FINISH_NOTIFY_TRACK")
                .putExtra(PlaybackNotificationService.EXTRA_TRACK, track);
    }

    private Intent episodeIntent(Episode episode) {
        return new Intent(BeatApp.getAppContext(), PlaybackNotificationService.class)
                .setAction("no.rensavo.apps.android.FINISH_NOTIFY_EPISODE")
                .putExtra(PlaybackNotificationService.EXTRA_EPISODE, episode);
    }

    /**
     * On O and later the service calls startForeground for every action, so it is started as a
     * foreground service.
     */
    private void startNotificationService(Intent intent) {
        try {
            ContextCompat.startForegroundService(BeatApp.getAppContext(), intent);
        } catch (IllegalStateException e) {
            Logger.e(".playback      ", "Can't start PlaybackNotificationService", e);
        }
    }
}
