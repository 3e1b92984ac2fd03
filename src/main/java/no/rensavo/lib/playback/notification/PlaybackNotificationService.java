/*
 * Shows, refreshes and removes the playback notification in response to start intents. The
 * intent's action picks the path: a finish action for a Track or an Episode, carried as a
 * parcelable extra, or a cancel action. The artwork is not carried in the intent. It is read from
 * the shared NotificationRequestHelperManager when the intent is handled, so it must be stored
 * there first. BeatConfig builds the notification itself; on Android O and later the service goes
 * to the foreground with it, while older versions post it through NotificationManager.
 */
package no.rensavo.lib.playback.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.BeatConfig;
import no.rensavo.lib.model.Episode;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.utils.RuntimeLogger;

public class PlaybackNotificationService extends Service {

    public static final int EXTRA_PLAY = 1;
    public static final int EXTRA_PAUSE = 2;
    public static final String EXTRA = "actionExtra";
    public static final String EXTRA_TRACK = "actionExtraTrack";
    public static final String EXTRA_EPISODE = "actionExtraEpisode";

    public static final String ACTION_PLAYPAUSE = "no.rensavo.apps.android.PLAYBACK_NOTIFICATION_PLAYPAUSE";
    public static final String ACTION_NEXT = "no.rensavo.apps.android.PLAYBACK_NOTIFICATION_NEXT";
    public static final String ACTION_PREV = "no.rensavo.apps.android.PLAYBACK_NOTIFICATION_PREV";
    public static final String ACTION_EXIT = "no.rensavo.apps.android.PLAYBACK_NOTIFICATION_EXIT";

    public static final int NOTIFICATION_ID = 2;
    public static final String CURRENT_FLAVOR = "flavor";

    /**
     * Shared singleton holding the latest artwork bitmap; both finish paths read it at handling
     * time, not when the intent was sent.
     */
    private NotificationRequestHelperManager notificationRequestHelperManager = NotificationRequestHelperManager.get();
    private BeatConfig config;

    public PlaybackNotificationService() {
        // Config is fetched once at construction, so BeatApp must already be able to supply it
        // when the system creates the service.
        config = BeatApp.config();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Actions other than the three below match no case and do nothing; a null intent, as
            // the system may pass when restarting the service, skips the switch entirely.
            switch (intent.getAction()) {
                case "no.rensavo.apps.android.FINISH_NOTIFY_TRACK":
                    Track track = intent.getParcelableExtra(EXTRA_TRACK);
                    finishNotify(notificationRequestHelperManager.getCurrentBitmap(), track);
                    break;
                case "no.rensavo.apps.android.FINISH_NOTIFY_EPISODE":
                    Episode episode = intent.getParcelableExtra(EXTRA_EPISODE);
                    finishNotify(notificationRequestHelperManager.getCurrentBitmap(), episode);
                    break;
                case "no.rensavo.apps.android.ACTION_CANCEL":
                    cancel();
            }

        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void cancel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later the service is put in the foreground with a throwaway channel and an
            // empty notification, then at once taken out again with removal, so the foreground
            // notification goes away; older versions simply cancel the notification id.
            NotificationChannel channel = new NotificationChannel("my_app", "MyApp", NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "my_app")
                    .setContentTitle("")
                    .setContentText("");

            Notification notification = builder.build();
            startForeground(1, notification);
            stopForeground(true);
        } else {
            NotificationManager notificationManager = (NotificationManager) BeatApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    private void finishNotify(Bitmap bitmap, Track track) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The same id is used every time, so each call replaces the previous playback
            // notification instead of adding another.
            startForeground(NOTIFICATION_ID, config.buildNotification(bitmap, track));
        } else {
            NotificationManager notificationManager = (NotificationManager) BeatApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(NOTIFICATION_ID, config.buildNotification(bitmap, track));
        }

        RuntimeLogger.add("Notification sent, track=" + track.title, false);
    }

    private void finishNotify(Bitmap bitmap, Episode episode) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NOTIFICATION_ID, config.buildNotification(bitmap, episode));
        } else {
            NotificationManager notificationManager = (NotificationManager) BeatApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(NOTIFICATION_ID, config.buildNotification(bitmap, episode));
        }

        RuntimeLogger.add("Notification sent, episode=" + episode.title, false);
    }

}
