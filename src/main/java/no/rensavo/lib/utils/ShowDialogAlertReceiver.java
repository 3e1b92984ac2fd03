package no.rensavo.lib.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.splashmusic.R;

import java.util.Map;
import java.util.WeakHashMap;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.adapters.StreamingQualityAdapter;
import no.rensavo.lib.data.StreamingQualityManager;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.views.AlertDialogContextMenu;

/**
 * Shows the player's alert dialogs over the activity in front: while an activity is registered,
 * a "no.rensavo.SHOW_ERROR_AND_CLOSE_PLAYER" broadcast stops playback and shows the playback
 * error. Also builds the streaming quality chooser.
 */
public class ShowDialogAlertReceiver extends BroadcastReceiver {

    public static final String SHOW_ERROR_AND_CLOSE_PLAYER = "no.rensavo.SHOW_ERROR_AND_CLOSE_PLAYER";

    private static final Map<Activity, ShowDialogAlertReceiver> receivers = new WeakHashMap<>();

    private final Activity activity;

    private ShowDialogAlertReceiver(Activity activity) {
        this.activity = activity;
    }

    /**
     * Called from onResume; a second call for the same activity keeps the first receiver.
     */
    public static void register(Activity activity) {
        if (receivers.containsKey(activity)) {
            return;
        }
        ShowDialogAlertReceiver receiver = new ShowDialogAlertReceiver(activity);
        receivers.put(activity, receiver);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext())
                .registerReceiver(receiver, new IntentFilter(SHOW_ERROR_AND_CLOSE_PLAYER));
    }

    /**
     * Called from onPause.
     */
    public static void unregister(Activity activity) {
        ShowDialogAlertReceiver receiver = receivers.remove(activity);
        if (receiver != null) {
            LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(receiver);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity.isFinishing()) {
            return;
        }
        PlaybackController.get().stop();
        AlertDialog dialog = new AlertDialog.Builder(activity, BeatApp.config().getDialogThemeId())
                .setTitle(R.string.warning)
                .setMessage(R.string.playback_error)
                .setPositiveButton(R.string.ok, null)
                .show();
        AlertDialogContextMenu.updateColors(dialog);
    }

    /**
     * Lists the streaming qualities with the current one checked; a tap makes the tapped one
     * current and closes the list.
     */
    public static void showStreamingQualityDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        StreamingQualityAdapter adapter = new StreamingQualityAdapter(activity,
                StreamingQualityManager.get().getAudioFormats());
        AlertDialog dialog = new AlertDialog.Builder(activity, BeatApp.config().getDialogThemeId())
                .setTitle(R.string.streaming_quality)
                .setAdapter(adapter, null)
                .setNegativeButton(R.string.cancel, null)
                .show();
        adapter.setOnItemClickListener((item, position, view) -> {
            StreamingQualityManager.get().setCurrentAudioFormat(item);
            dialog.dismiss();
        });
        AlertDialogContextMenu.updateColors(dialog);
    }
}
