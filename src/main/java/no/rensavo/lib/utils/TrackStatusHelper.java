/*
 * Sets a track row's status icon from the status TrackStatusInformer reports for the track's id,
 * spinning it while the track downloads.
 */
package no.rensavo.lib.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import co.splashmusic.R;

import no.rensavo.lib.data.StorageManager;
import no.rensavo.lib.data.TrackStatusInformer;
import no.rensavo.lib.model.Track;

/**
 * Shows a track's download status icon, as EpisodeStatusHelper does for episodes.
 */
public class TrackStatusHelper {

    /**
     * 1 marked for offline, 2 downloading (spinning icon), 3 downloaded (or the crash icon when
     * the file is gone). Any other status hides the icon.
     */
    public static void setStatusIndicator(Track track, ImageView icon, Context context) {
        // Every branch sets the visibility and either starts or clears the animation, so an icon
        // that showed another status earlier keeps no leftover spin or visibility.
        switch (TrackStatusInformer.getStatus(track.id)) {
            case 2: // downloading
                icon.setVisibility(View.VISIBLE);
                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_downloading));
                // The pivot is half the icon's own width and height, so it turns in place about
                // its centre.
                RotateAnimation rotateAnimation = new RotateAnimation(0, 359,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                // A linear interpolator with infinite repeats gives a steady spin of one turn per
                // 1500 ms, with no easing where each turn starts again.
                rotateAnimation.setInterpolator(new LinearInterpolator());
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                rotateAnimation.setDuration(1500);
                icon.startAnimation(rotateAnimation);
                break;
            case 3: // downloaded
                icon.setVisibility(View.VISIBLE);
                icon.clearAnimation();
                // Status 3 is checked against storage: if StorageManager does not report the track
                // as downloaded, the crash icon shows instead.
                if (StorageManager.get().isTrackDownloaded(track.id)) {
                    icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_downloaded_1));
                } else {
                    icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_downloaded_crash));
                }
                break;
            case 1: // marked for offline
                icon.setVisibility(View.VISIBLE);
                icon.clearAnimation();
                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_marked_offline));
                break;
            default:
                icon.clearAnimation();
                icon.setVisibility(View.GONE);
        }
    }
}
