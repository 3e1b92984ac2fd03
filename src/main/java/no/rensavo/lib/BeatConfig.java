/*
 * Reads the flavour's settings from string and boolean resources through the context given at
 * construction, reading the resource afresh on each call, and builds the playback notification.
 * Both buildNotification overloads pick their text fields and pass them to
 * buildPlaybackNotification. That method ensures the channel exists, reads the playing state from
 * PlaybackController and attaches broadcast PendingIntents made by playbackActionIntent. Each
 * action has its own request code, so the buttons do not overwrite one another's intents.
 */
package no.rensavo.lib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.Arrays;

import co.splashmusic.R;

import no.rensavo.lib.model.Episode;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.playback.notification.PlaybackNotificationService;

/**
 * Build configuration of the flavour: its name, the API client, the backend address and the
 * switches that differ between builds. Values come from the app's resources; the backend address
 * may be overridden by the system property "splash.api.url".
 */
public class BeatConfig {

    /**
     * BeatApp passes the Application itself, so this context lives as long as the process.
     */
    private final Context context;

    public BeatConfig(Context context) {
        this.context = context;
    }

    public String getFlavor() {
        return context.getString(R.string.flavor);
    }

    /**
     * True when the build's flavour equals any of the names. For example, checkFlavor("a", "b") is
     * true when R.string.flavor is "b". With no arguments the result is always false.
     */
    public boolean checkFlavor(String... flavors) {
        return Arrays.asList(flavors).contains(getFlavor());
    }

    public String getApiV2BaseUrl() {
        // System.getProperty returns the resource value unless "splash.api.url" has been set in
        // this process, in which case the property wins.
        return System.getProperty("splash.api.url", context.getString(R.string.api_base_url));
    }

    public String getApiV2XClientId() {
        return context.getString(R.string.api_client_id);
    }

    public String getApiV2ClientSecret() {
        return context.getString(R.string.api_client_secret);
    }

    public String getxCountry() {
        return context.getString(R.string.x_country);
    }

    public String getHockeyAppId() {
        return context.getString(R.string.hockey_app_id);
    }

    public String getAuthority() {
        return context.getString(R.string.authority);
    }

    /**
     * A constant, not a resource: the suggestion store records query text only, matching the mode
     * BeatSearchSuggestionsProvider sets up.
     */
    public int getModeSearch() {
        return android.content.SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES;
    }

    public boolean isTestVersion() {
        // Boolean resources let each build variant change these switches without code changes.
        return context.getResources().getBoolean(R.bool.is_test_version);
    }

    public boolean isBillingActivate() {
        return context.getResources().getBoolean(R.bool.is_billing_activate);
    }

    public int getDialogThemeId() {
        return R.style.DialogTheme;
    }

    /**
     * Playback notification for a track: cover, title, artist and album, with the previous,
     * play/pause and next buttons PlayerService handles.
     */
    public Notification buildNotification(Bitmap bitmap, Track track) {
        // Title, artist and album become the content title, the content text and the sub text.
        return buildPlaybackNotification(bitmap, track.title, track.artistTitle, track.albumTitle);
    }

    /**
     * Playback notification for a podcast episode: cover, title and description.
     */
    public Notification buildNotification(Bitmap bitmap, Episode episode) {
        // The description fills the content text line, and there is no sub text.
        return buildPlaybackNotification(bitmap, episode.title, episode.description, null);
    }

    private Notification buildPlaybackNotification(Bitmap bitmap, String title, String text, String subText) {
        // Same channel as PlaybackNotificationService uses when it cancels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists is allowed. Android keeps the existing
            // channel's importance and may only update its name, so repeating this on every build
            // is fine.
            notificationManager.createNotificationChannel(new NotificationChannel("my_app", "MyApp", NotificationManager.IMPORTANCE_LOW));
        }

        // Read once, so the small icon, button icon, label, ongoing flag and play/pause extra all
        // match the state at build time. A change of state needs a newly built notification.
        boolean playing = PlaybackController.get().isPlaying();
        // The play/pause button carries the action it triggers: pause while playing, play otherwise.
        PendingIntent playPause = playbackActionIntent(PlaybackNotificationService.ACTION_PLAYPAUSE, 1,
                playing ? PlaybackNotificationService.EXTRA_PAUSE : PlaybackNotificationService.EXTRA_PLAY);
        // The same exit intent serves as the delete intent (swiping the notification away) and the
        // cancel button, so both send ACTION_EXIT.
        PendingIntent exit = playbackActionIntent(PlaybackNotificationService.ACTION_EXIT, 4, 0);

        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // getLaunchIntentForPackage returns null when the package has no launcher activity, and
        // then tapping the notification opens nothing.
        PendingIntent contentIntent = launchIntent == null ? null
                : PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The channel id must equal the one created above, or Android 8.0+ drops the notification.
        // setOngoing(playing) lets the user swipe it away only while paused. The compact view
        // indices 0, 1 and 2 refer to the three addAction calls in order: previous, play/pause and
        // next.
        return new NotificationCompat.Builder(context, "my_app")
                .setSmallIcon(playing ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause)
                .setLargeIcon(bitmap)
                .setContentTitle(title)
                .setContentText(text)
                .setSubText(subText)
                .setContentIntent(contentIntent)
                .setDeleteIntent(exit)
                .setOngoing(playing)
                .setShowWhen(false)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(android.R.drawable.ic_media_previous, "Previous",
                        playbackActionIntent(PlaybackNotificationService.ACTION_PREV, 2, 0))
                .addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        context.getString(playing ? R.string.pause : R.string.play), playPause)
                .addAction(android.R.drawable.ic_media_next, "Next",
                        playbackActionIntent(PlaybackNotificationService.ACTION_NEXT, 3, 0))
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setShowActionsInCompactView(0, 1, 2)
                        .setShowCancelButton(true)
                        .setCancelButtonIntent(exit))
                .build();
    }

    /**
     * Broadcast for PlayerService's notification receiver, which accepts only this flavor.
     */
    private PendingIntent playbackActionIntent(String action, int requestCode, int extra) {
        // setPackage limits delivery to this app. Actions without a choice carry extra 0.
        Intent intent = new Intent(action)
                .setPackage(context.getPackageName())
                .putExtra(PlaybackNotificationService.CURRENT_FLAVOR, getFlavor())
                .putExtra(PlaybackNotificationService.EXTRA, extra);
        // PendingIntents match on action and request code but not on extras. With distinct codes 1
        // to 4 each button keeps its own intent, and FLAG_UPDATE_CURRENT swaps in the new extra,
        // for example play after pause, when the notification is rebuilt.
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
