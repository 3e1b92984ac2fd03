/*
 * Sets an episode's download-status icon from the status EpisodeStatusInformer reports, and checks
 * whether a downloaded episode's file is on disk. A downloaded status whose file is missing gets a
 * distinct icon, and any status without a case hides the icon.
 */
package no.rensavo.lib.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import co.splashmusic.R;

import java.io.File;

import no.rensavo.lib.data.EpisodeStatusInformer;
import no.rensavo.lib.data.StorageManager;
import no.rensavo.lib.model.Episode;

public class EpisodeStatusHelper {

    public static void setStatusIndicator(Episode episode, ImageView icon, Context context) {
        switch (EpisodeStatusInformer.getStatus(episode.id)) {
            case 2: // downloading
                icon.setVisibility(View.VISIBLE);
                icon.setDrawingCacheEnabled(true);
                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_downloading));

                // One full turn about the icon's centre every 1500 ms, linear and repeating until
                // cleared, running from 0 to 359 degrees.
                RotateAnimation rotateAnimation = new RotateAnimation(0, 359,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                rotateAnimation.setDuration(1500);

                icon.startAnimation(rotateAnimation);

                break;
            case 3: // downloaded
                if (CheckEpisodeExists(episode)) {
                    icon.setVisibility(View.VISIBLE);
                    // Each non-downloading case clears the animation, since the same view may
                    // still be spinning from an earlier downloading status.
                    icon.clearAnimation();
                    icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_downloaded_1));
                } else {
                    icon.setVisibility(View.VISIBLE);
                    icon.clearAnimation();
                    icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_downloaded_crash));
                }
                break;
            case 1: // marked for offline
                icon.setVisibility(View.VISIBLE);
                icon.clearAnimation();
                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_marked_offline));
                break;
            default:
                // Already hidden icons are left alone; a visible one has its spin cleared before
                // it is set to GONE.
                if (icon.getVisibility() == View.VISIBLE) {
                    icon.clearAnimation();
                    icon.setVisibility(View.GONE);
                }
        }
    }

    /**
     * Builds the path as the data directory, a slash and the episode's file name, and reports only
     * whether that file exists, not whether it is complete.
     */
    public static boolean CheckEpisodeExists(Episode episode) {
        File episodeFile = new File(StorageManager.get()
                .getDataDir() + "/" + StorageManager.get().getEpisodeFilename(episode.id));
        return episodeFile.exists();
    }

    /**
     * Same check, for callers that have only the id.
     */
    public static boolean CheckEpisodeExists(String episodeId) {
        File episodeFile = new File(StorageManager.get()
                .getDataDir() + "/" + StorageManager.get().getEpisodeFilename(episodeId));
        return episodeFile.exists();
    }
}
